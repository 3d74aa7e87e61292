/*
 * Tests the SDK's floating UI for a user stored as logged in. It covers InterfaceManager's form
 * launching and login check, the draggable dot overlay run by AssistiveTouchService and TouchView,
 * and the MainForm menu with news, forum and fan-page web views and sign-out. It also covers
 * notification views, the stored notification list, and the install-referrer receiver. The setup
 * stores a UserResponse under LOGIN and deletes onOff, referrer and first_run, so each test starts
 * from the same preferences. Outcomes are read from ComplexPreferences, the window manager's
 * attached views, and the activities and services the application records as started or stopped.
 */
package vn.ixvalia.core.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.conversiontracking.InstallReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import vn.ixvalia.core.InterfaceManager;
import vn.ixvalia.core.McTestBase;
import vn.ixvalia.core.R;
import vn.ixvalia.core.analytics.MCInstallReferrerReceiver;
import vn.ixvalia.core.dao.MCNotificationList;
import vn.ixvalia.core.dao.UserResponse;
import vn.ixvalia.core.service.AssistiveTouchService;
import vn.ixvalia.core.ui.TouchDotView;
import vn.ixvalia.core.ui.TouchView;
import vn.ixvalia.core.ui.notification.NotificationListView;
import vn.ixvalia.core.ui.notification.NotificationView;
import vn.ixvalia.core.util.ComplexPreferences;

public class FloatingTest extends McTestBase {
	/**
	 * Every change made through this is followed by commit before the code under test runs.
	 */
	private ComplexPreferences prefs;

	@Before
	public void signedIn() {
		prefs = ComplexPreferences.getComplexPreferences(app, null, 0);
		UserResponse user = new UserResponse();
		user.setUsername("dot@mail.test");
		user.setUserid("5");
		prefs.putObject("LOGIN", user);
		prefs.deleting("onOff");
		prefs.deleting("referrer");
		prefs.deleting("first_run");
		prefs.commit();
	}

