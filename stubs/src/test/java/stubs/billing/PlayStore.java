package stubs.billing;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

/**
 * Stand-in for the store's billing service (billing is not rebuilt): product details come from
 * the small catalogue it holds, purchases are signed with its own key (publicKey() is the half an
 * app verifies with). It answers unpaid: a purchase screen opens, but nothing is bought or owned
 * unless a test's own call to pay() completes the pending purchase.
 */
public class PlayStore extends IInAppBillingService.Stub {
	private static final int OK = 0, ITEM_UNAVAILABLE = 4, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
	private final Context context;
	private final KeyPair keys;
	private final Map<String, String[]> catalogue = new LinkedHashMap<String, String[]>();
	/** product id → [purchase JSON, signature]. */
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private String pendingSku, pendingPayload;
	private int orders;

	public PlayStore(Context context) throws Exception {
		this.context = context;
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keys = generator.generateKeyPair();
	}

	public String publicKey() {
		return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
	}

	public void addProduct(String sku, String title, String price) {
		catalogue.put(sku, new String[] { title, price });
	}

	/** Completes the pending purchase as the person paying would; gives the purchase screen's result. */
	public synchronized Intent pay() throws Exception {
		JSONObject purchase = new JSONObject().put("orderId", "GPA." + (++orders))
				.put("packageName", context.getPackageName()).put("productId", pendingSku)
				.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", pendingPayload).put("purchaseToken", "token." + orders);
		String[] signed = sign(purchase.toString());
		owned.put(pendingSku, signed);
		pendingSku = null;
		return new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", signed[0])
				.putExtra("INAPP_DATA_SIGNATURE", signed[1]);
	}

	/** Records a purchase already owned (made earlier, not yet consumed). */
	public synchronized void own(String sku, String payload) throws Exception {
		// Purchase data made here has no packageName, purchaseTime or purchaseState, unlike the
		// data pay() writes and the store's own purchase data, which carries those fields.
		owned.put(sku, sign(new JSONObject().put("orderId", "GPA." + (++orders)).put("productId", sku)
				.put("developerPayload", payload).put("purchaseToken", "token." + orders).toString()));
	}

	public synchronized boolean owns(String sku) {
		return owned.containsKey(sku);
	}

	private String[] sign(String json) throws Exception {
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(json.getBytes("UTF-8"));
		return new String[] { json, Base64.getEncoder().encodeToString(signer.sign()) };
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Only API version 3 is accepted here, and the type is ignored; any other version gets 3,
		// whereas the store's service also answers OK for its later versions.
		return apiVersion == 3 ? OK : 3;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
				String[] product = catalogue.get(sku);
				if (product != null) {
					details.add(new JSONObject().put("productId", sku).put("type", type).put("title", product[0])
							.put("price", product[1]).toString());
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", OK);
		reply.putStringArrayList("DETAILS_LIST", details);
		return reply;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle reply = new Bundle();
		if (!catalogue.containsKey(sku)) {
			reply.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
		} else if (owned.containsKey(sku)) {
			reply.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
		} else {
			pendingSku = sku;
			pendingPayload = developerPayload;
			reply.putInt("RESPONSE_CODE", OK);
			reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
					new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
		}
		return reply;
	}

	/**
	 * Lists every owned purchase, whatever type is asked, in one page with no continuation token,
	 * whereas the store's service lists only purchases of the asked type.
	 */
	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
		ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(),
				signatures = new ArrayList<String>();
		for (Map.Entry<String, String[]> e : owned.entrySet()) {
			skus.add(e.getKey());
			data.add(e.getValue()[0]);
			signatures.add(e.getValue()[1]);
		}
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", OK);
		reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return reply;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, String[]> e : owned.entrySet()) {
			if (e.getValue()[0].contains("\"purchaseToken\":\"" + purchaseToken + "\"")) {
				owned.remove(e.getKey());
				return OK;
			}
		}
		return ITEM_NOT_OWNED;
	}
}
