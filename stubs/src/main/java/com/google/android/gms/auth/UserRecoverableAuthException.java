package com.google.android.gms.auth;

/** Stand-in for Google Play services' auth failure that the user can resolve. */
public class UserRecoverableAuthException extends GoogleAuthException {
	private static final long serialVersionUID = 1L;

	public UserRecoverableAuthException(String message) {
		super(message);
	}
}
