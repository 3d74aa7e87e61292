/*
 * Parses the purchase JSON once, in the constructor, into final fields, and keeps the raw JSON and
 * its signature unchanged beside them so both can be passed on later exactly as received.
 */
package vn.ixvalia.core.creditcard.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its JSON, that JSON's signature, and the fields read from it.
 */
public class Purchase {
	private final String originalJson;
	private final String signature;
	private final String orderId;
	private final String sku;
	private final String developerPayload;
	private final String token;

	public Purchase(String originalJson, String signature) throws JSONException {
		JSONObject o = new JSONObject(originalJson);
		this.originalJson = originalJson;
		this.signature = signature;
		orderId = o.optString("orderId");
		sku = o.optString("productId");
		// developerPayload is null when the key is absent, while the other fields become an empty
		// string through optString.
		developerPayload = o.has("developerPayload") ? o.getString("developerPayload") : null;
		token = o.optString("purchaseToken");
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
