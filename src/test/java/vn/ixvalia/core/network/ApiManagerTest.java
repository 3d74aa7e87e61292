/*
 * Exercises the SDK's HTTP clients against the local MCServer, using a Recorder that logs each
 * HttpHandler callback in order. The main test makes every ApiManager call once and passes results
 * forward: the registered userid goes into the password change, and the account_uk from MCPay info
 * goes into the recharge. It checks both the replies and what the server recorded. Other tests
 * cover the older http client, rejected signatures, the signing and encoding helpers, the stored
 * server id, refused and timed-out connections, and the async task classes with their progress
 * dialog.
 */
package vn.ixvalia.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;

import stubs.servers.MCServer;
import vn.ixvalia.core.McTestBase;
import vn.ixvalia.core.RSA;
import vn.ixvalia.core.config.SdkConfig;
import vn.ixvalia.core.config.WebServiceConfig;
import vn.ixvalia.core.dao.CreditCardOrder;
import vn.ixvalia.core.dao.MCPay;
import vn.ixvalia.core.dao.Register;
import vn.ixvalia.core.dao.ScratchCard;
import vn.ixvalia.core.extend.ServerIdManager;
import vn.ixvalia.core.network.https.ApiManager;
import vn.ixvalia.core.network.https.HttpHandler;
import vn.ixvalia.core.network.https.HttpParams;
import vn.ixvalia.core.network.https.HttpResponse;

public class ApiManagerTest extends McTestBase {

	/** Records what the client reports, in order. */
	static class Recorder implements HttpHandler {
		/**
		 * Callback names in firing order; a call that ends cleanly leaves start followed by one
		 * outcome.
		 */
		final List<String> events = new ArrayList<String>();
		/**
		 * Only onSuccess sets this, so it stays null after an error or timeout.
		 */
		String body;

		public void onStart(HttpResponse r) {
			events.add("start");
		}

		public void onSuccess(HttpResponse r) {
			body = r.responseBody;
			events.add("success");
		}

		public void onRetry(HttpResponse r) {
			events.add("retry");
		}

		public void onTimeOut() {
			events.add("timeout");
		}

		public void onError(HttpResponse r) {
			events.add("error");
		}

		public void onCancel(HttpResponse r) {
			events.add("cancel");
		}

		JSONObject reply() {
			// Waits for any outcome after start, then parses the body. If the outcome was not
			// success, the body is null, parsing throws, and the AssertionError carries the
			// recorded events.
			waitFor(() -> events.size() > 1);
			try {
				return new JSONObject(body);
			} catch (Exception e) {
				throw new AssertionError(events + " " + body, e);
			}
		}
	}

	/**
	 * Requires status 1 and exactly start then success. The reply text is the assertion message,
	 * so a failure shows what the server sent.
	 */
	private static JSONObject ok(Recorder r) throws Exception {
		JSONObject reply = r.reply();
		assertEquals(reply.toString(), 1, reply.getInt("status"));
		assertEquals(Arrays.asList("start", "success"), r.events);
		return reply;
	}

