/*
 * Tests the bridge between the game's static RsGameThirdSDK calls and the account and payment
 * screens under Robolectric. Before each test it starts the bridge server, clears the stored
 * login, on/off flags, first-run marker and server id, and resets the recorded game and feedback
 * calls. It also resets the InterfaceManager singleton, launches MainActivity and waits until
 * startup has stored its flags. Tests then make SDK calls or send broadcasts and check the game
 * callbacks, the activities and services started, and what reached the servers.
 */
package net.renrelia.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import lucdai.mobaygames.com.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.widget.EditText;

import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.umeng.fb.FeedbackAgent;

import stubs.engine.GameCalls;
import stubs.servers.BridgeServer;
import vn.ixvalia.core.InterfaceManager;
import vn.ixvalia.core.McTestBase;
import vn.ixvalia.core.R;
import vn.ixvalia.core.dao.UserResponse;
import vn.ixvalia.core.extend.ServerIdManager;
import vn.ixvalia.core.service.AssistiveTouchService;
import vn.ixvalia.core.ui.main.CardRechargeMain;
import vn.ixvalia.core.ui.main.Login;
import vn.ixvalia.core.util.ComplexPreferences;

public class BridgeTest extends McTestBase {
	private BridgeServer bridge;
	private ComplexPreferences prefs;
	/**
	 * Kept so tests can destroy or rebuild the game; null once a test has destroyed it itself.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity game;

	@Before
	public void startGame() throws Exception {
		bridge = new BridgeServer().start();
		prefs = ComplexPreferences.getComplexPreferences(app, null, 0);
		// Removing these keys makes each start look like a first start with nobody signed in.
		for (String key : new String[] { "LOGIN", "onOff", "first_run" }) {
			prefs.deleting(key);
		}
		prefs.commit();
		new ServerIdManager(app).clearServerId();
		GameCalls.clear();
		FeedbackAgent.calls.clear();
		// Each start gets a new InterfaceManager, as a new process does.
		Field instance = InterfaceManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the static instance makes the next getInstance build a new manager.
		instance.set(null, null);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		game = controller.get();
		// Startup stores both values in the background; waiting here makes sure init has finished
		// before a test begins.
		waitFor(() -> prefs.getObject("first_run", String.class) != null && prefs.getObject("onOff", String.class) != null);
	}

	@After
	public void stopGame() {
		if (controller != null) {
			controller.destroy();
			idle();
		}
		bridge.stop();
	}

	/**
	 * Returns the class name of the next started activity, or null when none is left; each call
	 * consumes one intent.
	 */
	private String nextStarted() {
		Intent next = shadowOf(game).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	private void broadcast(String action, String body) {
		Intent intent = new Intent(action).setPackage(app.getPackageName());
		// The on/off action carries its body under an extra named after the action itself; every
		// other action uses "com.mcsdk.response".
		intent.putExtra(action.equals("com.mcsdk.onoffservice") ? action : "com.mcsdk.response", body);
		app.sendBroadcast(intent);
		idle();
	}

	/**
	 * Stores a user under LOGIN as a signed-in session; it is not checked against any server.
	 */
	private void signedIn(String username) {
		UserResponse user = new UserResponse();
		user.setUsername(username);
		user.setUserid("8");
		prefs.putObject("LOGIN", user);
		prefs.commit();
	}

	@Test
	public void initStoresTheOnOffFlagsAndTracksTheFirstStartOnce() throws Exception {
		assertEquals("1", new JSONObject(prefs.getObject("onOff", String.class)).getString("1.2"));
		// The first start registers exactly one device for the game "ldmp".
		assertEquals(1, server.devices.size());
		assertEquals("ldmp", server.devices.get(0).get("game"));
		controller.destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		game = controller.get();
		// A second start makes its requests but registers no new device, because the first-run
		// marker is already stored.
		waitFor(() -> server.paths.size() == 3);
		assertEquals(1, server.devices.size());
	}

	@Test
	public void theServerIdIsSetReadAndClearedRightAfterStart() {
		InterfaceManager manager = InterfaceManager.getInstance();
		manager.setServerId("21");
		assertEquals("21", manager.getServerId());
		manager.clearServerId();
		assertNull(manager.getServerId());
		prefs.putObject("CREDIT_CARD_ORDER_QUEUE", new ArrayList<String>());
		prefs.commit();
		// With an empty order queue stored, receiveOrder removes the key.
		manager.receiveOrder();
		assertNull(prefs.getObject("CREDIT_CARD_ORDER_QUEUE", List.class));
	}

	@Test
	public void loginOpensTheFormAndItsResultReachesTheGame() throws Exception {
		server.addUser("gamer@mail.test", "secret1");
		RsGameThirdSDK.RsGameThirdSDKLogin();
		idle();
		Intent form = shadowOf(game).getNextStartedActivity();
		assertEquals(Login.class.getName(), form.getComponent().getClassName());
		Login login = Robolectric.buildActivity(Login.class, form).setup().get();
		((EditText) login.findViewById(R.id.etTenDangNhap)).setText("gamer@mail.test");
		((EditText) login.findViewById(R.id.etMatKhau)).setText("secret1");
		login.findViewById(R.id.btnDangNhap).performClick();
		waitFor(() -> !GameCalls.all().isEmpty());
		String call = GameCalls.all().get(0);
		// A successful login reaches the game as status 0 with a JSON body holding the time and
		// the user name, plus 590 as the last argument.
		assertTrue(call, call.startsWith("login[0, {\"time\":") && call.endsWith("\"userName\":\"gamer@mail.test\"}, 590]"));
		assertEquals("gamer@mail.test", RsGameThirdSDK.RsGameThirdSDKGetUid());

		// A broadcast with status 0 reaches the game as status 1 with an empty body.
		broadcast("com.mcsdk.login", "{\"status\":0,\"msg\":\"no\",\"time\":1,\"token\":\"t\"}");
		assertEquals("login[1, , 590]", GameCalls.all().get(1));
	}

	@Test
	public void submittedRoleDataKeepsTheServerAndShowsTheFormOrTheIcon() {
		// With nobody signed in, the zone is kept as the server id and the login form opens.
		RsGameThirdSDK.RsGameThirdSDKSubmitExtendData("{\"zoneId\":\"12\",\"roleId\":\"77\",\"roleName\":\"Kai\",\"roleLevel\":3}");
		idle();
		assertEquals("12", new ServerIdManager(app).getServerId());
		assertEquals(Login.class.getName(), nextStarted());
		signedIn("gamer@mail.test");
		RsGameThirdSDK.RsGameThirdSDKSubmitExtendData("{\"zoneId\":\"13\"}");
		idle();
		// Once signed in, the float button service starts at "500;200" when the game has given no
		// position.
		assertEquals("500;200", shadowOf(game).getNextStartedService().getStringExtra("coordinates"));

		RsGameThirdSDK.RsGameThirdSDKPause();
		idle();
		assertEquals(AssistiveTouchService.class.getName(), shadowOf(game).getNextStoppedService().getComponent().getClassName());
		RsGameThirdSDK.RsGameThirdSDKResume();
		idle();
		assertNotNull(shadowOf(game).getNextStartedService());
		// Switching login clears the stored user and stops the service, and the following resume
		// opens nothing.
		RsGameThirdSDK.RsGameThirdSDKSwitchLogin();
		idle();
		assertNull(prefs.getObject("LOGIN", UserResponse.class));
		assertNotNull(shadowOf(game).getNextStoppedService());
		RsGameThirdSDK.RsGameThirdSDKResume();
		idle();
		assertNull(nextStarted());
	}

	@Test
	public void logoutSignsOutAndTheFloatButtonGoesWhereTheGameSays() {
		signedIn("gamer@mail.test");
		// A position given before the role data is used when the service starts.
		RsGameThirdSDK.RsGameThirdSDKShowFloatButton(10, 20);
		RsGameThirdSDK.RsGameThirdSDKSubmitExtendData("{\"zoneId\":\"12\"}");
		idle();
		assertEquals("10;20", shadowOf(game).getNextStartedService().getStringExtra("coordinates"));
		RsGameThirdSDK.RsGameThirdSDKDestroyFloatButton();
		idle();
		assertEquals(AssistiveTouchService.class.getName(), shadowOf(game).getNextStoppedService().getComponent().getClassName());

		RsGameThirdSDK.RsGameThirdSDKLogout();
		idle();
		assertNull(prefs.getObject("LOGIN", UserResponse.class));
		// After a logout, unlike a switch login, resume opens the login form.
		RsGameThirdSDK.RsGameThirdSDKResume();
		idle();
		assertEquals(Login.class.getName(), nextStarted());
	}

	@Test
	public void payReportsTheChargeOpensPaymentAndPostsSuccessfulRecharges() throws Exception {
		signedIn("gamer@mail.test");
		TDGAVirtualCurrency.charges.clear();
		RsGameThirdSDK.RsGameThirdSDKPay(3, 9.5f, 4, "77", "Kai", "3", "gems");
		idle();
		// The recorded charge has 9.5 and 95.0, ten times that value.
		assertEquals("[, 3, 9.5, CNY, 95.0, thirdSDK]", TDGAVirtualCurrency.charges.get(0));
		Intent payment = shadowOf(game).getNextStartedActivity();
		assertEquals(CardRechargeMain.class.getName(), payment.getComponent().getClassName());
		// The third pay argument, 4, is kept as the server id.
		assertEquals("4", new ServerIdManager(app).getServerId());

		String ok = "{\"status\":1,\"msg\":\"ok\",\"time\":5,\"token\":\"t\",\"data\":{\"amount\":\"20000\",\"transId\":\"T1\",\"serverID\":\"4\"}}";
		broadcast("com.mcsdk.recharge.from.scratch.card", ok);
		broadcast("com.mcsdk.recharge.from.mcpay", ok);
		broadcast("com.mcsdk.credit.card", ok.replace("\"amount\"", "\"username\":\"gamer@mail.test\",\"amount\""));
		// Each successful broadcast posts one result to the bridge; the mcpay one has type 10, and
		// the credit-card amount "20000" arrives as a number.
		assertEquals(3, bridge.payResults.size());
		assertEquals(10, bridge.payResults.get(1).getInt("type"));
		assertEquals(20000, bridge.payResults.get(2).getInt("amount"));

		String refused = "{\"status\":0,\"msg\":\"bad card\",\"time\":5,\"token\":\"t\",\"data\":{\"amount\":\"0\",\"transId\":\"\",\"serverId\":\"4\",\"username\":\"gamer@mail.test\"}}";
		broadcast("com.mcsdk.recharge.from.scratch.card", refused);
		broadcast("com.mcsdk.recharge.from.mcpay", refused);
		broadcast("com.mcsdk.credit.card", refused);
		// Status 0 posts nothing on any of the three actions.
		assertEquals(3, bridge.payResults.size());
	}

	@Test
	public void receiverDecodesEveryActionEvenMalformedBodies() throws Exception {
		signedIn("gamer@mail.test");
		broadcast("com.mcsdk.register", "{\"status\":1,\"time\":2,\"token\":\"a\",\"data\":{\"username\":\"new@mail.test\"}}");
		broadcast("com.mcsdk.register", "{\"status\":1,\"time\":2,\"token\":\"a\"}");
		broadcast("com.mcsdk.changepass", "{\"status\":1,\"time\":3,\"token\":\"b\"}");
		broadcast("com.mcsdk.changepass", "broken");
		broadcast("com.mcsdk.login", "broken");
		List<String> calls = GameCalls.all();
		// A register body with a username reports that user; one without data reports failure.
		assertTrue(calls.get(0).contains("\"userName\":\"new@mail.test\""));
		assertEquals("login[1, , 590]", calls.get(1));
		// A successful change of password reports the stored login's user name.
		assertTrue(calls.get(2).contains("\"userName\":\"gamer@mail.test\""));
		assertEquals("login[1, , 590]", calls.get(3));
		assertEquals("login[1, , 590]", calls.get(4));

		// A non-numeric amount is still posted, with the message "JSONException".
		broadcast("com.mcsdk.recharge.from.scratch.card", "{\"status\":1,\"time\":1,\"data\":{\"amount\":\"x\"}}");
		assertEquals("JSONException", bridge.payResults.get(0).getString("msg"));
		broadcast("com.mcsdk.recharge.from.mcpay", "{\"status\":1,\"time\":1,\"data\":{\"amount\":\"7\",\"transId\":\"T\"}}");
		assertEquals("serverId", bridge.payResults.get(1).getString("serverId"));
		broadcast("com.mcsdk.recharge.from.mcpay", "not json");
		// A body that is not JSON posts nothing.
		assertEquals(2, bridge.payResults.size());
		broadcast("com.mcsdk.cardtype", "{\"data\":[{\"type\":\"VT\",\"name\":\"Viettel\",\"icon_image\":\"\"}]}");
		broadcast("com.mcsdk.newslist", "{}");
		broadcast("com.mcsdk.newsdetaile", "{}");
		broadcast("com.mcsdk.externallink", "{}");
		broadcast("com.mcsdk.onoffservice", "{}");
		// None of these actions calls the game: the count stays at the five made above.
		assertEquals(5, GameCalls.all().size());

		broadcast("com.mcsdk.recharge.from.mcpay", "{\"status\":1,\"time\":1}");
		assertEquals("JSONException", bridge.payResults.get(2).getString("msg"));
		// With no stored login a recharge still reaches the server, with its amount.
		prefs.deleting("LOGIN");
		prefs.commit();
		broadcast("com.mcsdk.recharge.from.scratch.card", "{\"status\":1,\"time\":1,\"data\":{\"amount\":\"9\",\"transId\":\"T2\",\"serverID\":\"4\"}}");
		assertEquals(9, bridge.payResults.get(3).getInt("amount"));
		// A credit-card status of 0 posts nothing, so the count stays at four.
		broadcast("com.mcsdk.credit.card", "{\"status\":0}");
		assertEquals(4, bridge.payResults.size());
	}

	@Test
	public void exitAndDestroyUnregisterOnceAndTheSmallCallsAndFeedbackAnswer() {
		RsGameThirdSDK.RsGameThirdSDKUID("uid-42");
		assertEquals("uid-42", RsGameThirdSDK.RsGameThirdSDKGetUid());
		// Only "get_auto_name" gets an answer; any other op returns the empty string.
		assertEquals("forbid", RsGameThirdSDK.RsGameDoThirdOp("get_auto_name"));
		assertEquals("", RsGameThirdSDK.RsGameDoThirdOp("other"));
		RsGameThirdSDK.RsGameThirdSDKorderVIP();
		idle();
		// MC offers no VIP ordering: nothing opens and the game is not called back.
		assertNull(nextStarted());
		assertTrue(GameCalls.all().isEmpty());
		RsGameThirdSDKUMeng.RsGameThirdSDKUMengShow();
		// Showing feedback creates the agent, syncs and then opens the feedback screen, in that
		// order.
		assertEquals("[agent, sync, startFeedbackActivity]", FeedbackAgent.calls.toString());
		RsGameThirdSDK.RsGameThirdSDKExitSDK();
		idle();
		// Destroying after the exit call must go through without error.
		controller.destroy();
		idle();
		controller = null;
		// After exit and destroy the receiver no longer reaches the game.
		broadcast("com.mcsdk.login", "broken");
		assertTrue(GameCalls.all().isEmpty());
	}

	@Test
	public void serverNoticesReachTheBridgeServer() throws Exception {
		RsGameThirdSDK.RsGameThirdSDKUID("uid-7");
		String order = RsGameThirdSDKBase.NotifyServerGetOrder(5, 6.5f, 2, 99, "Kai");
		// The reply is trimmed before parsing because it may end in whitespace.
		assertEquals("ORD1", new JSONObject(order.trim()).getString("orderId"));
		assertEquals("uid-7", bridge.orders.get(0).getString("platId"));
		assertEquals("590", bridge.orders.get(0).getString("platType"));
		assertEquals("success\n", RsGameThirdSDKBase.NotifyServerPayResult("{\"transId\":\"T9\"}"));
		assertEquals("T9", bridge.payResults.get(0).getString("transId"));
		// The second argument does not change the returned uid: 2 and 3 give the same "U1_2" line.
		String uid = RsGameThirdSDKBase.NotifyServerGetUID("99", 2, 590);
		assertEquals(uid, RsGameThirdSDKBase.NotifyServerGetUID("99", 3, 590));
		assertEquals("U1_2\n", uid);
		// With the bridge down the call returns an empty string; a new one is started so stopGame
		// still has one to stop.
		bridge.stop();
		assertEquals("", RsGameThirdSDKBase.NotifyServerPayResult("{}"));
		bridge = new BridgeServer().start();
	}

	@Test
	public void notificationsReachTheGameOnItsThread() {
		RsGameThirdSDKNotify.RsGameThirdSDKLoginCallBack(0, "{}", 590);
		assertTrue(RsGameThirdSDKNotify.NotifyServerPayResult(0, "ok", "O1", 9.5f, 2, "card"));
		RsGameThirdSDKNotify.RsGameThirdSDKorderVIPCallBack(0, "V1", 1);
		// Notifications are posted to the game's thread, so nothing arrives until the looper is
		// idled, and then they arrive in call order.
		assertTrue(GameCalls.all().isEmpty());
		idle();
		assertEquals("[login[0, {}, 590], pay[0, O1, 9.5, 2, card], orderVIP[0, V1, 1]]", GameCalls.all().toString());
	}
}
