/*
 * Drives the Login screen and the sign-in screens it opens under Robolectric, and checks what each
 * path stores under the "LOGIN" preference, broadcasts and sends to the test server. A test clicks
 * a button on Login and builds the activity Login started from its recorded intent. It lets that
 * activity finish, then hands the result back with returnToLogin, as Android would. The started
 * field links these steps: startGoogle and startTwitter record the intent Login started for
 * result, and returnToLogin needs that same intent. The refuse flags in SignInSettings are static,
 * so openLogin and allowSignIns reset the stored user and the flags around each test.
 */
package vn.ixvalia.core.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import stubs.servers.MCServer;
import stubs.servers.OAuthServer;
import stubs.signin.SignInSettings;
import vn.ixvalia.core.FacebookAuthActivity;
import vn.ixvalia.core.McTestBase;
import vn.ixvalia.core.R;
import vn.ixvalia.core.TwitterAuthActivity;
import vn.ixvalia.core.dao.UserResponse;
import vn.ixvalia.core.socialauth.googleplus.GooglePlus;
import vn.ixvalia.core.socialauth.twitter.CustomSocialDialog;
import vn.ixvalia.core.socialauth.yahoo.YahooScreen;
import vn.ixvalia.core.util.ComplexPreferences;

public class LoginTest extends McTestBase {
	private Login login;

	@Before
	public void openLogin() {
		// The stored user is removed and committed before Login is built, so each test starts
		// signed out and storedUser returns null until a sign-in succeeds.
		ComplexPreferences prefs = ComplexPreferences.getComplexPreferences(app, null, 0);
		prefs.deleting("LOGIN");
		prefs.commit();
		// These are the actions the tests later read back from broadcasts; signedInAs expects
		// exactly one of them after a sign-in.
		listen("com.mcsdk.login", "com.mcsdk.register");
		// setup() takes the activity through create, start and resume, so its buttons can be
		// clicked at once.
		login = Robolectric.buildActivity(Login.class).setup().get();
	}

	@After
	public void allowSignIns() {
		// These flags are static, so a test that refuses a sign-in would otherwise leave every
		// later test refused too.
		SignInSettings.refuseFacebook = false;
		SignInSettings.refuseGoogle = false;
		SignInSettings.refuseGoogleToken = false;
	}

