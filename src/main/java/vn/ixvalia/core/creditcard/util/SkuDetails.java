/*
 * Reads a product's id, price and title from one store JSON listing; a missing key gives an empty
 * string, and malformed JSON makes the constructor throw JSONException.
 */
package vn.ixvalia.core.creditcard.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store lists them.
 */
public class SkuDetails {
	private final String sku;
	private final String price;
	private final String title;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		sku = o.optString("productId");
		price = o.optString("price");
		title = o.optString("title");
	}

	String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}
}
