/*
 * A three-field bean read through its getters when serialised; if left unset, the long time stays
 * 0 and the token and user name stay null.
 */
package net.renrelia.third.mcc;

/**
 * What a login sends the game (as JSON).
 */
public class LoginInfo {
	private long time;
	private String token;
	private String userName;

	public long getTime() {
		return time;
	}

	public String getToken() {
		return token;
	}

	public String getUserName() {
		return userName;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
