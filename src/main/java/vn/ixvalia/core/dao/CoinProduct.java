/*
 * Holds a store product's id, title and price as text; the empty constructor leaves all three
 * null, and nothing can change them after construction.
 */
package vn.ixvalia.core.dao;

/**
 * A product sold through the store billing.
 */
public class CoinProduct {
	private String id;
	private String title;
	private String price;

	public CoinProduct() {
	}

	public CoinProduct(String id, String title, String price) {
		this.id = id;
		this.title = title;
		this.price = price;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}
}
