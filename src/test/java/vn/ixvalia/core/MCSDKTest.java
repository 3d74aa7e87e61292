/*
 * Drives each MCSDK call end to end against the local MCServer and checks that the reply comes
 * back as a broadcast addressed to this app's package, with its JSON in the com.mcsdk.response
 * extra. The single test chains the calls, so the userid from registration feeds the password
 * change and the password set at registration is the one login accepts. Calls and replies are
 * paired one to one: each call is followed by one next, which takes the first broadcast collected
 * while it waits.
 */
package vn.ixvalia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;

import lucdai.mobaygames.com.MainActivity;
import stubs.engine.GameCalls;
import vn.ixvalia.core.config.SdkConfig;
import vn.ixvalia.core.dao.MCPay;
import vn.ixvalia.core.dao.Register;
import vn.ixvalia.core.dao.ScratchCard;
import vn.ixvalia.core.ui.main.Login;

public class MCSDKTest extends McTestBase {
	/**
	 * Records how many broadcasts were already collected before idling the looper, so it returns
	 * the first one delivered during the wait. It then checks that reply's action and package and
	 * that the latest dialog is closed.
	 */
	private JSONObject next(String action) throws Exception {
		final int seen = broadcasts.size();
		waitFor(() -> broadcasts.size() > seen);
		Intent intent = broadcasts.get(seen);
		assertEquals(action, intent.getAction());
		assertEquals(app.getPackageName(), intent.getPackage());
		// Checking this on every reply shows that each call's progress dialog is dismissed by the
		// time its broadcast arrives.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return new JSONObject(intent.getStringExtra("com.mcsdk.response"));
	}

	@Test
	public void everyCallBroadcastsItsReplyAndClosesItsDialog() throws Exception {
		GameCalls.clear();
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MCSDK sdk = MCSDK.getInstance(activity);
		listen("com.mcsdk.register", "com.mcsdk.login", "com.mcsdk.changepass", "com.mcsdk.recharge.from.mcpay",
				"com.mcsdk.recharge.from.scratch.card", "com.mcsdk.newslist", "com.mcsdk.newsdetaile",
				"com.mcsdk.externallink");

		Register register = new Register();
		register.setEmail("sdk@mail.test");
		register.setPassWord("secret1");
		sdk.callRegisterApi(register);
		// The dialog is showing as soon as the call returns, before any reply is delivered.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		String userid = next("com.mcsdk.register").getJSONObject("data").getString("userid");

		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// A wrong password still produces a login broadcast, only with status 0.
		sdk.callLoginApi(login, "sdk@mail.test", "wrong");
		assertEquals(0, next("com.mcsdk.login").getInt("status"));
		sdk.callLoginApi(login, "sdk@mail.test", "secret1");
		assertEquals(1, next("com.mcsdk.login").getInt("status"));
		assertTrue(login.isFinishing());
		// The test waits until three game calls are recorded and then checks the third, which
		// carries the login payload.
		waitFor(() -> GameCalls.all().size() == 3);
		String loggedIn = GameCalls.all().get(2);
		assertTrue(loggedIn, loggedIn.startsWith("login[0, ") && loggedIn.endsWith("\"userName\":\"sdk@mail.test\"}, 590]"));

		sdk.callChangePassWordApi(userid, "secret1", "secret2");
		assertEquals(1, next("com.mcsdk.changepass").getInt("status"));

		// The account is stored under the email, but the request names an unknown account key, so
		// the reply carries the no-account message.
		server.addMcPayAccount("sdk@mail.test", "pay", 10);
		MCPay pay = new MCPay();
		pay.setAccountUK("UK-unknown");
		pay.setAmount("5");
		sdk.callRechargeFromMCPay(pay);
		assertEquals("No MC pay account", next("com.mcsdk.recharge.from.mcpay").getString("msg"));

		server.addScratchCard("S9", "C9", "VT", 10000);
		ScratchCard card = new ScratchCard();
		card.setCardSerial("S9");
		card.setCardCode("C9");
		card.setCardType("VT");
		card.setServerId("3");
		sdk.callRechargeFromScratchCard(card);
		// The scratch-card reply echoes the server id sent in the request.
		assertEquals("3", next("com.mcsdk.recharge.from.scratch.card").getJSONObject("data").getString("serverID"));

		server.addNews("7", "Event", "Double gold", "http://127.0.0.1/none.png", "All week");
		sdk.callGetNewsListApi(SdkConfig.GAME);
		assertEquals("Event", next("com.mcsdk.newslist").getJSONArray("data").getJSONObject(0).getString("title"));
		sdk.callGetNewsDetailApi("7");
		assertEquals("All week", next("com.mcsdk.newsdetaile").getJSONObject("data").getString("content"));
		server.links.put(new JSONObject().put("link", "forum.test/board"));
		sdk.callGetExternalLinkApi(SdkConfig.GAME);
		assertEquals("forum.test/board", next("com.mcsdk.externallink").getJSONArray("data").getJSONObject(0)
				.getString("link"));

		// Once the first screen has gone, a later one gets the facade on itself.
		activity.finish();
		Activity later = Robolectric.buildActivity(MainActivity.class).setup().get();
		MCSDK.getInstance(later).callGetNewsDetailApi("7");
		// The latest dialog's base context must be the new activity, not the finished one.
		assertSame(later, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		// Consumes the reply so the test ends only after this call completes with its dialog
		// closed.
		next("com.mcsdk.newsdetaile");
	}
}
