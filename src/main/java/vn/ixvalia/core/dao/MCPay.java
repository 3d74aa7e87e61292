/*
 * Serializable holder for one payment request, made of eight String fields set and read through
 * plain getters and setters. No field is validated or converted. The amount and server id stay as
 * text, so parsing and range checks fall to whoever fills or reads the object. Changing the fields
 * or the serialVersionUID affects reading back any previously serialized instances.
 */
package vn.ixvalia.core.dao;

import java.io.Serializable;

public class MCPay implements Serializable{
	
	private static final long serialVersionUID = 8887273299712094512L;
	
	private String accountUK;
	private String amount;
	private String paymentPassWord;
	private String target;
	private String contentProvider;
	private String game;
	private String ref;
	private String serverId;
	
	public String getAccountUK() {
		return accountUK;
	}
	
	public void setAccountUK(String accountUK) {
		this.accountUK = accountUK;
	}
	
	public String getAmount() {
		return amount;
	}
	
	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	public String getPaymentPassWord() {
		return paymentPassWord;
	}
	
	public void setPaymentPassWord(String paymentPassWord) {
		this.paymentPassWord = paymentPassWord;
	}
	
	public String getTarget() {
		return target;
	}
	
	public void setTarget(String target) {
		this.target = target;
	}
	
	public String getContentProvider() {
		return contentProvider;
	}
	
	public void setContentProvider(String contentProvider) {
		this.contentProvider = contentProvider;
	}
	
	public String getGame() {
		return game;
	}
	
	public void setGame(String game) {
		this.game = game;
	}
	public String getRef() {
		return ref;
	}
	
	public void setRef(String ref) {
		this.ref = ref;
	}
	
	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
}
