package net.renrelia.third;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

import net.renrelia.services.PushJson;
import net.renrelia.services.PushService;
import net.renrelia.services.SendLogService;
import net.renrelia.third.mcc.LoginInfo;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxMemoryDump;
import org.cocos2dx.lib.Cocos2dxStringSupport;
import org.cocos2dx.lib.Cocos2dxThread;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;

import stubs.engine.GameCalls;
import stubs.servers.BridgeServer;
import vn.ixvalia.core.McTestBase;

/**
 * Tests the background services and helpers against the bridge server. One test moves the system
 * clock to drive the push poller's timing. It checks log upload, which depends on which processes
 * are running and on the server's status code, and the JSON and error-log helpers. It also covers
 * the engine's memory reporter, text conversion and numbered threads. A fresh bridge server and
 * cleared game-call record are set up for each test.
 */
public class ServicesTest extends McTestBase {
	private BridgeServer bridge;

	@Before
	public void startBridge() throws Exception {
		bridge = new BridgeServer().start();
		GameCalls.clear();
	}

	@After
	public void stopBridge() {
		bridge.stop();
	}

	/**
	 * Returns today's date at the given hour, minute and second, keeping the current milliseconds.
	 */
	private static long today(int hour, int minute, int second) {
		Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, minute);
		time.set(Calendar.SECOND, second);
		return time.getTimeInMillis();
	}

	/**
	 * Builds one push message for 12:minute whose image lives on the local server under the key;
	 * the level is the notification id checked later, and "extra" is an unused field.
	 */
	private JSONObject pushMessage(String key, int minute, int level) throws Exception {
		return new JSONObject().put("key", key).put("title", key).put("pushContent", "Come back")
				.put("path", "http://127.0.0.1:18605/img/" + key + ".png").put("hour", 12).put("minute", minute)
				.put("level", level).put("extra", "ignored");
	}

	@Test
	public void pushServicePullsAtServerTimeAndNotifiesAtTheMessagesMinute() throws Exception {
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		for (String key : new String[] { "gift", "news", "later" }) {
			bridge.files.put("/img/" + key + ".png", png.toByteArray());
		}
		bridge.pushMessages.put(pushMessage("gift", 0, 5)).put(pushMessage("news", 0, 6)).put(pushMessage("later", 5, 7));
		// At 11:59:58 the poller must not request yet; the 500 ms sleep below confirms no request
		// arrives.
		SystemClock.setCurrentTimeMillis(today(11, 59, 58));
		// A second start command (a redelivered intent) does not start a second poller.
		Robolectric.buildService(PushService.class).create().startCommand(0, 1).startCommand(0, 2);
		Thread.sleep(500);
		assertTrue(bridge.pushRequests.isEmpty());

		SystemClock.setCurrentTimeMillis(today(12, 0, 0));
		waitFor(() -> !bridge.pushRequests.isEmpty());
		Thread.sleep(200);
		// Two start commands still give exactly one request at 12:00:00.
		assertEquals(1, bridge.pushRequests.size());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Messages for minute 0 are shown with their level as the notification id.
		waitFor(() -> shadowOf(notifications).getNotification(5) != null && shadowOf(notifications).getNotification(6) != null);
		// Woken at a message's own second (not a server time), the poller shows it once and sleeps on.
		SystemClock.setCurrentTimeMillis(today(12, 5, 0));
		waitFor(() -> shadowOf(notifications).getNotification(7) != null);
		Thread.sleep(300);
		SystemClock.setCurrentTimeMillis(today(12, 6, 0));
		// The later message's image was fetched only once, even after the clock moved on to 12:06.
		assertEquals(1, java.util.Collections.frequency(bridge.fileRequests, "/img/later.png"));
		Notification shown = shadowOf(notifications).getNotification(5);
		assertEquals("gift", shown.extras.getString(Notification.EXTRA_TITLE));
		// Each notification's content intent carries its message key.
		assertEquals("gift", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("key"));
		assertEquals("news", shadowOf(shadowOf(notifications).getNotification(6).contentIntent).getSavedIntent().getStringExtra("key"));
		assertFalse(bridge.pushRequests.get(0).isEmpty());
	}

	private File logFile(String text) throws Exception {
		// The log sits at rs_log.txt in external storage, and the service deletes it after a
		// successful upload.
		File log = new File(Environment.getExternalStorageDirectory(), "rs_log.txt");
		FileOutputStream out = new FileOutputStream(log);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return log;
	}

	/**
	 * Replaces the list of running processes the activity manager reports, with pids from 1000.
	 */
	private void processes(String... names) {
		ActivityManager.RunningAppProcessInfo[] infos = new ActivityManager.RunningAppProcessInfo[names.length];
		for (int i = 0; i < names.length; i++) {
			infos[i] = new ActivityManager.RunningAppProcessInfo(names[i], 1000 + i, null);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(infos));
	}

	@Test
	public void sendLogServiceUploadsOnceTheGameIsGoneAndTriesThreeTimes() throws Exception {
		File log = logFile("crash at level 3");
		// While the game's main process is listed, the service uploads nothing.
		processes("com.bf.ldmp", "com.bf.ldmp:push");
		Robolectric.buildService(SendLogService.class).create().startCommand(0, 1);
		Thread.sleep(500);
		assertTrue(bridge.logs.isEmpty());

		processes("com.bf.ldmp:push");
		// With status 500 the service tries exactly three times and keeps the file.
		bridge.uploadStatus = 500;
		Robolectric.buildService(SendLogService.class).create().startCommand(0, 1);
		waitFor(() -> bridge.logs.size() == 3);
		Thread.sleep(300);
		assertEquals(3, bridge.logs.size());
		assertTrue(log.exists());

		bridge.uploadStatus = 200;
		Robolectric.buildService(SendLogService.class).create().startCommand(0, 1);
		waitFor(() -> !log.exists());
		String sent = bridge.logs.get(3);
		// The upload is a header block with a device id line, followed by the log text.
		assertTrue(sent, sent.startsWith("\n[rsgame log]\nversion:0.6.7\nprovider:Version\nscript:LuaJIT\nUnid:"));
		assertTrue(sent.endsWith("\ncrash at level 3"));
	}

	@Test
	public void errorLogAndJsonHelpers() throws Exception {
		File errors = new File(Environment.getExternalStorageDirectory(), "rsgame/errorlog.txt");
		errors.delete();
		// Each call appends, so two writes join into one string.
		WriteLog.writeLog("first;");
		WriteLog.writeLog("second;");
		assertEquals("first;second;", new String(Files.readAllBytes(errors.toPath()), "UTF-8"));

		LoginInfo info = new LoginInfo();
		info.setTime(5);
		info.setToken("t");
		info.setUserName("u");
		// Serializes fields in the order time, token, userName.
		assertEquals("{\"time\":5,\"token\":\"t\",\"userName\":\"u\"}", RsJson.toJson(info));
		assertEquals("12", ((userInfo) RsJson.toObj("{\"zoneId\":\"12\",\"roleName\":\"Kai\"}", userInfo.class)).getZoneId());
		// Both helpers return null when the input is not valid JSON.
		assertNull(RsJson.toObj("not json", userInfo.class));
		assertEquals(RsJson.toJson(info), PushJson.toJson(info));
		assertEquals("u", ((LoginInfo) PushJson.toObj(PushJson.toJson(info), LoginInfo.class)).getUserName());
		assertNull(PushJson.toObj("[", LoginInfo.class));
	}

	@Test
	public void cocosHelpersReportMemoryConvertTextAndRunThreads() throws Exception {
		Cocos2dxActivity engine = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		// The dump thread reports memory to the game until setStop, then ends within the join
		// timeout.
		Cocos2dxMemoryDump dump = new Cocos2dxMemoryDump(engine);
		dump.start();
		waitFor(() -> !GameCalls.all().isEmpty());
		dump.setStop(true);
		dump.join(3000);
		assertFalse(dump.isAlive());
		assertTrue(GameCalls.all().get(0).startsWith("memory["));

		byte[] utf8 = "trò chơi".getBytes("UTF-8");
		// Mode 2 with 0 turns UTF-8 bytes into UTF-16LE; with 9 it returns null.
		assertArrayEquals("trò chơi".getBytes("UTF-16LE"), Cocos2dxStringSupport.convertCharCode(utf8, 2, 0));
		assertNull(Cocos2dxStringSupport.convertCharCode(utf8, 2, 9));

		GameCalls.clear();
		// The numbered thread calls the game off the main thread, and joining it a second time is
		// allowed.
		Cocos2dxThread.createThreadAndStart(7);
		Cocos2dxThread.joinThread(7);
		Cocos2dxThread.joinThread(7);
		assertTrue(GameCalls.all().get(0).startsWith("thread[7, "));
		assertFalse(GameCalls.all().get(0).contains("main"));
	}
}
