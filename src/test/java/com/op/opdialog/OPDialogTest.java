/*
 * Tests the dialog classes under Robolectric. An admin queues alert and progress dialogs, and they
 * appear only when the dialog-hosting activity is built from the intent the admin launched; button
 * clicks, cancel and dismiss then empty that queue. A progress dialog is also built directly to
 * check its bar, percentage, icon and orientation lock. A download dialog is run against a local
 * HTTP server that streams a file in 1 KB chunks. Callbacks append to the shared events list in
 * call order, and the tests assert on that order.
 */
package com.op.opdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.op.ophttp.OPHttpDownLoadInterface;
import com.op.oplang.OPService;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class OPDialogTest {
	/**
	 * Callbacks append short names here, so a test can compare toString() with an exact order such
	 * as "[connect, success]".
	 */
	private final List<String> events = new ArrayList<String>();
	/**
	 * Set by startServer. A test that stops the server itself nulls this field so tearDown does
	 * not stop it a second time.
	 */
	private HttpServer server;

	@Before
	public void setUp() {
		// The dialog activity's state is static and outlives a test; the first test shows that
		// after this call no activity exists, so each test starts from that state.
		OPShowActivityDialog.opDismissActivity();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * Polls up to 500 times at 20 ms, about ten seconds in all, idling the main looper each round
	 * so work posted from background threads runs; the final assert fails the test on timeout.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Each test instance builds a fresh host activity, and its shadow records the intent the admin
	 * starts.
	 */
	private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Takes the intent the admin launched, checks that it targets OPShowActivityDialog, builds
	 * that activity from it and idles so the queued dialog is shown.
	 */
	private OPShowActivityDialog startDialogActivity() {
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(OPShowActivityDialog.class.getName(), started.getComponent().getClassName());
		OPShowActivityDialog activity = Robolectric.buildActivity(OPShowActivityDialog.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static Button button(OPShowDefinedDialog dialog, int index) {
		// Child 3 of the base layout is the button row. The tests show that index 1 holds the
		// first button and index 0 the second: with no second text index 0 is GONE, and clicking
		// index 0 fires the second listener.
		LinearLayout row = (LinearLayout) dialog.baseLayout.getChildAt(3);
		return (Button) row.getChildAt(index);
	}

	@Test
	public void alertDialogIsQueuedUntilTheActivityStartsAndAButtonClosesIt() {
		OPShowActivityDialogAdmin admin = new OPShowActivityDialogAdmin(game);
		// Only the first button gets text and a listener; the null second text leaves the index-0
		// button hidden.
		admin.opShowAlertDialog("Title", "Call <phone>123</phone> or see <web>http://a.b/c</web>", "OK",
				v -> events.add("ok"), null, null);
		// Before the activity starts, none exists yet the queue already holds the alert.
		assertFalse(OPShowActivityDialogAdmin.opActivityExists());
		assertFalse(OPShowActivityDialogAdmin.opActivityIsEmpty());
		// The field read below still holds the dialog titled "Title", so this second request does
		// not replace the pending one.
		admin.opShowAlertDialog("Again", "ignored", "OK", null, null, null);

		startDialogActivity();
		assertTrue(OPShowActivityDialogAdmin.opActivityExists());
		OPShowDefinedAlertDialog alert = (OPShowDefinedAlertDialog) getField(admin);
		assertTrue(alert.dialog.isShowing());
		assertEquals("Title", alert.titleLayout.getText().toString());
		Spanned text = (Spanned) alert.textLayout.getText();
		// The tags are stripped from the text: the phone part becomes a "tel:123" link and the web
		// part a link to its own address.
		assertEquals("Call 123 or see http://a.b/c", text.toString());
		URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
		assertEquals("tel:123", links[0].getURL());
		assertEquals("http://a.b/c", links[1].getURL());
		assertEquals(View.GONE, button(alert, 0).getVisibility());
		assertEquals("OK", button(alert, 1).getText().toString());

		button(alert, 1).performClick();
		assertEquals(1, events.size());
		assertFalse(alert.dialog.isShowing());
		// One click ran the listener once, closed the dialog and emptied the queue, yet the
		// activity stays until it is dismissed.
		assertTrue(OPShowActivityDialogAdmin.opActivityIsEmpty());

		OPShowActivityDialogAdmin.opDismissActivity();
		assertFalse(OPShowActivityDialogAdmin.opActivityExists());
	}

	@Test
	public void dialogsShowAtOnceOnARunningActivityAndProgressDotsMove() throws Exception {
		// Creating the service sets its static context; destroying it below is checked to clear
		// that context back to null.
		ServiceController<OPService> service = Robolectric.buildService(OPService.class).create();
		OPShowActivityDialogAdmin first = new OPShowActivityDialogAdmin(RuntimeEnvironment.getApplication());
		first.opShowAlertDialog("One", "first", "Yes", null, "No", v -> events.add("no"));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The admin was built from the application context rather than an activity, so the launch
		// intent carries FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Robolectric.buildActivity(OPShowActivityDialog.class, started).setup();
		shadowOf(Looper.getMainLooper()).idle();
		service.destroy();
		assertNull(OPService.opGetServiceContext());

		OPShowActivityDialogAdmin progress = new OPShowActivityDialogAdmin(RuntimeEnvironment.getApplication());
		// The dialog activity is already running, so this dialog shows after an idle with no new
		// start.
		progress.opShowProgressDialog("Wait", "Loading");
		shadowOf(Looper.getMainLooper()).idle();
		final OPShowDefinedProgressDialog pd = (OPShowDefinedProgressDialog) getField(progress);
		assertTrue(pd.dialog.isShowing());
		// Two dots after the message show that the text keeps updating while the dialog is open.
		waitFor(() -> pd.textLayout.getText().toString().startsWith("Loading.."));
		// Dismissing the progress dialog leaves the first alert queued, which is why the queue is
		// not empty until the click below.
		progress.opDismiss();
		assertFalse(pd.dialog.isShowing());

		OPShowDefinedAlertDialog alert = (OPShowDefinedAlertDialog) getField(first);
		button(alert, 0).performClick();
		assertEquals("[no]", events.toString());
		assertTrue(OPShowActivityDialogAdmin.opActivityIsEmpty());
	}

	@Test
	public void activityWithNothingQueuedClosesAndRecreationReplaysTheQueue() {
		// An activity started with nothing queued finishes itself during setup.
		ActivityController<OPShowActivityDialog> empty = Robolectric.buildActivity(OPShowActivityDialog.class)
				.setup();
		assertTrue(empty.get().isFinishing());
		empty.destroy();

		OPShowActivityDialogAdmin admin = new OPShowActivityDialogAdmin(game);
		admin.opShowProgressDialog("Wait", null);
		ActivityController<OPShowActivityDialog> controller = Robolectric.buildActivity(OPShowActivityDialog.class,
				shadowOf(game).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// recreate replaces the activity instance; the dialog showing afterwards shows that the
		// new instance replays the queue.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((OPShowDefinedDialog) getField(admin)).dialog.isShowing());
		admin.opDismiss();
		assertTrue(OPShowActivityDialogAdmin.opActivityIsEmpty());
	}

	@Test
	public void definedProgressDialogWithBarIconCancelAndOrientation() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OPShowDefinedProgressDialog pd = new OPShowDefinedProgressDialog(activity);
		// Bar style with max 200 and progress 50 gives 50 * 100 / 200 = 25, shown as "25%".
		pd.opSetProgressStyle(true);
		pd.opSetMax(200);
		pd.opSetProgress(50);
		pd.opSetProgressTip("1/4");
		File icon = new File(activity.getFilesDir(), "icon.png");
		// Copies an image from res/drawable under the directory opFileGetLocalDirPath returns, so
		// the icon is a real decodable file.
		Files.copy(new File(com.op.oplang.OPFile.opFileGetLocalDirPath(), "res/drawable/op_dialog_title.9.png")
				.toPath(), icon.toPath());
		pd.opSetIcon(icon.getPath());
		// The asserts below still find an icon after this call with a missing file.
		pd.opSetIcon(new File(activity.getFilesDir(), "missing.png").getPath());
		pd.opSetTilte("Title");
		pd.opSetCancelable(true);
		pd.opCancelListenling(d -> events.add("cancel"));
		pd.opShow();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(pd.iconMode);
		assertNotNull(pd.titleLayout.getCompoundDrawables()[0]);
		// In the bar style the body holds the percentage text at child 1 and the tip at child 2.
		TextView percent = (TextView) pd.bodyLayout.getChildAt(1);
		TextView tip = (TextView) pd.bodyLayout.getChildAt(2);
		assertEquals("25%", percent.getText().toString());
		assertEquals("1/4", tip.getText().toString());
		// Showing locks the host to portrait; the cancel below puts it back to unspecified.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

		// cancel, not opDismiss, is what reaches the cancel listener.
		pd.dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[cancel]", events.toString());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
		pd.opDismiss();
	}

	/**
	 * Reads the admin's private "dialog" field by reflection and turns any reflection failure into
	 * a test failure.
	 */
	private static Object getField(OPShowActivityDialogAdmin admin) {
		try {
			java.lang.reflect.Field f = OPShowActivityDialogAdmin.class.getDeclaredField("dialog");
			f.setAccessible(true);
			return f.get(admin);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private String startServer(final byte[] content, final int pauseEveryChunkMs) throws Exception {
		// Port 0 lets the system pick a free port on the loopback address; the real port is read
		// back below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only /file.bin has a handler. Requests to other paths find no context, which gives the
		// download its failure case.
		server.createContext("/file.bin", exchange -> {
			exchange.sendResponseHeaders(200, content.length);
			OutputStream out = exchange.getResponseBody();
			try {
				// Writes 1024-byte chunks with a flush and a pause after each. 64 KB at 50 ms is
				// 64 chunks, about 3.2 seconds, long enough to cancel halfway.
				for (int i = 0; i < content.length; i += 1024) {
					out.write(content, i, Math.min(1024, content.length - i));
					out.flush();
					Thread.sleep(pauseEveryChunkMs);
				}
			} catch (Exception ignored) {
			}
			// Write errors, such as the client closing early after a cancel, are ignored so the
			// exchange is still closed.
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * Builds a download dialog on a fresh activity and records connect, success, fail and cancel;
	 * start and progress callbacks record nothing so the expected sequences stay short.
	 */
	private OPShowDownLoadDialog download(String url, File target) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OPShowDownLoadDialog dialog = new OPShowDownLoadDialog(activity, url, target.getPath());
		dialog.opSetOnCancelListener(d -> events.add("cancel"));
		dialog.opSetInterfaceListener(new OPHttpDownLoadInterface() {
			public void opHttpDownStart() {
			}

			public void opHttpDownLoadConnect(URLConnection connect) {
				events.add("connect");
			}

			public void opHttpDownLoadWork(long downloadVal) {
			}

			public void opHttpDownloadSuccess() {
				events.add("success");
			}

			public void opHttpDownLoadFail() {
				events.add("fail");
			}
		});
		dialog.opShowDialog();
		return dialog;
	}

	@Test
	public void downloadDialogFetchesTheFileWithProgress() throws Exception {
		// The cast keeps the low byte of i, so the content repeats 0..255 and a chunk written out
		// of place fails the byte comparison.
		byte[] content = new byte[300 * 1024];
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) i;
		}
		File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "d/file.bin");
		OPShowDownLoadDialog dialog = download(startServer(content, 0) + "/file.bin", target);
		waitFor(() -> events.contains("success"));
		assertTrue(dialog.opGetDownloadResult());
		assertEquals("[connect, success]", events.toString());
		// opGetFilesize is static and reports the full length as a double: 300 * 1024 = 307200.
		assertEquals(300 * 1024.0, OPShowDownLoadDialog.opGetFilesize(), 0);
		assertTrue(java.util.Arrays.equals(content, Files.readAllBytes(target.toPath())));
	}

	@Test
	public void downloadFailsOnAMissingFileOrARefusedConnection() throws Exception {
		File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing.bin");
		String base = startServer(new byte[10], 0);
		// /nothing has no handler, so the request fails and the result stays false.
		OPShowDownLoadDialog dialog = download(base + "/nothing", target);
		waitFor(() -> events.contains("fail"));
		assertFalse(dialog.opGetDownloadResult());
		// With the server stopped, the second download hits a port that refuses connections and
		// must also report fail.
		server.stop(0);
		server = null;
		events.clear();
		download(base + "/file.bin", target);
		waitFor(() -> events.contains("fail"));
	}

	@Test
	public void cancellingStopsTheDownloadWithNoLaterSuccess() throws Exception {
		File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "slow.bin");
		OPShowDownLoadDialog dialog = download(startServer(new byte[64 * 1024], 50) + "/file.bin", target);
		waitFor(() -> events.contains("connect"));
		// Cancels the inner progress dialog by reflection, as a user dismissing it would.
		java.lang.reflect.Field f = OPShowDownLoadDialog.class.getDeclaredField("progressDialog");
		f.setAccessible(true);
		((OPShowDefinedProgressDialog) f.get(dialog)).dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// 3.5 seconds is longer than the roughly 3.2 seconds the server needs to send everything,
		// so a late success would have had time to appear.
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[connect, cancel]", events.toString());
		assertFalse(dialog.opGetDownloadResult());
	}
}
