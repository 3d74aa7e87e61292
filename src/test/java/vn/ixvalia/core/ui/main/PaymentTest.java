/*
 * Drives the payment screens under Robolectric for a user stored as already signed in on server id
 * 9, and checks menus, requests to the test server and broadcasts. signedInOnServer9 writes the
 * user under "LOGIN", clears the "onOff" flags and any queued credit-card order, and sets the
 * server id before each test. A test builds a screen, waits for its asynchronous loads, then
 * clicks, and reads server.paths, server.recharges and broadcasts to see what was sent. For the
 * credit-card screen, store() binds the billing intent to a PlayStore object, so the screen's
 * billing calls go to that object in-process.
 */
package vn.ixvalia.core.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import stubs.billing.PlayStore;
import vn.ixvalia.core.McTestBase;
import vn.ixvalia.core.R;
import vn.ixvalia.core.bean.KeyItemInfo;
import vn.ixvalia.core.dao.CreditCardOrderQueue;
import vn.ixvalia.core.dao.UserResponse;
import vn.ixvalia.core.extend.ServerIdManager;
import vn.ixvalia.core.util.ComplexPreferences;

public class PaymentTest extends McTestBase {
	/**
	 * Shared with tests that write the "onOff" flags and read the credit-card order queue.
	 */
	private ComplexPreferences prefs;

	@Before
	public void signedInOnServer9() {
		server.addUser("pay@mail.test", "secret1");
		UserResponse user = new UserResponse();
		user.setUsername("pay@mail.test");
		user.setEmail("pay@mail.test");
		user.setUserid("1");
		prefs = ComplexPreferences.getComplexPreferences(app, null, 0);
		prefs.putObject("LOGIN", user);
		// With the flags cleared the menu shows all five entries; with the queue cleared the
		// credit-card test can expect null before and after paying.
		prefs.deleting("onOff");
		prefs.deleting("CREDIT_CARD_ORDER_QUEUE");
		prefs.commit();
		// "9" comes back later as serverID in the scratch-card reply and as serverId in the
		// credit-card recharge.
		new ServerIdManager(app).setServerId("9");
		listen("com.mcsdk.cardtype", "com.mcsdk.recharge.from.scratch.card", "com.mcsdk.recharge.from.mcpay",
				"com.mcsdk.credit.card");
	}

	private static List<String> menu(CardRechargeMain screen) {
		ListView list = (ListView) screen.findViewById(R.id.card_recharge);
		List<String> titles = new ArrayList<String>();
		// Footer rows follow the item rows in the adapter and are not KeyItemInfo, so they are
		// left out: five items and one footer give a count of 6 and a loop over 0 to 4.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			titles.add(((KeyItemInfo) list.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	private static String nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void paymentMenuFollowsTheOnOffFlags() {
		assertEquals(5, menu(Robolectric.buildActivity(CardRechargeMain.class).setup().get()).size());
		// Only "1.2" is "0", and only the second of the five default entries disappears; "x" for
		// "1.4" does not hide its entry.
		prefs.putObject("onOff", "{\"1.1\":\"1\",\"1.2\":\"0\",\"1.3\":\"1\",\"1.4\":\"x\"}");
		prefs.commit();
		CardRechargeMain main = Robolectric.buildActivity(CardRechargeMain.class).setup().get();
		assertEquals("[Thẻ cào, Thẻ tín dụng, Hướng dẫn, Đại lý thẻ]", menu(main).toString());
		// Flags that are not JSON fall back to the full menu of five.
		prefs.putObject("onOff", "not json");
		prefs.commit();
		assertEquals(5, menu(Robolectric.buildActivity(CardRechargeMain.class).setup().get()).size());

		String[] screens = { CardRecharge.class.getName(), MCCardRecharge.class.getName(),
				CreditCardRecharge.class.getName(), PayHelp.class.getName(), CardAgencyMain.class.getName() };
		for (int i = 0; i < 5; i++) {
			// A fresh menu for each position, so each click's started screen is the next one
			// recorded.
			CardRechargeMain m = Robolectric.buildActivity(CardRechargeMain.class).setup().get();
			ListView list = (ListView) m.findViewById(R.id.card_recharge);
			list.performItemClick(null, i, 0);
			assertEquals(screens[i], nextStarted(m));
		}

		// Set here so the quit button below can be seen to clear it.
		CardAgencyMain.jsonObject = new JSONObject();
		main.findViewById(R.id.button_back).performClick();
		assertEquals(MainForm.class.getName(), nextStarted(main));
		// Opened with "type" 1, the back button just finishes the menu instead of starting
		// MainForm.
		CardRechargeMain fromGame = Robolectric.buildActivity(CardRechargeMain.class,
				new Intent(app, CardRechargeMain.class).putExtra("type", 1)).setup().get();
		fromGame.findViewById(R.id.button_back).performClick();
		assertTrue(fromGame.isFinishing());
		assertNull(shadowOf(fromGame).getNextStartedActivity());
		fromGame.findViewById(R.id.button_quit).performClick();
		assertNull(CardAgencyMain.jsonObject);
	}