	@Test
	public void everyCallReachesItsPathSignedWithItsParams() throws Exception {
		Recorder r = new Recorder();
		Register register = new Register();
		register.setEmail("ann@mail.test");
		register.setPassWord("secret1");
		register.setGame(SdkConfig.GAME);
		ApiManager.callRegisterApi(register, r);
		String userid = ok(r).getJSONObject("data").getString("userid");
		// The register request is the first one the server sees, so index 0 holds its
		// Authorization header, which must equal the partner value.
		assertEquals(server.partnerAuthorization, server.authorizations.get(0));
		assertEquals("[application/json]", server.contentTypes.get(0));

		// Each call gets a fresh Recorder; a reused one would already hold two events, and reply
		// would return at once with the old body.
		ApiManager.callLoginApi("ann@mail.test", "secret1", r = new Recorder());
		assertEquals("ann@mail.test", ok(r).getJSONObject("data").getString("username"));
		ApiManager.callChangePassWordApi(userid, "secret1", "secret2", r = new Recorder());
		ok(r);
		// Checked against the server's own user record, not only the reply.
		assertEquals("secret2", server.user("ann@mail.test").password);
		ApiManager.socialRegister("fb-1", "bob@mail.test", SdkConfig.GAME, "cp", "", "ch", r = new Recorder());
		ok(r);
		ApiManager.callTermApi(r = new Recorder());
		assertEquals(server.terms, ok(r).getJSONObject("data").getString("content"));
		ApiManager.callCardTypeApi(SdkConfig.GAME, SdkConfig.CONTENT_PROVIDER, r = new Recorder());
		assertEquals("VT", ok(r).getJSONArray("data").getJSONObject(0).getString("type"));

		server.addScratchCard("S1", "C1", "VT", 50000);
		ScratchCard card = new ScratchCard();
		card.setTarget("ann@mail.test");
		card.setCardSerial("S1");
		card.setCardCode("C1");
		card.setCardType("VT");
		card.setServerId("7");
		ApiManager.callRechargeFromScratchCard(card, r = new Recorder());
		assertEquals("50000", ok(r).getJSONObject("data").getString("amount"));

		server.addMcPayAccount("ann@mail.test", "pay123", 100);
		ApiManager.callMCPayInfo("ann@mail.test", SdkConfig.GAME, "cp", r = new Recorder());
		MCPay pay = new MCPay();
		// The recharge uses the account key the info reply handed out.
		pay.setAccountUK(ok(r).getJSONObject("data").getString("account_uk"));
		pay.setAmount("40");
		pay.setPaymentPassWord("pay123");
		pay.setServerId("7");
		ApiManager.callRechargeFromMCPay(pay, r = new Recorder());
		ok(r);
		// The balance was 100, and 40 was recharged, leaving 60.
		assertEquals(60, server.mcPayBalance("ann@mail.test"));

		server.products.put("gold", 20000);
		ApiManager.callCreditCardInfo(SdkConfig.GAME, "cp", r = new Recorder());
		assertEquals("gold", ok(r).getJSONObject("data").getJSONArray("type").getString(0));
		ApiManager.callRechargeCreditCard(new CreditCardOrder("gold", "GPA.1", "ann@mail.test", "cp", "g", "7",
				"{}", "sig"), r = new Recorder());
		// transId echoes the "GPA.1" given to the order.
		assertEquals("GPA.1", ok(r).getJSONObject("data").getString("transId"));

		server.addNews("42", "Patch", "New map", "", "<p>Map</p>");
		ApiManager.callGetNewsListApi(SdkConfig.GAME, r = new Recorder());
		ok(r);
		ApiManager.callGetNewsDetailApi("42", r = new Recorder());
		assertEquals("<p>Map</p>", ok(r).getJSONObject("data").getString("content"));
		ApiManager.callGetExternalLinkApi(SdkConfig.GAME, r = new Recorder());
		ok(r);
		ApiManager.callOnOffServiceApi(SdkConfig.GAME, r = new Recorder());
		assertEquals("1", ok(r).getJSONObject("data").getString("1.3"));
		ApiManager.callGetCardAgencyList(r = new Recorder());
		ok(r);
		ApiManager.sendNotificationInfo(SdkConfig.GAME, "token", 3, "dev1", r = new Recorder());
		ok(r);
		ApiManager.sendTracking(SdkConfig.GAME, "cp", "dev1", 35, "robo", r = new Recorder());
		ok(r);
		// The tracking call's os_version, passed as the int 35, is stored as the text "35".
		assertEquals("35", server.devices.get(1).get("os_version"));
		// Eighteen calls are made above, so the server must have recorded one path per call.
		assertEquals(18, server.paths.size());
	}

	@Test
	public void theOlderClientSignsTooButSendsNoAuthorization() throws Exception {
		Register register = new Register();
		register.setEmail("old@mail.test");
		register.setPassWord("secret1");
		Recorder r = new Recorder();
		// Written fully qualified because the https ApiManager, imported above, has the same
		// simple name.
		vn.ixvalia.core.network.http.ApiManager.callRegisterApi(register, r);
		ok(r);
		vn.ixvalia.core.network.http.ApiManager.callLoginApi("old@mail.test", "secret1", r = new Recorder());
		assertEquals("old@mail.test", ok(r).getJSONObject("data").getString("username"));
		// Index 1 is the login request; the server recorded its Authorization as the text null.
		assertEquals("null", server.authorizations.get(1));
	}

	@Test
	public void aBadOrMissingKeyIsRefusedByTheServer() throws Exception {
		// Restored in finally so later tests sign with the configured key.
		String key = SdkConfig.PRIVATE_KEY;
		try {
			java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
			// A newly generated 1024-bit RSA key is well formed but unknown to the server, so the
			// request is signed yet refused.
			generator.initialize(1024);
			SdkConfig.PRIVATE_KEY = android.util.Base64.encodeToString(
					generator.generateKeyPair().getPrivate().getEncoded(), android.util.Base64.NO_WRAP);
			Recorder r = new Recorder();
			ApiManager.callLoginApi("x", "y", r);
			assertEquals("Invalid signature", r.reply().getString("msg"));
			// A value that cannot be read as a key must still end the call with a reply, with
			// status 0.
			SdkConfig.PRIVATE_KEY = "not a key";
			ApiManager.callTermApi(r = new Recorder());
			assertEquals(0, r.reply().getInt("status"));
		} finally {
			SdkConfig.PRIVATE_KEY = key;
		}
	}