	private UserResponse storedUser() {
		return ComplexPreferences.getComplexPreferences(app, null, 0).getObject("LOGIN", UserResponse.class);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The text of the message dialog showing last, or null. */
	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Gives null when the latest dialog was dismissed or is not a message dialog, so waitFor
		// conditions that compare with equals can poll this before any message shows.
		if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.tvmessagedialogtext) == null) {
			return null;
		}
		return ((TextView) dialog.findViewById(R.id.tvmessagedialogtext)).getText().toString();
	}

	@Test
	public void logInStoresTheUserBroadcastsAndCloses() {
		server.addUser("ann@mail.test", "secret1");
		type(login, R.id.etTenDangNhap, "ann@mail.test");
		type(login, R.id.etMatKhau, "secret1");
		login.findViewById(R.id.btnDangNhap).performClick();
		// The login request completes asynchronously; Login finishing marks the point where the
		// user has been stored.
		waitFor(() -> login.isFinishing());
		assertEquals("ann@mail.test", storedUser().getUsername());
		assertEquals("com.mcsdk.login", broadcasts.get(0).getAction());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndEmptyFieldsSendNothing() {
		// With both fields empty the click only shows the missing-information message;
		// server.paths stays empty, so no request went out.
		login.findViewById(R.id.btnDangNhap).performClick();
		assertTrue(dialogText().contains("thiếu thông tin"));
		assertTrue(server.paths.isEmpty());

		server.addUser("ann@mail.test", "secret1");
		type(login, R.id.etTenDangNhap, "ann@mail.test");
		type(login, R.id.etMatKhau, "nope");
		login.findViewById(R.id.btnDangNhap).performClick();
		// The dialog shows the server's own reply text, which arrives asynchronously, so the test
		// waits for it.
		waitFor(() -> "Wrong username or password".equals(dialogText()));
		assertNull(storedUser());
		assertFalse(login.isFinishing());
	}

	@Test
	public void signUpChecksItsFormThenRegisters() {
		login.findViewById(R.id.btnDangKi).performClick();
		// SignUp is started with startActivity and not for a result, so the plain next-started
		// intent is used to build it.
		Intent next = shadowOf(login).getNextStartedActivity();
		SignUp signUp = Robolectric.buildActivity(SignUp.class, next).setup().get();
		// Unticked terms are checked first, even though every field is still empty.
		signUp.findViewById(R.id.btnDangKi).performClick();
		assertEquals("bạn cần đồng ý với điều khoản của MCID", dialogText());

		((CheckBox) signUp.findViewById(R.id.id_terms_conditions)).performClick();
		// Ticking the box shows the server's terms text in the message dialog.
		waitFor(() -> server.terms.equals(dialogText()));
		// The clicks below trace the order of checks: email format, then missing fields, then
		// length ("short" has 5 characters, under 6), then the repeated password; each click fixes
		// one fault and meets the next.
		signUp.findViewById(R.id.btnDangKi).performClick();
		assertEquals("email không hợp lệ", dialogText());
		type(signUp, R.id.etTenDangNhap, "new@mail.test");
		signUp.findViewById(R.id.btnDangKi).performClick();
		assertEquals("bạn điền thiếu thông tin, xin check lại!", dialogText());
		type(signUp, R.id.etMatKhau, "short");
		type(signUp, R.id.etNhapLaiMatKhau, "short");
		signUp.findViewById(R.id.btnDangKi).performClick();
		assertEquals("mật khẩu cần ít nhất 6 ký tự", dialogText());
		type(signUp, R.id.etMatKhau, "secret1");
		signUp.findViewById(R.id.btnDangKi).performClick();
		assertEquals("mật khẩu nhập lại không khớp", dialogText());
		type(signUp, R.id.etNhapLaiMatKhau, "secret1");
		signUp.findViewById(R.id.btnDangKi).performClick();
		waitFor(() -> signUp.isFinishing());
		assertEquals("new@mail.test", storedUser().getUsername());
		// The registration reaches the server with gender "Nam", although the test never picks a
		// gender.
		assertEquals("Nam", server.user("new@mail.test").gender);
		assertEquals("com.mcsdk.register", broadcasts.get(0).getAction());
	}

	/** Hands the sign-in screen's result back to Login, as Android does when it closes. */
	private void returnToLogin(Activity signIn, Intent started) {
		ShadowActivity shadow = shadowOf(signIn);
		// receiveResult finds the request code by matching this intent, so it must be the exact
		// intent Login started for result.
		shadowOf(login).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
	}

	private void signedInAs(String username) {
		waitFor(() -> login.isFinishing());
		assertEquals(username, storedUser().getUsername());
		// One broadcast only: the sign-in must not also broadcast a registration.
		assertEquals(1, broadcasts.size());
	}

	@Test
	public void facebookSignInSignsTheUserIn() {
		login.findViewById(R.id.btnFacebook).performClick();
		Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
		FacebookAuthActivity facebook = Robolectric.buildActivity(FacebookAuthActivity.class, started).setup().get();
		// FacebookAuthActivity finishes by itself once the session opens and the user is fetched.
		waitFor(() -> facebook.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(facebook).getResultCode());
		returnToLogin(facebook, started);
		signedInAs(SignInSettings.get("facebook.email"));
		// The user registered on the server carries the Facebook id as its socialid.
		assertEquals(SignInSettings.get("facebook.id"), server.user(storedUser().getUsername()).socialid);
	}

	@Test
	public void refusedOrCancelledSignInsLeaveLoginOpen() throws Exception {
		SignInSettings.refuseFacebook = true;
		login.findViewById(R.id.btnFacebook).performClick();
		Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
		FacebookAuthActivity facebook = Robolectric.buildActivity(FacebookAuthActivity.class, started).setup().get();
		// idle() runs the posted session-opening task, which fails while refuseFacebook is set.
		idle();
		assertTrue(facebook.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(facebook).getResultCode());
		returnToLogin(facebook, started);

		SignInSettings.refuseGoogle = true;
		GooglePlus google = startGoogle();
		Intent chooser = shadowOf(google).getNextStartedActivityForResult().intent;
		// A null result intent is enough here; the chooser result only needs RESULT_OK.
		shadowOf(google).receiveResult(chooser, Activity.RESULT_OK, null);
		idle();
		// With Google refused, GooglePlus stays open and does not return a result.
		assertFalse(google.isFinishing());
		SignInSettings.refuseGoogle = false;
		SignInSettings.refuseGoogleToken = true;
		GooglePlus tokenRefused = startGoogle();
		Intent again = shadowOf(tokenRefused).getNextStartedActivityForResult().intent;
		shadowOf(tokenRefused).receiveResult(again, Activity.RESULT_OK, null);
		waitFor(() -> tokenRefused.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(tokenRefused).getResultCode());
		// this.started is needed because the local started from the Facebook step hides the field,
		// which holds the intent of the latest startGoogle.
		returnToLogin(tokenRefused, this.started);
		SignInSettings.refuseGoogle = true;
		startGoogle(); // a refused connection signs the stand-in out again, for the other tests

		// The try/finally stops the server even when an assertion fails, so later tests can start
		// another on the same address.
		OAuthServer twitterService = new OAuthServer("twitter.test", 300000).start("http://127.0.0.1:18604/");
		twitterService.refuse = true;
		try {
			TwitterAuthActivity twitter = startTwitter();
			WebView web = webView();
			// With refuse set, the redirect from the sign-in page still goes to the screen's
			// WebViewClient, which ends with RESULT_CANCELED.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, browse(shadowOf(web).getLastLoadedUrl(), "tom"));
			waitFor(() -> twitter.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(twitter).getResultCode());
		} finally {
			twitterService.stop();
		}
		// None of the three refused paths reached the test server or stored a user, and Login
		// stays open.
		assertTrue(server.paths.isEmpty());
		assertNull(storedUser());
		assertFalse(login.isFinishing());
	}

	/**
	 * Intent Login last started for result from startGoogle or startTwitter; returnToLogin needs
	 * it to match the request.
	 */
	private Intent started;

	private GooglePlus startGoogle() {
		login.findViewById(R.id.btnGooglePlus).performClick();
		started = shadowOf(login).getNextStartedActivityForResult().intent;
		GooglePlus google = Robolectric.buildActivity(GooglePlus.class, started).setup().get();
		// Runs the tasks GooglePlus posted while starting, so the account chooser it starts is
		// recorded before callers read it.
		idle();
		return google;
	}

	@Test
	public void googlePlusSignInAsksForTheAccountThenSignsIn() {
		GooglePlus google = startGoogle();
		Intent chooser = shadowOf(google).getNextStartedActivityForResult().intent;
		assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", chooser.getAction());
		shadowOf(google).receiveResult(chooser, Activity.RESULT_OK, null);
		waitFor(() -> google.isFinishing());
		returnToLogin(google, started);
		signedInAs(SignInSettings.get("google.account"));
	}

	/** What the person's browser does on the sign-in page: signs in as user, gives the redirect. */
	private static String browse(String url, String user) throws Exception {
		// The sign-in URL already has a query, so user is appended with "&"; redirects are not
		// followed, so the 302 Location can be handed to the WebViewClient as the callback.
		HttpURLConnection page = (HttpURLConnection) new URL(url + "&user=" + user).openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		return page.getHeaderField("Location");
	}

	private static WebView webView() throws Exception {
		// The dialog and its WebView appear asynchronously, and the URL is loaded later still, so
		// all three are awaited.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && web(ShadowDialog.getShownDialogs()) != null
				&& shadowOf(web(ShadowDialog.getShownDialogs())).getLastLoadedUrl() != null);
		return web(ShadowDialog.getShownDialogs());
	}

	private static WebView web(java.util.List<Dialog> dialogs) {
		try {
			// mWebView is private, so it is read by reflection; only showing CustomSocialDialogs
			// with a WebView set are taken, and a reflection failure becomes an AssertionError
			// that fails the test.
			Field field = CustomSocialDialog.class.getDeclaredField("mWebView");
			field.setAccessible(true);
			for (Dialog dialog : dialogs) {
				if (dialog instanceof CustomSocialDialog && dialog.isShowing() && field.get(dialog) != null) {
					return (WebView) field.get(dialog);
				}
			}
			return null;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private TwitterAuthActivity startTwitter() {
		login.findViewById(R.id.btnTwitter).performClick();
		started = shadowOf(login).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(TwitterAuthActivity.class, started).setup().get();
	}

	/** Signs user in through Twitter's pages from a new Login screen; gives the stored user. */
	private UserResponse twitterSignIn(String user) throws Exception {
		// A new Login is built because the one from the previous sign-in has finished.
		login = Robolectric.buildActivity(Login.class).setup().get();
		TwitterAuthActivity twitter = startTwitter();
		WebView web = webView();
		// force_login=true on the loaded page lets each call sign in as a different user.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&force_login=true"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, browse(shadowOf(web).getLastLoadedUrl(), user));
		waitFor(() -> twitter.isFinishing());
		returnToLogin(twitter, started);
		waitFor(() -> login.isFinishing());
		return storedUser();
	}

	@Test
	public void twitterAndYahooUsersSignInAsThemselves() throws Exception {
		OAuthServer twitterService = new OAuthServer("twitter.test", 300000).start("http://127.0.0.1:18604/");
		// Social ids are numbered from the second argument: tom gets 300000, then ann gets 300001.
		OAuthServer yahooService = new OAuthServer("yahoo.test", 700000).start(app.getString(R.string.yahoo_request_token_url));
		try {
			UserResponse tom = twitterSignIn("tom");
			MCServer.User registered = server.user(tom.getUsername());
			assertEquals("300000", registered.socialid);
			assertEquals(app.getString(R.string.sdk_content_provider), registered.contentProvider);
			assertEquals(app.getString(R.string.sdk_channel_code), registered.channel);
			// Twitter users are registered with their social id as username, so ann's is "300001".
			assertEquals("300001", twitterSignIn("ann").getUsername());
			// Signing in as tom again gives the same user id, so no second user was registered.
			assertEquals(tom.getUserid(), twitterSignIn("tom").getUserid());

			login = Robolectric.buildActivity(Login.class).setup().get();
			login.findViewById(R.id.btnYahoo).performClick();
			Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
			YahooScreen yahoo = Robolectric.buildActivity(YahooScreen.class, started).setup().get();
			// YahooScreen shows its WebView as the content view instead of inside a dialog.
			WebView yahooWeb = (WebView) shadowOf(yahoo).getContentView();
			waitFor(() -> shadowOf(yahooWeb).getLastLoadedUrl() != null);
			shadowOf(yahooWeb).getWebViewClient().shouldOverrideUrlLoading(yahooWeb,
					browse(shadowOf(yahooWeb).getLastLoadedUrl(), "tom"));
			waitFor(() -> yahoo.isFinishing());
			returnToLogin(yahoo, started);
			waitFor(() -> login.isFinishing());
			// Yahoo users get a username built from the Yahoo user name, unlike Twitter users.
			assertEquals("tom@yahoo.test", storedUser().getUsername());
			assertEquals("700000", server.user("tom@yahoo.test").socialid);
		} finally {
			twitterService.stop();
			yahooService.stop();
		}
	}
}
