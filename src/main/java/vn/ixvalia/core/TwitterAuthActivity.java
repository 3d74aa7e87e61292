/*
 * Starts a Twitter sign-in as soon as the activity is created and hands the result back to the
 * activity that launched it for a result. On success, the access token, secret and user id are
 * packed into a JSON string. That string is returned as an extra under TWITTER_RESPONSE_INFO_OAUTH
 * with RESULT_OK. On error or cancel the activity just finishes, so the caller sees the default
 * canceled result.
 */
package vn.ixvalia.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.auth.AccessToken;

import vn.ixvalia.core.socialauth.twitter.SocialDialogListener;
import vn.ixvalia.core.socialauth.twitter.TwitterManager;
import vn.ixvalia.core.utility.SmartLog;

public class TwitterAuthActivity extends Activity implements Constants {

	private static final String TAG = "TwitterActivity";

	/**
	 * The extra key the caller reads. Its value has the shape {"twitter":{token, secret, userId,
	 * accountName}}.
	 */
	public static String TWITTER_RESPONSE_INFO_OAUTH = "twitter_response_info_Oauth";
	
	private TwitterAuthActivity self;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before the login starts, because implementLoginTwitter passes self to
		// TwitterManager.login.
		self = this;

		implementLoginTwitter();
	}
	
	public void implementLoginTwitter() {
		TwitterManager.login(self, new SocialDialogListener() {
			@Override
			public void onError(String err) {
				SmartLog.e(TAG, "Login Twiiter error:" + err);
				finish();

			}

			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(Object values) {

				SmartLog.e(TAG, "Finished to login to Twitter");
				// The listener delivers the result as a plain Object. Any type other than
				// AccessToken throws ClassCastException here.
				AccessToken accessToken = (AccessToken) values;
				SmartLog.e(TAG, "name:"
						+ accessToken.getScreenName() + ", userId:"
						+ accessToken.getUserId());
				
				JSONObject jsonObjectRoot = new JSONObject();

				JSONObject jsonObjectResponseInfoOauth = new JSONObject();
				// Each field is put inside its own try, so a failed put skips only that one key.
				try {
					jsonObjectResponseInfoOauth.put("token", accessToken.getToken());
				} catch (JSONException e) {
				}
				try {
					jsonObjectResponseInfoOauth.put("secret", accessToken.getTokenSecret());
				} catch (JSONException e) {
				}
				try {
					jsonObjectResponseInfoOauth.put("userId", accessToken.getUserId());
				} catch (JSONException e) {
				}
				try {
					jsonObjectResponseInfoOauth.put("accountName", "a@twitter.com");
				} catch (JSONException e) {
				}

				try {
					jsonObjectRoot.put("twitter", jsonObjectResponseInfoOauth);

					Intent intent = new Intent();
					intent.putExtra(TWITTER_RESPONSE_INFO_OAUTH, jsonObjectRoot.toString());
					
					// The result must be set before finish so the caller receives RESULT_OK and
					// the JSON extra.
					setResult(Activity.RESULT_OK, intent);
					finish();


				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onCancel() {
				SmartLog.e(TAG, "Canceled to login to Twitter");
				finish();

			}
		});
	}
	

}
