/*
 * A bean of nine properties, each with a getter and setter, read through the getters when it is
 * serialised. serverId and transId are strings while amount, status and type are ints, so a
 * numeric server id has to be turned into text before it is set. Fields never set stay 0 or null.
 */
package net.renrelia.third.mcc;

/**
 * A recharge's record, sent as JSON to the pay callback.
 */
public class MCPayInfo {
	private int amount;
	private String msg;
	private String serverId;
	private int status;
	private long time;
	private String token;
	private String transId;
	private int type;
	private String userName;

	public int getAmount() {
		return amount;
	}

	public String getMsg() {
		return msg;
	}

	public String getServerId() {
		return serverId;
	}

	public int getStatus() {
		return status;
	}

	public long getTime() {
		return time;
	}

	public String getToken() {
		return token;
	}

	public String getTransId() {
		return transId;
	}

	public int getType() {
		return type;
	}

	public String getUserName() {
		return userName;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
