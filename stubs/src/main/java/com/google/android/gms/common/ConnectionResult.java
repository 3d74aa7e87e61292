package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.plus.PlusClient;

/**
 * Stand-in for Google Play services' connection result. Resolving SIGN_IN_REQUIRED opens the
 * account chooser for a result; the next connection then signs in.
 */
public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";

	private final int errorCode;
	private final PlusClient client;

	public ConnectionResult(int errorCode, PlusClient client) {
		this.errorCode = errorCode;
		this.client = client;
	}

	public boolean isSuccess() {
		return errorCode == SUCCESS;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (errorCode != SIGN_IN_REQUIRED) {
			throw new IntentSender.SendIntentException("No resolution for " + errorCode);
		}
		client.chooseAccount();
		// Starts a plain intent here, where Play services starts the result's PendingIntent.
		activity.startActivityForResult(new Intent(ACTION_CHOOSE_ACCOUNT), requestCode);
	}
}
