/*
 * Waits until the game process is gone, then uploads a log file from the top of external storage
 * to a log server and deletes it once the server answers 200. Each start command launches a new
 * KilledAndSendRunnable: it checks the process list once a minute, prefixes the log with a header
 * carrying the device id, and retries the POST up to MAX_TIMES before giving up.
 */
package net.renrelia.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.renrelia.CollectData.Unid;
import net.renrelia.third.SDKURLConfig;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

public class SendLogService extends Service {

	/**
	 * Static, so the attempt count is shared by every runnable and service instance in the
	 * process; it is reset to 0 only when the limit is reached.
	 */
	private static int times = 0;
	private static int MAX_TIMES = 3;
	private boolean ReadyToSend = false;
	private boolean OkToSend = false;
	/**
	 * Once true, threads started later in this service instance skip the upload loop.
	 */
	private boolean DeleteOk = false;

	private final String TAG = "SendLogService";
	private final String GAME_PROCESS = "com.bf.ldmp";
	private final String IS_OK_DELETE = "isoktodeletelogfile";
	private final String LOG_FILE = "rs_log.txt";
	private final long SLEEP_TIME = 1000 * 60;

	@Override
	public void onCreate() {
		Log.i(TAG, "oncreate()");
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	// 在开启这个服务时,判断游戏进程是否被关闭
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onstartcommand");
		Thread t1 = new Thread(new KilledAndSendRunnable());
		t1.start();
		super.onStartCommand(intent, flags, startId);
		return Service.START_REDELIVER_INTENT;
	}

	private class KilledAndSendRunnable implements Runnable {
		String errInfo = "";

		@Override
		public void run() {
			while (true) {
				// Polls every SLEEP_TIME (one minute) until iskilled reports no game process.
				if (!iskilled()) {
					try {
						Thread.sleep(SLEEP_TIME);
						Log.i(TAG, "killrunnable is running");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					break;
				}
			}
			// Checked again after the wait; if the game has come back in the meantime, nothing is
			// sent.
			ReadyToSend = iskilled();
			Log.i(TAG,"readytosend:" +ReadyToSend);
			String path = isExist();
			// isExist returns the empty string when no log file is found.
			OkToSend = !"".equals(path);
			Log.i(TAG,"OkToSend:" +OkToSend);
			if (!ReadyToSend || !OkToSend) {
				return;
			}
			errInfo = errInfo
					+ "\n[rsgame log]"
					+ "\n"
					+ "version:"
					+ "0.6.7"
					+ "\n"
					+ "provider:"
					+ "Version"
					+ "\n"
					+ "script:"
					+ "LuaJIT"
					+ "\n"
					+ "Unid:";
			Unid.init(getApplicationContext());
			errInfo = errInfo + Unid.getUnid(1) + "\n";
			File logFile = null;
			// The header is kept apart so each retry rebuilds errInfo from the header plus a fresh
			// read instead of appending to the last attempt.
			String header = errInfo;
			while (!DeleteOk) {
				// With MAX_TIMES at 3, attempts run with times 1, 2 and 3; the fourth pass gives
				// up, resets the count and marks the job done without deleting the file.
				if (times >= MAX_TIMES) {
					times = 0;
					DeleteOk = true;
					return;
				}
				times++;
				try {
					Log.d(TAG, "LogFilePath:" + path);
					logFile = new File(path);
					FileInputStream fin = new FileInputStream(logFile);
					// available() is taken as the file size, and a single read fills the buffer.
					int length = fin.available();
					byte[] buffer = new byte[length];
					fin.read(buffer);
					String res = EncodingUtils.getString(buffer, "UTF-8");
					fin.close();
					errInfo = header + res;
					Log.i(TAG, errInfo);
				} catch (IOException e) {
					Log.e(TAG, e.getMessage() + e.getCause());
					e.printStackTrace();
				}

				String url = SDKURLConfig.LOG_UPLOAD_URL;
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("errInfo", errInfo));
				// 设置httpPost请求参数
				try {
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
							postParameters);
					httpPost.setEntity(formEntity);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.i(TAG, "  Delete 0");
				try {
					HttpResponse response = httpClient.execute(httpPost);
					// Only a 200 response deletes the file and ends the loop; other statuses and
					// exceptions lead straight to the next attempt with no delay.
					if (response.getStatusLine().getStatusCode() == 200) {
						Log.i(TAG, "  Delete 1");
						logFile.delete();
						DeleteOk = true;
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.i(TAG, "  Delete 2");
			}
			Log.i(TAG, "DeleteOk");
		}

		private String isExist() {
			// Searches only the direct children of the external storage root, by exact name,
			// returning the first match's absolute path.
			String path = "";
			String rootPath = Environment.getExternalStorageDirectory()
					.toString();
			File mfile = new File(rootPath);
			File[] files = mfile.listFiles();
			if (files == null) {
				return path;
			}
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				Log.i(TAG, " SD = " + file.getName());
				if (file.getName().equals(LOG_FILE)) {
					path = file.getAbsolutePath();
					break;
				}
			}
			return path;
		}

		private boolean iskilled() {
			// Reports killed unless some process name contains GAME_PROCESS without ':push', so a
			// process running only the push part still counts as killed.
			boolean rec = true;
			ActivityManager am = (ActivityManager) getApplicationContext()
					.getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> procInfos = am
					.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
				if (procInfo.processName.contains(GAME_PROCESS)) {
					if (!procInfo.processName.contains(":push")) {
						rec = false;
						Log.e("runningrpocess", "procInfo:"
								+ procInfo.toString() + "\nprocessName:"
								+ procInfo.processName);
						break;
					}
				}
			}
			return rec;
		}
	}
}
