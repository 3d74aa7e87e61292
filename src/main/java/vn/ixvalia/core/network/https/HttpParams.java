/*
 * Keeps parameters in a LinkedHashMap so both output forms follow insertion order; putting a name
 * again replaces its value but keeps its first position.
 */
package vn.ixvalia.core.network.https;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Request parameters, text or numbers, in the order they were put; a null text is sent as "".
 * toString gives them url-encoded ("a=1&b=2"), toJson as a JSON object.
 */
public class HttpParams {
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public void put(String name, String value) {
		params.put(name, value == null ? "" : value);
	}

	/**
	 * Numbers stay Integer in the map, so toJson writes them as JSON numbers while toString writes
	 * their decimal text.
	 */
	public void put(String name, int value) {
		params.put(name, value);
	}

	public List<NameValuePair> getNameValuePair() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			pairs.add(new BasicNameValuePair(e.getKey(), String.valueOf(e.getValue())));
		}
		return pairs;
	}

	String toJson() {
		return new JSONObject(params).toString();
	}

	@Override
	public String toString() {
		StringBuilder query = new StringBuilder();
		try {
			for (NameValuePair pair : getNameValuePair()) {
				if (query.length() > 0) {
					query.append('&');
				}
				// URLEncoder uses form encoding, so a space becomes + and & becomes %26; "a b"
				// gives "a+b".
				query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			// UTF-8 is always supported on the platform, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
		return query.toString();
	}
}
