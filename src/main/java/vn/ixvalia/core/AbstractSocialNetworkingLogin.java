/*
 * Base activity for social logins. Each public login method starts one provider screen for a
 * result under its own request code. onActivityResult maps that code back to the provider, takes
 * its JSON string extra and hands it to the subclass's authorizationResponse with a fixed numeric
 * code and network name. The JSON helpers read fields from such strings and fall back to fixed
 * values when parsing fails. The two dialog methods show text in the shared dialog layout.
 */
package vn.ixvalia.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import vn.ixvalia.core.socialauth.googleplus.GooglePlus;
import vn.ixvalia.core.socialauth.yahoo.YahooScreen;

public abstract class AbstractSocialNetworkingLogin extends Activity implements Constants {

	private static final String TAG = AbstractSocialNetworkingLogin.class.getName();
	
	public static final int REQUEST_GOOGLE_PLUS_CODE = 66065; // Google +
	public static final int REQUEST_YAHOO_CODE = 65793; // Yahoo
	public static final int REQUEST_FACEBOOK_CODE = 66865; // Facebook
	public static final int REQUEST_TWITTER_CODE = 94513; // Twitter

	public final String TIMEOUT_MSG = "Liên kết với hệ thống bị gián đoạn, bạn vui lòng thử lại";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before any content view is set, so subclasses
		// must call super.onCreate before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled. A screen that finishes without setting a result returns
		// RESULT_CANCELED and is ignored here.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {

			case REQUEST_GOOGLE_PLUS_CODE:
				String googlePlus = data
						.getStringExtra(GooglePlus.GOOGLE_PLUS_RESPONSE_INFO_OAUTH);
				Log.i(TAG, "googlePlus response received");
				authorizationResponse(69761, "google", googlePlus);
				break;

			case REQUEST_YAHOO_CODE:
				String yahoo = data.getExtras().getString(
						YahooScreen.YAHOO_RESPONSE_INFO_OAUTH);
				authorizationResponse(66049, "yahoo", yahoo);
				break;

			case REQUEST_FACEBOOK_CODE:
				String facebook = data
						.getStringExtra(FacebookAuthActivity.FACEBOOK_RESPONSE_INFO_OAUTH);
				Log.i(TAG, "facebook response received");
				// The Facebook extra has the form
				// {"facebook":{"token":…,"secret":"","userId":…,"accountName":…}}, which
				// getSocialID and getAccountName read with the network name "facebook".
				authorizationResponse(135169, "facebook", facebook);
				break;

			case REQUEST_TWITTER_CODE:
				String twitter = data
						.getStringExtra(TwitterAuthActivity.TWITTER_RESPONSE_INFO_OAUTH);
				authorizationResponse(266753, "twitter", twitter);
				break;
			default:
				break;

			}

		}
	}

	public abstract String authorizationResponse(int responseCode,
			String typeSocial, String userInfoJson);

	public void showAlertDialog(String content) {
		// Nothing is shown when status is 1. Any other status, including the MIN_VALUE returned
		// for unparseable JSON, shows the message in a dialog that only the OK button closes.
		int status = getStatus(content);

		if (status != 1) {
			final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
			dialog.setContentView(R.layout.dialog);
			dialog.setCancelable(false);

			TextView textViewMessage = (TextView) dialog
					.findViewById(R.id.tvmessagedialogtext);
			textViewMessage.setText(getMessage(content));
			Button buttonOK = (Button) dialog.findViewById(R.id.id_ok);
			buttonOK.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}

	}

	/**
	 * Returns Integer.MIN_VALUE when the text isn't JSON or has no "status" key.
	 */
	private int getStatus(String jsonString) {
		int jsonResult = Integer.MIN_VALUE;
		try {
			JSONObject job = new JSONObject(jsonString);
			jsonResult = Integer.parseInt(job.get("status").toString());

			return jsonResult;
		} catch (JSONException e) {
			return jsonResult;
		}
	}

	/**
	 * Falls back to the literal text "JSONException" when the text isn't JSON or has no "msg" key.
	 */
	private String getMessage(String jsonString) {
		String jsonResult = "JSONException";
		try {
			JSONObject job = new JSONObject(jsonString);
			jsonResult = job.get("msg").toString();

			return jsonResult;
		} catch (JSONException e) {
			return jsonResult;
		}
	}

	/**
	 * Reads userId from the object stored under the network's key. For example,
	 * {"facebook":{"userId":"42"}} with "facebook" gives "42". With "twitter" the key is missing,
	 * so get throws and the fixed fallback is returned.
	 */
	public String getSocialID(String jsonString, String typeSocialNetworking) {
		String jsonResult = "0000000000";
		try {
			JSONObject job = new JSONObject(jsonString);
			job = (JSONObject) job.get(typeSocialNetworking);
			jsonResult = job.get("userId").toString();

			return jsonResult;
		} catch (JSONException e) {
			return jsonResult;
		}
	}

	/**
	 * Uses the same lookup as getSocialID, reading accountName with its own fixed fallback.
	 */
	public String getAccountName(String jsonString, String typeSocialNetworking) {
		String jsonResult = "player@mail.example";
		try {
			JSONObject job = new JSONObject(jsonString);
			job = (JSONObject) job.get(typeSocialNetworking);
			jsonResult = job.get("accountName").toString();

			return jsonResult;
		} catch (JSONException e) {
			return jsonResult;
		}
	}

	/**
	 * Summary: Yahoo Social Networking Login
	 */
	public void yahooSocialNetworkingLogin() {

		Intent intent = new Intent(this, YahooScreen.class);
		startActivityForResult(intent, REQUEST_YAHOO_CODE);
	}

	/**
	 * Summary: GooglePlus Social Networking Login
	 */
	public void googlePlusSocialNetworkingLogin() {

		Intent intent = new Intent(this, GooglePlus.class);
		startActivityForResult(intent, REQUEST_GOOGLE_PLUS_CODE);

	}

	/**
	 * Summary: Facebook Social Networking Login
	 */
	public void faceBookSocialNetworkingLogin() {

		Intent intent = new Intent(this, FacebookAuthActivity.class);
		startActivityForResult(intent, REQUEST_FACEBOOK_CODE);
	}

	/**
	 * Summary: Twitter Social Networking Login
	 */
	public void twitterSocialNetworkingLogin() {
		Intent intent = new Intent(this, TwitterAuthActivity.class);
		startActivityForResult(intent, REQUEST_TWITTER_CODE);
	}

	public void showTextDialog(String msg) {
		final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);
		// Unlike showAlertDialog, this dialog is always shown and is cancelable, so the back
		// button also closes it.
		dialog.setCancelable(true);

		TextView textViewMessage = (TextView) dialog
				.findViewById(R.id.tvmessagedialogtext);
		textViewMessage.setText(msg);
		Button buttonOK = (Button) dialog.findViewById(R.id.id_ok);
		buttonOK.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("", "cmnr timeout onclick");
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
