package com.google.android.gms.auth;

import java.io.IOException;
import java.util.UUID;

import android.content.Context;

import com.google.android.gms.plus.PlusClient;

import stubs.signin.SignInSettings;

/**
 * Stand-in for Google Play services' token service: gives a new OAuth token for the signed-in
 * account, and refuses any other account, or every token when the stand-in is told to refuse.
 */
public final class GoogleAuthUtil {
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		if (accountName == null || !accountName.equals(PlusClient.signedInAccount())) {
			throw new UserRecoverableAuthException("Account not signed in: " + accountName);
		}
		if (SignInSettings.refuseGoogleToken) {
			throw new GoogleAuthException("Token refused");
		}
		return "ya29." + UUID.randomUUID();
	}
}