	@Test
	public void interfaceManagerOpensFormsAndTellsWhoIsLoggedIn() {
		InterfaceManager manager = InterfaceManager.getInstance();
		manager.showLoginForm(app);
		assertEquals(Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		final List<Boolean> results = new ArrayList<Boolean>();
		// Four onOff values: off, on, not JSON, and a non-numeric switch. Only the first blocks
		// the payment form, which gives the leading false.
		for (String onOff : new String[] { "{\"1\":\"0\"}", "{\"1\":\"1\"}", "unreadable", "{\"1\":\"x\"}" }) {
			prefs.putObject("onOff", onOff);
			prefs.commit();
			manager.showPaymentForm(app, results::add);
		}
		prefs.deleting("onOff");
		prefs.commit();
		// With no onOff stored at all, the form is allowed as well.
		manager.showPaymentForm(app, results::add);
		// Five results: one for each onOff value above and one with none stored.
		assertEquals("[false, true, true, true, true]", results.toString());
		// The first started payment activity comes from the "1" value and carries type 1.
		Intent payment = shadowOf(app).getNextStartedActivity();
		assertEquals(CardRechargeMain.class.getName(), payment.getComponent().getClassName());
		assertEquals(1, payment.getIntExtra("type", 0));
		assertEquals(CardRechargeMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		manager.showMainFormIcon(app, 120, 40);
		// The coordinates reach the service as a single x;y string.
		assertEquals("120;40", shadowOf(app).getNextStartedService().getStringExtra("coordinates"));
		manager.hideMainFormIcon(app);
		assertEquals(AssistiveTouchService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		assertTrue(manager.isloggedIn(app));
		prefs.deleting("LOGIN");
		prefs.commit();
		// Removing LOGIN alone makes the check fail.
		assertFalse(manager.isloggedIn(app));
	}

	/**
	 * Raw coordinates are x,y, while the view-local ones are shifted back by 30 and 60, so the two
	 * differ as they would for a view placed on screen.
	 */
	private static MotionEvent touch(int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		event.setLocation(x - 30, y - 60);
		return event;
	}

	@Test
	public void floatingDotShowsMovesOpensTheMainPanelAndGoes() {
		ServiceController<AssistiveTouchService> service = Robolectric.buildService(AssistiveTouchService.class,
				new Intent(app, AssistiveTouchService.class).putExtra("coordinates", "30;60")).create().startCommand(0, 1);
		TouchView touch = TouchView.getInstance(app);
		assertEquals(TouchView.SHOWING_DOTVIEW, touch.getShowingView());
		assertEquals(30, touch.getTouchDotParams().x);
		WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
		TouchDotView dot = (TouchDotView) shown.get(shown.size() - 1);

		dot.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 35, 65));
		dot.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 135, 265));
		dot.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 135, 265));
		// Dragging by 100 across and 200 down moves the dot from 30,60 to 130,260.
		assertEquals(130, touch.getTouchDotParams().x);
		assertEquals(260, touch.getTouchDotParams().y);

		// A press and release with no movement counts as a tap. Idling the looper for a second
		// lets any delayed handling run and open MainForm.
		dot.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 135, 265));
		dot.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 135, 265));
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(MainForm.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		touch.reload();
		List<View> again = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
		// reload attaches a new dot view in place of the old one while still showing the dot.
		assertNotSame(dot, again.get(again.size() - 1));
		assertEquals(TouchView.SHOWING_DOTVIEW, touch.getShowingView());

		service.destroy();
		assertEquals(0, touch.getShowingView());
		// Destroying the service leaves nothing showing and one fewer attached view than after
		// creation.
		assertEquals(shown.size() - 1, ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().size());
	}

	/**
	 * Depth-first search that returns the first view of the type, starting with root itself, or
	 * null if there is none.
	 */
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void mainPanelShowsNewsForumFanPageAndSignsOut() throws Exception {
		server.addNews("3", "Update", "New heroes", "http://127.0.0.1:1/none.png", "<b>Heroes</b> arrive");
		server.links.put(new JSONObject().put("link", "forum.test/ldmp"));
		server.links.put(new JSONObject().put("link", "fans.test/ldmp"));
		FragmentActivity form = Robolectric.buildActivity(MainForm.class).setup().get();
		ListView menu = (ListView) form.findViewById(R.id.main_menu);
		ListView news = (ListView) form.findViewById(R.id.news_list);

		// Menu positions, as the assertions show: 0 payment, 1 news, 2 forum, 3 fan page, 4
		// sign-out.
		menu.performItemClick(null, 1, 1);
		waitFor(() -> news.getVisibility() == View.VISIBLE);
		View row = news.getAdapter().getView(0, null, news);
		assertEquals("Update", ((TextView) row.findViewById(R.id.deal_row_title)).getText().toString());
		news.performItemClick(row, 0, 0);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// The detail dialog shows the content with its HTML tags removed.
		assertEquals("Heroes arrive", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvmessagedialogtext))
				.getText().toString());

		menu.performItemClick(null, 2, 2);
		idle();
		WebView forum = find(form.findViewById(R.id.main_content), WebView.class);
		waitFor(() -> shadowOf(forum).getLastLoadedUrl() != null);
		assertEquals("http://forum.test/ldmp", shadowOf(forum).getLastLoadedUrl());
		menu.performItemClick(null, 3, 3);
		idle();
		WebView fans = find(form.findViewById(R.id.main_content), WebView.class);
		waitFor(() -> shadowOf(fans).getLastLoadedUrl() != null);
		assertEquals("https://fans.test/ldmp", shadowOf(fans).getLastLoadedUrl());
		// A link that names its scheme is loaded as it is.
		server.links.put(0, new JSONObject().put("link", "https://forum.test/ldmp"));
		server.links.put(1, new JSONObject().put("link", "http://fans.test/ldmp"));
		// Items 2 and 3 read links 0 and 1, hence item - 2.
		for (int item = 2; item <= 3; item++) {
			menu.performItemClick(null, item, item);
			idle();
			WebView page = find(form.findViewById(R.id.main_content), WebView.class);
			waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
			assertEquals(server.links.getJSONObject(item - 2).getString("link"), shadowOf(page).getLastLoadedUrl());
		}

		menu.performItemClick(null, 0, 0);
		assertEquals(CardRechargeMain.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		FragmentActivity other = Robolectric.buildActivity(MainForm.class).setup().get();
		((ListView) other.findViewById(R.id.main_menu)).performItemClick(null, 4, 4);
		// Sign-out finishes the form, clears LOGIN and stops the dot service.
		assertTrue(other.isFinishing());
		assertNull(prefs.getObject("LOGIN", UserResponse.class));
		assertEquals(AssistiveTouchService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/**
	 * Writes a JSON array directly under NOTIFICATION_LIST in complex_preferences and reads it
	 * back through ComplexPreferences to get the parsed list. Ids start at 70, content is Message
	 * i, and action is 1 at even positions and 2 at odd ones.
	 */
	private MCNotificationList storeNotifications(long... stamps) throws Exception {
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < stamps.length; i++) {
			json.append(i == 0 ? "" : ",").append(new JSONObject().put("id", 70 + i).put("game", "LDMP")
					.put("content", "Message " + i).put("action", i % 2 == 0 ? 1 : 2).put("link", "http://127.0.0.1/u")
					.put("timeStamp", stamps[i]));
		}
		app.getSharedPreferences("complex_preferences", 0).edit().putString("NOTIFICATION_LIST", json + "]").commit();
		return prefs.getObject("NOTIFICATION_LIST", MCNotificationList.class);
	}

	/**
	 * A 400-pixel drag to the right, with event times spanning 20 ms.
	 */
	private static void swipe(View view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 400, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + 400, y, 0));
	}

	@Test
	public void notificationViewOpensTheGameOrTheLinkAndSwipesAway() throws Exception {
		MCNotificationList list = storeNotifications(System.currentTimeMillis(), System.currentTimeMillis());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications 70 and 71 share ids with the two stored entries.
		notifications.notify(70, new Notification());
		notifications.notify(71, new Notification());

		NotificationView launch = new NotificationView(app, list.get(0));
		assertEquals("LDMP", ((TextView) launch.findViewById(R.id.tv_title)).getText().toString());
		// Tapping the action-1 entry launches the game's MainActivity and cancels only its own
		// notification, leaving one.
		launch.findViewById(R.id.rl_main).performClick();
		Intent game = shadowOf(app).getNextStartedActivity();
		assertEquals("lucdai.mobaygames.com.MainActivity", game.getComponent().getClassName());
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());

		NotificationView update = new NotificationView(app, list.get(1));
		update.findViewById(R.id.rl_main).performClick();
		// The action-2 entry opens its link instead.
		assertEquals("http://127.0.0.1/u", shadowOf(app).getNextStartedActivity().getDataString());
		// Posted again so that the swipe's cancel can be seen.
		notifications.notify(71, new Notification());
		swipe(update.findViewById(R.id.rl_main), 10, 10);
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
		// The swipe removes the notification without starting anything.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void notificationListLabelsTimesAndSwipesOrClearsThem() throws Exception {
		Calendar earlier = Calendar.getInstance();
		earlier.add(Calendar.YEAR, -1);
		earlier.set(2020, Calendar.MARCH, 7, 9, 5);
		long now = System.currentTimeMillis();
		NotificationListView view = new NotificationListView(app, storeNotifications(now, earlier.getTimeInMillis()));
		ListView rows = (ListView) view.findViewById(R.id.lv_notication);
		// Measuring and laying out the list makes it create its child rows.
		rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 480, 800);
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		// An entry from today shows hour:minute without zero padding.
		assertEquals(today.get(Calendar.HOUR_OF_DAY) + ":" + today.get(Calendar.MINUTE),
				((TextView) rows.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
		// An older entry shows day/month/year before the time, also unpadded: 7 March 2020 at 9:05
		// becomes 7/3/2020 9:5.
		assertEquals("7/3/2020 9:5", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_time)).getText().toString());

		// Swiping the first row removes it from the stored list, leaving Message 1.
		swipe(rows, 20, rows.getChildAt(0).getTop() + 5);
		MCNotificationList left = prefs.getObject("NOTIFICATION_LIST", MCNotificationList.class);
		assertEquals(1, left.size());
		assertEquals("Message 1", left.get(0).getContent());

		view.findViewById(R.id.iv_clear).performClick();
		// Clearing deletes the stored list rather than storing an empty one.
		assertNull(prefs.getObject("NOTIFICATION_LIST", MCNotificationList.class));

		// Swiping the header away closes the whole floating panel.
		WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		NotificationListView panel = new NotificationListView(app, storeNotifications(now));
		// The panel is attached so that its removal by the header swipe can be checked.
		windows.addView(panel, new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY));
		swipe(panel.findViewById(R.id.rl_header), 20, 5);
		assertFalse(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().contains(panel));
	}

	@Test
	public void installReferrerIsKeptOnceAndForwarded() {
		// Both receivers keep referrers in static lists that outlive a test, so they are emptied
		// first.
		CampaignTrackingReceiver.referrers.clear();
		InstallReceiver.referrers.clear();
		MCInstallReferrerReceiver receiver = new MCInstallReferrerReceiver();
		// channel=fbads is stored as fbads and forwarded to both receivers as utm_source=fbads,
		// with the rest of the string kept.
		receiver.onReceive(app, new Intent().putExtra("referrer", "channel=fbads&utm_medium=cpc"));
		assertEquals("fbads", prefs.getObject("referrer", String.class));
		assertEquals("[utm_source=fbads&utm_medium=cpc]", CampaignTrackingReceiver.referrers.toString());
		assertEquals("[utm_source=fbads&utm_medium=cpc]", InstallReceiver.referrers.toString());

		// A later referrer neither replaces the stored one nor is forwarded again.
		receiver.onReceive(app, new Intent().putExtra("referrer", "utm_source=other"));
		assertEquals("fbads", prefs.getObject("referrer", String.class));
		assertEquals(1, InstallReceiver.referrers.size());

		prefs.deleting("referrer");
		prefs.commit();
		// Once the stored value is cleared, a utm_source referrer is kept under its own value.
		receiver.onReceive(app, new Intent().putExtra("referrer", "utm_source=google"));
		assertEquals("google", prefs.getObject("referrer", String.class));
		prefs.deleting("referrer");
		prefs.putObject("first_run", "1");
		prefs.commit();
		receiver.onReceive(app, new Intent().putExtra("referrer", "utm_source=late"));
		// With first_run set, a new referrer is not stored.
		assertNull(prefs.getObject("referrer", String.class));
	}
}
