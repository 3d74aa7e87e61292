/*
 * Bundles what one recharge request carries: the product and order ids, the target, content
 * provider, game and server id, and the store receipt with its signature. Values come only from
 * the full constructor, and the empty constructor leaves every field null.
 */
package vn.ixvalia.core.dao;

/**
 * A store purchase waiting to be sent to the server as a credit-card recharge.
 */
public class CreditCardOrder {
	private String productId;
	private String orderId;
	private String target;
	private String contentProvider;
	private String game;
	private String serverId;
	private String receipt;
	private String signature;

	public CreditCardOrder() {
	}

	public CreditCardOrder(String productId, String orderId, String target, String contentProvider, String game, String serverId, String receipt, String signature) {
		this.productId = productId;
		this.orderId = orderId;
		this.target = target;
		this.contentProvider = contentProvider;
		this.game = game;
		this.serverId = serverId;
		this.receipt = receipt;
		this.signature = signature;
	}

	public String getProductId() {
		return productId;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getTarget() {
		return target;
	}

	public String getContentProvider() {
		return contentProvider;
	}

	public String getGame() {
		return game;
	}

	public String getServerId() {
		return serverId;
	}

	public String getReceipt() {
		return receipt;
	}

	public String getSignature() {
		return signature;
	}
}
