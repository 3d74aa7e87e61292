/*
 * Runs a Facebook login and returns the user's id and email as a JSON string in the result extra.
 * onCreate builds a FacebookManager with the status callback, then calls logout and then login.
 * Lifecycle, activity-result and saved-state events are forwarded to the manager. When the session
 * opens, the callback fetches the current user and finishes with RESULT_OK and the JSON. A failed
 * login finishes with no result.
 */
package vn.ixvalia.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

import vn.ixvalia.core.socialauth.facebook.FacebookManager;
import vn.ixvalia.core.utility.SmartLog;

public class FacebookAuthActivity extends Activity implements Constants {

	/**
	 * This is the extra key that AbstractSocialNetworkingLogin reads for REQUEST_FACEBOOK_CODE.
	 */
	public static String FACEBOOK_RESPONSE_INFO_OAUTH = "face_book_response_info_Oauth";
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	private FacebookManager fbManager = null;
	private static final String URL_PREFIX_FRIENDS = "https://graph.facebook.com/me/friends?access_token=";

	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fbManager = new FacebookManager(this, statusCallback, savedInstanceState);
		// Logout runs before login on every creation, including re-creation from saved state.
		onClickLogout();
		onClickLogin();	
	}

	@Override
	public void onStart() {
		super.onStart();
		if (fbManager != null) {
			fbManager.start();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (fbManager != null) {
			fbManager.finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (fbManager != null) {
			// The login flow reports back to this activity, so the result is passed on for the
			// manager to complete it.
			fbManager.updateAuthResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (fbManager != null) {
			fbManager.onSaveInstanceState(outState);
		}
	}

	private void onClickLogin() {
		fbManager.login();
	}

	private void onClickLogout() {
		fbManager.logout();
	}

	/**
	 * Receives session state changes. Any state other than opened or CLOSED_LOGIN_FAILED leaves
	 * the activity open and waiting.
	 */
	@SuppressWarnings("unused")
	private class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(final Session session, SessionState state, Exception exception) {
			if (session != null) {
				if (session.isOpened()) {
					// The /me request runs asynchronously, and its callback, not this method,
					// finishes the activity.
					Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {

						@Override
						public void onCompleted(GraphUser user, Response response) {
							// Results for a session that is no longer the active one are dropped
							// and do not finish the activity; no user finishes with no result.
							if (session == Session.getActiveSession()) {
								if (user != null) {
									final String userId = user.getId();
									final String profileName = user.getName();
									// The email stays empty when the user object has no email
									// property.
									String email = "";

									if (user.getProperty("email") != null) {
										email = user.getProperty("email").toString();
									}

									SmartLog.e("SessionStatusCallback", "userId: " + userId);
									SmartLog.e("SessionStatusCallback", "profileName: " + profileName);
									SmartLog.e("SessionStatusCallback", "email: " + email);
									JSONObject jsonObjectRoot = new JSONObject();
									JSONObject jsonObject = new JSONObject();

									// Each put has its own try, so one failure doesn't stop the
									// rest. The secret is always empty.
									try {
										jsonObject.put("token", fbManager.getAccessToken());
									} catch (JSONException e) {
									}
									try {
										jsonObject.put("secret", "");
									} catch (JSONException e) {
									}
									try {
										jsonObject.put("userId", userId);
									} catch (JSONException e) {
									}
									try {
										jsonObject.put("accountName", email);
									} catch (JSONException e) {
									}

									try {
										// The resulting string has the form
										// {"facebook":{"token":…,"secret":"","userId":…,"accountName":…}}.
										jsonObjectRoot.put("facebook", jsonObject);
										Intent returnIntent = new Intent();
										returnIntent.putExtra(FACEBOOK_RESPONSE_INFO_OAUTH, jsonObjectRoot.toString());
										SmartLog.e("", "jsonObjectRoot built for userId: " + userId);

										Log.d("", "cmnr facebook Response received");
										setResult(Activity.RESULT_OK, returnIntent);

										finish();
									} catch (JSONException e) {
										e.printStackTrace();
									}

								} else {
									finish();
								}
							}
						}

					});
					Request.executeBatchAsync(request);

				} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
					finish();
				}
			}
		}

	}
}
