package vn.ixvalia.core.creditcard.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The product details asked for and the purchases owned, by product id.
 */
public class Inventory {
	private final Map<String, SkuDetails> details = new LinkedHashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

	/**
	 * A second entry with the same product id replaces the first but keeps the first's place in
	 * the order.
	 */
	void addSkuDetails(SkuDetails d) {
		details.put(d.getSku(), d);
	}

	void addPurchase(Purchase p) {
		purchases.put(p.getSku(), p);
	}

	/** The ids of the products whose details are known, in the order asked. */
	public ArrayList<String> getAllSkus() {
		return new ArrayList<String>(details.keySet());
	}

	/**
	 * Null for an id whose details were never added.
	 */
	public SkuDetails getSkuDetails(String sku) {
		return details.get(sku);
	}

	/**
	 * Null when the product is not owned.
	 */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
