/*
 * Three steps chain into a signed request: getDataSign builds the text to sign,
 * getPrivateKeyFromPKCS8EncodedKeySpec turns a base64 PKCS#8 key into a key object, and
 * createSignature signs the text with that key. string2SHA1Hash stands apart and gives the
 * lowercase hex SHA-1 of any string.
 */
package vn.ixvalia.core;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;

import android.util.Base64;

/**
 * Request signing: the text to sign is the method, the path and the parameters sorted by name
 * ("POST\n/path\na=1&b=2"), signed with SHA1withRSA and given in base64.
 */
public class RSA {
	public String getDataSign(String method, String path, List<NameValuePair> params) {
		// Sorting a copy leaves the caller's list in its order. Names compare with
		// String.compareTo, so uppercase sorts before lowercase, and equal names keep their input
		// order because the sort is stable.
		List<NameValuePair> sorted = new ArrayList<NameValuePair>(params);
		Collections.sort(sorted, new Comparator<NameValuePair>() {
			@Override
			public int compare(NameValuePair a, NameValuePair b) {
				return a.getName().compareTo(b.getName());
			}
		});
		StringBuilder data = new StringBuilder(method).append('\n').append(path).append('\n');
		for (int i = 0; i < sorted.size(); i++) {
			if (i > 0) {
				data.append('&');
			}
			// Names and values go in exactly as given; an empty list leaves the text ending with
			// the newline after the path.
			data.append(sorted.get(i).getName()).append('=').append(sorted.get(i).getValue());
		}
		return data.toString();
	}

	public PrivateKey getPrivateKeyFromPKCS8EncodedKeySpec(String base64Key)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] key = Base64.decode(base64Key, Base64.DEFAULT);
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key));
	}

	public String createSignature(PrivateKey key, String data) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		signature.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	public String string2SHA1Hash(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				// %02x formats a negative byte as unsigned, so each byte gives two digits and the
				// 20-byte digest always gives 40 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
