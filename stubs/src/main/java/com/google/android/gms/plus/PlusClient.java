package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.Person;

import stubs.signin.SignInSettings;

/**
 * Stand-in for the Google+ client (a sign-in service). Connecting reports, on the main thread,
 * onConnected when an account is signed in, else SIGN_IN_REQUIRED. Once the account chooser has
 * been opened, the next connection signs in the account of the settings, unless the stand-in is
 * told to refuse.
 */
public class PlusClient {
	private static String signedInAccount;

	public interface OnAccessRevokedListener {
		void onAccessRevoked(ConnectionResult status);
	}

	public static class Builder {
		private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
		private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
				GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
			this.callbacks = callbacks;
			this.failedListener = failedListener;
		}

		/**
		 * Actions are ignored in this stub, unlike the Google+ builder, which keeps them for the
		 * client it builds.
		 */
		public Builder setActions(String... actions) {
			return this;
		}

		public PlusClient build() {
			return new PlusClient(callbacks, failedListener);
		}
	}

	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;
	private boolean connected;
	private boolean connecting;
	private boolean choosing;

	private PlusClient(GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	public static synchronized String signedInAccount() {
		return signedInAccount;
	}

	/** The account chooser has been opened for this client. */
	public void chooseAccount() {
		choosing = true;
	}

	public void connect() {
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				connecting = false;
				synchronized (PlusClient.class) {
					if (SignInSettings.refuseGoogle) {
						signedInAccount = null;
					} else if (choosing) {
						signedInAccount = SignInSettings.get("google.account");
					}
					choosing = false;
					connected = signedInAccount != null;
				}
				if (connected) {
					callbacks.onConnected(null);
				} else {
					failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, PlusClient.this));
				}
			}
		});
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public Person getCurrentPerson() {
		return connected ? new Person(SignInSettings.get("google.id")) : null;
	}

	public String getAccountName() {
		return connected ? signedInAccount : null;
	}
}