	@Test
	public void signedTextSortsParamsAndParamsEncode() {
		List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("b", "2"),
				new BasicNameValuePair("a", "x y"));
		// Params are sorted by name and joined with &, after the method and path on their own
		// lines, with values left unencoded. So b=2 and a=x y become a=x y&b=2.
		assertEquals("GET\n/p\na=x y&b=2", new RSA().getDataSign("GET", "/p", params));
		// The hash is returned as 40 lowercase hex digits.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", new RSA().string2SHA1Hash("abc"));
		HttpParams http = new HttpParams();
		http.put("name", "a&b c");
		http.put("n", 5);
		http.put("none", (String) null);
		// HttpParams keeps insertion order and form-encodes values, so & becomes %26 and a space
		// becomes +. A null value is written as empty.
		assertEquals("name=a%26b+c&n=5&none=", http.toString());
	}

	@Test
	public void serverIdIsKeptSetAndCleared() {
		ServerIdManager manager = new ServerIdManager(app);
		assertNull(manager.getServerId());
		manager.setServerId("12");
		// A second manager on the same context reads the value, so the id is persisted, not held
		// by the instance.
		assertEquals("12", new ServerIdManager(app).getServerId());
		manager.clearServerId();
		assertNull(manager.getServerId());
	}

	@Test
	public void refusedConnectionEndsInErrorAndATimeoutInTimeOut() throws Exception {
		// With the server stopped, the connection is refused, and that must end in onError after
		// onStart.
		server.stop();
		Recorder r = new Recorder();
		ApiManager.callTermApi(r);
		waitFor(() -> r.events.size() == 2);
		assertEquals(Arrays.asList("start", "error"), r.events);

		int timeout = WebServiceConfig.NETWORK_TIME_OUT;
		ServerSocket full = new ServerSocket();
		// A backlog of 1 and no accept call, so incoming connections wait in the queue.
		full.bind(new InetSocketAddress("127.0.0.1", 0), 1);
		List<Socket> waiting = new ArrayList<Socket>();
		try {
			// Fill the accept queue so that the next connection is never accepted.
			for (int i = 0; i < 4; i++) {
				Socket s = new Socket();
				try {
					// If a connect fails within 300 ms, the queue is already full, so the loop
					// stops.
					s.connect(full.getLocalSocketAddress(), 300);
					waiting.add(s);
				} catch (java.io.IOException e) {
					break;
				}
			}
			// A 500 ms limit makes the client give up quickly on the connection that is never
			// accepted.
			WebServiceConfig.NETWORK_TIME_OUT = 500;
			WebServiceConfig.DOMAIN = "http://127.0.0.1:" + full.getLocalPort();
			Recorder t = new Recorder();
			ApiManager.callTermApi(t);
			waitFor(() -> t.events.size() == 2);
			assertEquals(Arrays.asList("start", "timeout"), t.events);
		} finally {
			WebServiceConfig.NETWORK_TIME_OUT = timeout;
			for (Socket s : waiting) {
				s.close();
			}
			full.close();
			// The first server was stopped at the start of this test, so a new one is started for
			// stopServer to stop afterwards.
			server = new MCServer().start();
		}
	}

	@Test
	public void asyncTasksReportBeforeAndAfterWithTheProgressDialog() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> events = new ArrayList<String>();
		AsyncHttpResponseProcess process = new AsyncHttpResponseProcess(activity, "Loading", true) {
			@Override
			public void processIfResponseSuccess(String responseData) {
				events.add(responseData);
			}
		};
		// Posting {} to the term URL draws the Invalid signature reply, which is still delivered
		// through processIfResponseSuccess.
		new AsyncHttpPost(activity, process, "{}").execute(WebServiceConfig.getTermUrl());
		// The dialog shows as soon as the task starts and is gone after the response is handed
		// over.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> events.size() == 1);
		assertTrue(events.get(0).contains("Invalid signature"));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());

		final int[] codes = new int[1];
		new AsyncHttpGet(activity, new AsyncHttpResponseListener() {
			public void before() {
				events.add("before");
			}

			public void after(int responseCode, org.apache.http.HttpResponse response) {
				codes[0] = responseCode;
				events.add("after");
			}
		}).execute("http://no-such-host.invalid/");
		waitFor(() -> events.contains("after"));
		assertEquals(3, codes[0]);

		new AsyncLongTaskProcess(new AsyncLongTaskListener() {
			public void before() {
				events.add("long-before");
			}

			public void after() {
				events.add("long-after");
			}

			public void progress() {
				events.add("long-progress");
			}
		}).execute();
		waitFor(() -> events.contains("long-after"));
		// Only events from long-before onward are compared, because earlier entries come from the
		// other tasks. Progress must fall between before and after.
		assertEquals(Arrays.asList("long-before", "long-progress", "long-after"),
				events.subList(events.indexOf("long-before"), events.size()));
	}
}
