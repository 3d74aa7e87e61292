/*
 * Takes either typed credentials or a social sign-in, and sends every reply to a LoginHandler. The
 * login button first checks that both fields are filled, then calls ApiManager.callLoginApi.
 * Social sign-ins arrive in authorizationResponse, which registers the social account under the
 * stored referrer channel if one exists, otherwise under the SDK's channel code. LoginHandler
 * passes each reply to the static storeUser, which keeps the user in ComplexPreferences. On
 * success the raw reply is broadcast inside this package and the screen finishes; otherwise the
 * reply body is shown.
 */
package vn.ixvalia.core.ui.main;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import vn.ixvalia.core.AbstractSocialNetworkingLogin;
import vn.ixvalia.core.R;
import vn.ixvalia.core.config.SdkConfig;
import vn.ixvalia.core.dao.UserResponse;
import vn.ixvalia.core.network.https.ApiManager;
import vn.ixvalia.core.network.https.HttpHandler;
import vn.ixvalia.core.network.https.HttpResponse;
import vn.ixvalia.core.util.ComplexPreferences;

/**
 * The login screen: user name and password, a way to sign up, and the Facebook, Google+, Twitter
 * and Yahoo sign-ins. A reply with status 1 stores the user under LOGIN, is broadcast as
 * com.mcsdk.login and closes the screen; any other status shows its message.
 */
public class Login extends AbstractSocialNetworkingLogin {
	private EditText username, passwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		username = (EditText) findViewById(R.id.etTenDangNhap);
		passwd = (EditText) findViewById(R.id.etMatKhau);
		((Button) findViewById(R.id.btnDangNhap)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// StringUtils.isEmpty accepts a CharSequence, so the Editable is checked directly.
				// It is true only for null or zero length, so a field holding just spaces passes.
				if (StringUtils.isEmpty(username.getText()) || StringUtils.isEmpty(passwd.getText())) {
					showTextDialog("bạn điền thiếu thông tin, xin check lại!");
				} else {
					// The answer comes back through a new LoginHandler, not as a return value.
					ApiManager.callLoginApi(username.getText().toString(), passwd.getText().toString(), new LoginHandler());
				}
			}
		});
		((Button) findViewById(R.id.btnDangKi)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Login.this, SignUp.class));
			}
		});
		findViewById(R.id.btnFacebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				faceBookSocialNetworkingLogin();
			}
		});
		findViewById(R.id.btnGooglePlus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				googlePlusSocialNetworkingLogin();
			}
		});
		findViewById(R.id.btnTwitter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				twitterSocialNetworkingLogin();
			}
		});
		findViewById(R.id.btnYahoo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				yahooSocialNetworkingLogin();
			}
		});
	}

	@Override
	public String authorizationResponse(int responseCode, String typeSocial, String userInfoJson) {
		// A null name opens ComplexPreferences' default file, which is the same one storeUser and
		// MainForm use.
		ComplexPreferences preferences = ComplexPreferences.getComplexPreferences(getApplicationContext(), null, Context.MODE_PRIVATE);
		String channel = SdkConfig.CHANNEL_CODE;
		// getObject gives null both when the key is absent and when its text can't be read as a
		// String; either way the default channel stays.
		if (preferences.getObject("referrer", String.class) != null) {
			channel = preferences.getObject("referrer", String.class);
		}
		// Social registration replies go to the same LoginHandler as password login, so both paths
		// store, broadcast and close in the same way.
		ApiManager.socialRegister(getSocialID(userInfoJson, typeSocial), getAccountName(userInfoJson, typeSocial),
				SdkConfig.GAME, SdkConfig.CONTENT_PROVIDER, "", channel, new LoginHandler());
		// The user info JSON is returned unchanged to the caller.
		return userInfoJson;
	}

	/**
	 * Stores the reply's user under LOGIN when its status is 1; false for any other status or an
	 * unreadable reply, which callers treat like a refusal.
	 */
	public static boolean storeUser(Context context, String responseBody) {
		try {
			JSONObject reply = new JSONObject(responseBody);
			// A missing or non-integer status throws, which lands in the catch and returns false.
			if (reply.getInt("status") == 1) {
				// Unknown fields in "data" are ignored, so extra server fields don't break the
				// read. A missing "data" object throws and gives false.
				UserResponse user = new ObjectMapper()
						.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false)
						.readValue(reply.getJSONObject("data").toString(), UserResponse.class);
				ComplexPreferences preferences = ComplexPreferences.getComplexPreferences(context, null, Context.MODE_PRIVATE);
				preferences.putObject("LOGIN", user);
				// commit writes synchronously, so the user is on disk before LoginHandler sends
				// its broadcast.
				preferences.commit();
				return true;
			}
		} catch (Exception e) {
			// An unreadable reply stores nothing.
		}
		return false;
	}

	private class LoginHandler implements HttpHandler {
		@Override
		public void onSuccess(HttpResponse response) {
			if (storeUser(getApplicationContext(), response.responseBody)) {
				Intent broadcast = new Intent("com.mcsdk.login");
				// setPackage limits delivery to receivers in this app.
				broadcast.setPackage(getPackageName());
				broadcast.putExtra("com.mcsdk.response", response.responseBody);
				sendBroadcast(broadcast);
				finish();
				return;
			}
			// A refusal or an unreadable reply shows the body exactly as it arrived.
			showAlertDialog(response.responseBody);
		}

		@Override
		public void onStart(HttpResponse response) {
		}

		@Override
		public void onRetry(HttpResponse response) {
		}

		@Override
		public void onTimeOut() {
			// Only a timeout shows a message; start, retry, error and cancel are silent on this
			// screen.
			showTextDialog(TIMEOUT_MSG);
		}

		@Override
		public void onError(HttpResponse response) {
		}

		@Override
		public void onCancel(HttpResponse response) {
		}
	}
}
