/*
 * Two OAuthTask posts run in order, and the request token is held in a field between them, so
 * setVerifier depends on onCreate's task having stored it first. The WebView fills the whole
 * screen, and its client gets this activity so it can call setVerifier once the sign-in page
 * answers.
 */
package vn.ixvalia.core.socialauth.yahoo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;

import vn.ixvalia.core.Constants;
import vn.ixvalia.core.R;

/**
 * Yahoo sign-in over OAuth 1: gets a request token, shows the sign-in page, and once
 * MyWebViewClient hands back the verifier, exchanges it for the user's token. The result is
 * {"yahoo": {token, secret, userId, accountName}} under YAHOO_RESPONSE_INFO_OAUTH; a refused or
 * failed sign-in closes the screen with no result.
 */
public class YahooScreen extends Activity implements Constants {
	public static final String YAHOO_RESPONSE_INFO_OAUTH = "yahoo_response_info_Oauth";
	/**
	 * Sent as oauth_callback, so the sign-in page redirects to this address once the user answers.
	 */
	private static final String CALLBACK = "mc://YahooScreen";
	private WebView webView;
	/**
	 * Set from the first task's reply and sent again as oauth_token in the exchange; it is null
	 * until then.
	 */
	private String requestToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.setWebViewClient(new MyWebViewClient(this));
		setContentView(webView);
		new OAuthTask() {
			@Override
			protected void onPostExecute(Map<String, String> reply) {
				// A failed post gives a null map, and without oauth_token the sign-in page cannot
				// open, so both cases just close the screen.
				if (reply == null || reply.get("oauth_token") == null) {
					finish();
					return;
				}
				requestToken = reply.get("oauth_token");
				webView.loadUrl(getString(R.string.yahoo_authorize_url) + "?oauth_token=" + requestToken);
			}
		}.execute(getString(R.string.yahoo_request_token_url), "oauth_callback", CALLBACK);
	}

	public void setVerifier(String verifier, String url) {
		// A null verifier means the sign-in gave none, so the screen closes without a result.
		if (verifier == null) {
			finish();
			return;
		}
		new OAuthTask() {
			@Override
			protected void onPostExecute(Map<String, String> reply) {
				// A failed exchange gives a null reply, so reply.get throws and the catch leaves
				// the result unset; a missing key only leaves that entry out, because put with a
				// null value stores nothing.
				try {
					JSONObject user = new JSONObject();
					user.put("token", reply.get("oauth_token"));
					user.put("secret", reply.get("oauth_token_secret"));
					user.put("userId", reply.get("user_id"));
					user.put("accountName", reply.get("email"));
					Intent intent = new Intent();
					intent.putExtra(YAHOO_RESPONSE_INFO_OAUTH, new JSONObject().put("yahoo", user).toString());
					setResult(RESULT_OK, intent);
				} catch (Exception e) {
					// No result: the sign-in failed.
				}
				finish();
			}
		}.execute(getString(R.string.yahoo_access_token_url), "oauth_token", requestToken, "oauth_verifier", verifier);
	}

	/** Posts the url's form parameters (name, value, ...) with the consumer key; gives the reply's form. */
	private class OAuthTask extends AsyncTask<String, Void, Map<String, String>> {
		@Override
		protected Map<String, String> doInBackground(String... args) {
			try {
				StringBuilder form = new StringBuilder("oauth_consumer_key=")
						.append(URLEncoder.encode(getString(R.string.yahoo_consumer_key), "UTF-8"));
				// Pairs start at index 1 because args[0] is the url, and a trailing name without a
				// value is skipped; (url, "oauth_token", "t") adds "&oauth_token=t".
				for (int i = 1; i + 1 < args.length; i += 2) {
					form.append('&').append(args[i]).append('=').append(URLEncoder.encode(args[i + 1], "UTF-8"));
				}
				HttpURLConnection connection = (HttpURLConnection) new URL(args[0]).openConnection();
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
				// Any status other than 200 gives null, which both callers treat as a failed step.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
					body.write(buffer, 0, n);
				}
				in.close();
				Map<String, String> reply = new HashMap<String, String>();
				// Splits the form reply on & and each pair on its first =, then decodes the value;
				// "a=1&b" gives a mapped to "1" and b mapped to "".
				for (String pair : body.toString("UTF-8").split("&")) {
					String[] kv = pair.split("=", 2);
					reply.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
				return reply;
			} catch (Exception e) {
				return null;
			}
		}
	}
}