	@Test
	public void scratchCardLoadsTypesAndPaysWithSerialAndCode() throws Exception {
		// Serial "111" and code "222" are valid only with type "MB", and recharge 20000.
		server.addScratchCard("111", "222", "MB", 20000);
		CardRecharge screen = Robolectric.buildActivity(CardRecharge.class).setup().get();
		// Card types load when the screen is created, and the reply broadcasts the cardtype
		// action.
		waitFor(() -> broadcasts.size() == 1);
		assertEquals("com.mcsdk.cardtype", broadcasts.get(0).getAction());
		Spinner spinner = (Spinner) screen.findViewById(R.id.spinner1);
		assertEquals(2, spinner.getAdapter().getCount());
		spinner.setSelection(1);
		idle();

		// Neither click sends a request: the first has no serial and the second no code, so the
		// one recorded path is the card-type load.
		screen.findViewById(R.id.id_pay).performClick();
		((EditText) screen.findViewById(R.id.id_seri)).setText("111");
		screen.findViewById(R.id.id_pay).performClick();
		assertEquals(1, server.paths.size());

		((EditText) screen.findViewById(R.id.id_code)).setText("222");
		// With the first type selected the server rejects the card; the reply is broadcast but the
		// screen stays open.
		spinner.setSelection(0);
		idle();
		screen.findViewById(R.id.id_pay).performClick();
		waitFor(() -> broadcasts.size() == 2);
		assertFalse(screen.isFinishing());
		spinner.setSelection(1);
		idle();
		screen.findViewById(R.id.id_pay).performClick();
		waitFor(() -> screen.isFinishing());
		Intent paid = broadcasts.get(2);
		assertEquals("com.mcsdk.recharge.from.scratch.card", paid.getAction());
		// The reply's data carries the card's 20000 and the server id "9" set before the test.
		JSONObject data = new JSONObject(paid.getStringExtra("com.mcsdk.response")).getJSONObject("data");
		assertEquals("20000", data.getString("amount"));
		assertEquals("9", data.getString("serverID"));
		assertEquals("pay@mail.test", server.recharges.get(0).username);

		// With no card types to choose from, paying sends nothing.
		server.cardTypes.remove(1);
		server.cardTypes.remove(0);
		CardRecharge noTypes = Robolectric.buildActivity(CardRecharge.class).setup().get();
		// The fourth broadcast is this screen's card-type load, now with no types.
		waitFor(() -> broadcasts.size() == 4);
		((EditText) noTypes.findViewById(R.id.id_seri)).setText("333");
		((EditText) noTypes.findViewById(R.id.id_code)).setText("444");
		int sent = server.paths.size();
		noTypes.findViewById(R.id.id_pay).performClick();
		assertEquals(sent, server.paths.size());
	}

