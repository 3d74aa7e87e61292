package com.facebook;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import stubs.signin.SignInSettings;

/**
 * Stand-in for the Facebook SDK's session (a sign-in service): opening signs in at once, on the
 * main thread, with a new access token, or fails when the stand-in is told to refuse; every
 * state change is reported to the session's callbacks.
 */
public class Session {
	private static final String TOKEN_KEY = "com.facebook.stub.token";
	private static Session activeSession;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		/**
		 * Permissions are ignored in this stub, unlike the Facebook SDK, which asks for them when
		 * the session opens.
		 */
		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private String accessToken;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session restoreSession(Context context, Object tokenCache, StatusCallback callback, Bundle bundle) {
		String token = bundle.getString(TOKEN_KEY);
		if (token == null) {
			return null;
		}
		Session session = new Session(context);
		session.accessToken = token;
		session.state = SessionState.CREATED_TOKEN_LOADED;
		session.addCallback(callback);
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session != null && session.isOpened()) {
			bundle.putString(TOKEN_KEY, session.accessToken);
		}
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public void openForRead(OpenRequest request) {
		addCallback(request.callback);
		// Opening a session that is already opening or open just returns here, unlike the Facebook
		// SDK, which throws UnsupportedOperationException.
		if (state == SessionState.OPENING || isOpened()) {
			return;
		}
		final boolean tokenLoaded = state == SessionState.CREATED_TOKEN_LOADED;
		change(SessionState.OPENING, null);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (state != SessionState.OPENING) {
					return;
				}
				if (SignInSettings.refuseFacebook) {
					change(SessionState.CLOSED_LOGIN_FAILED, new Exception("Login refused"));
				} else {
					if (!tokenLoaded) {
						accessToken = "fb." + UUID.randomUUID();
					}
					change(SessionState.OPENED, null);
				}
			}
		});
	}

	private void change(SessionState newState, Exception exception) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, exception);
		}
	}

	public SessionState getState() {
		return state;
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		change(SessionState.CLOSED, null);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Returns false in this stub, since no login screen is started; the Facebook SDK returns
		// true for the result of its own login request.
		return false;
	}
}