	@Test
	public void mcPayShowsTheAccountAndPaysWithThePaymentPassword() throws Exception {
		server.addMcPayAccount("pay@mail.test", "p4ss", 500);
		MCCardRecharge screen = Robolectric.buildActivity(MCCardRecharge.class).setup().get();
		TextView account = (TextView) screen.findViewById(R.id.tv_account);
		// The account line ends with the MCPay balance, 500 here.
		waitFor(() -> account.getText().toString().endsWith(" - 500"));
		((EditText) screen.findViewById(R.id.id_amount)).setText("200");
		((EditText) screen.findViewById(R.id.id_payment_password)).setText("wrong");
		screen.findViewById(R.id.id_pay).performClick();
		// A wrong payment password still broadcasts the reply, shows the server's message and
		// keeps the screen open.
		waitFor(() -> broadcasts.size() == 1);
		assertEquals("Wrong payment password",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvmessagedialogtext)).getText().toString());
		assertFalse(screen.isFinishing());

		((EditText) screen.findViewById(R.id.id_payment_password)).setText("p4ss");
		screen.findViewById(R.id.id_pay).performClick();
		waitFor(() -> screen.isFinishing());
		assertEquals("com.mcsdk.recharge.from.mcpay", broadcasts.get(1).getAction());
		// The broadcast is limited to the app's own package.
		assertEquals(app.getPackageName(), broadcasts.get(1).getPackage());
		// The balance drops by the 200 paid: 500 - 200 = 300.
		assertEquals(300, server.mcPayBalance("pay@mail.test"));
	}

	private PlayStore store() throws Exception {
		PlayStore store = new PlayStore(app);
		store.addProduct("gold_big", "Big gold (LDMP)", "$4.99");
		store.addProduct("gold_small", "Small gold (LDMP)", "$0.99");
		// The server is given the store's public key; gold_none is known to the server but not to
		// the store, and the list below shows two rows.
		server.billingKey = store.publicKey();
		server.products.put("gold_big", 100000);
		server.products.put("gold_small", 20000);
		server.products.put("gold_none", 1);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Any bindService with this intent then connects to the PlayStore object.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "Billing"), store);
		return store;
	}

	@Test
	public void creditCardListsProductsByPriceAndSendsAPaidOrder() throws Exception {
		PlayStore store = store();
		store.own("gold_big", "pay@mail.test");
		CreditCardRecharge screen = Robolectric.buildActivity(CreditCardRecharge.class).setup().get();
		ListView products = (ListView) screen.findViewById(R.id.lv_coin);
		// The screen consumes the already owned gold_big while loading, so the test waits for that
		// as well as for the list.
		waitFor(() -> products.getAdapter() != null && !store.owns("gold_big"));
		assertEquals(2, products.getAdapter().getCount());
		TextView first = (TextView) products.getAdapter().getView(0, null, products).findViewById(R.id.tv_title);
		// Products are sorted by price, $0.99 before $4.99, and the title loses its "(LDMP)" part:
		// "Small gold (LDMP)" shows as "Small gold ".
		assertEquals("Small gold ", first.getText().toString());

		// A click only starts the purchase; nothing is broadcast, queued or recharged until the
		// store's result arrives.
		products.performItemClick(null, 0, 0);
		idle();
		assertTrue(broadcasts.isEmpty());
		assertNull(prefs.getObject("CREDIT_CARD_ORDER_QUEUE", CreditCardOrderQueue.class));
		assertTrue(server.recharges.isEmpty());

		shadowOf(screen).callOnActivityResult(0, Activity.RESULT_OK, store.pay());
		waitFor(() -> screen.isFinishing());
		assertEquals("com.mcsdk.credit.card", broadcasts.get(0).getAction());
		// The order id from the store's payment and the 20000 the server maps to gold_small reach
		// the recharge.
		assertEquals("GPA.2", server.recharges.get(0).transId);
		assertEquals(20000, server.recharges.get(0).amount);
		assertEquals("9", server.recharges.get(0).serverId);
		// The order queue is empty again once the server has accepted the order.
		assertNull(prefs.getObject("CREDIT_CARD_ORDER_QUEUE", CreditCardOrderQueue.class));
		// The bought item is consumed afterwards, so it can be bought again.
		waitFor(() -> !store.owns("gold_small"));
	}

	@Test
	public void payHelpShowsItsPage() {
		PayHelp help = Robolectric.buildActivity(PayHelp.class,
				new Intent(app, PayHelp.class).putExtra("URL", "http://127.0.0.1/help")).setup().get();
		assertEquals("http://127.0.0.1/help",
				shadowOf((android.webkit.WebView) shadowOf(help).getContentView()).getLastLoadedUrl());
	}

	@Test
	public void agencyLookupGoesDownProvincesAndDistricts() throws Exception {
		// The two provinces use the two reply shapes: Ha Noi maps straight to agencies, Da Nang to
		// districts that hold agencies.
		server.agencies.put("Ha Noi", new JSONArray().put(new JSONObject().put("id", "1").put("name", "Shop A")
				.put("address", "1 Hang Bac")));
		server.agencies.put("Da Nang", new JSONObject().put("Hai Chau", new JSONArray().put(new JSONObject()
				.put("id", "2").put("name", "Shop B").put("address", "2 Bach Dang"))));
		// The static cache is cleared so this screen fetches from the server.
		CardAgencyMain.jsonObject = null;
		CardAgencyMain main = Robolectric.buildActivity(CardAgencyMain.class).setup().get();
		ListView provinces = (ListView) main.findViewById(R.id.lv_province);
		waitFor(() -> provinces.getAdapter() != null);
		assertEquals(2, provinces.getAdapter().getCount());
		((EditText) main.findViewById(R.id.et_search)).setText("nang");
		idle();
		assertEquals(1, provinces.getAdapter().getCount());
		provinces.performItemClick(null, 0, 0);
		Intent district = shadowOf(main).getNextStartedActivity();
		assertEquals(CardAgencyDistrict.class.getName(), district.getComponent().getClassName());

		// A second screen uses the cached jsonObject, so the server still has one request.
		Robolectric.buildActivity(CardAgencyMain.class).setup();
		assertEquals(1, server.paths.size());

		CardAgencyDistrict districts = Robolectric.buildActivity(CardAgencyDistrict.class, district).setup().get();
		((ListView) districts.findViewById(R.id.lv_province)).performItemClick(null, 0, 0);
		Intent list = shadowOf(districts).getNextStartedActivity();
		// The district's agencies are opened with type 1 and the district's data as parent.
		assertEquals(1, list.getIntExtra("type", 0));
		assertNotNull(list.getStringExtra("parent"));

		CardAgencyList agencies = Robolectric.buildActivity(CardAgencyList.class, list).setup().get();
		ListView rows = (ListView) agencies.findViewById(R.id.lv_card_agency);
		android.view.View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Shop B", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		row.findViewById(R.id.ll_agency).performClick();
		assertEquals("Shop B",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_name)).getText().toString());
		agencies.findViewById(R.id.button_back).performClick();
		Intent back = shadowOf(agencies).getNextStartedActivity();
		assertEquals(CardAgencyDistrict.class.getName(), back.getComponent().getClassName());
		// Going back hands the same parent data to the district screen under AGENCY_DATA.
		assertEquals(list.getStringExtra("parent"), back.getStringExtra(CardAgencyList.AGENCY_DATA));

		// Both an empty array and data that is not JSON give an empty list.
		for (String data : new String[] { "[]", "not json" }) {
			CardAgencyList none = Robolectric.buildActivity(CardAgencyList.class,
					new Intent(app, CardAgencyList.class).putExtra(CardAgencyList.AGENCY_DATA, data)).setup().get();
			assertEquals(0, ((ListView) none.findViewById(R.id.lv_card_agency)).getAdapter().getCount());
		}
		// A reply with no agencies closes the wait dialog.
		server.agencies.remove("Ha Noi");
		server.agencies.remove("Da Nang");
		// The cache is cleared again so a second request is sent; server.paths reaching 2 shows it
		// went out.
		CardAgencyMain.jsonObject = null;
		Robolectric.buildActivity(CardAgencyMain.class).setup();
		waitFor(() -> server.paths.size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
	}
}
