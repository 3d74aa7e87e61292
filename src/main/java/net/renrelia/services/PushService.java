/*
 * Runs a background poller that fetches a list of scheduled push messages from a server and posts
 * each as a system notification when the clock reaches its hour and minute. One thread loops
 * forever: pushTimeStill sets the sleep and whether to query the server now, checkServer replaces
 * msgArr, and due messages go to NotifyMSg. Each notification is built on its own thread after the
 * message image is downloaded, then removed from msgArr, which the poller and those threads share.
 */
package net.renrelia.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import lucdai.mobaygames.com.MainActivity;

import net.renrelia.CollectData.Unid;
import net.renrelia.third.SDKURLConfig;
import net.renrelia.third.RsJson;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class PushService extends Service {
	private Context context;
	private final String TAG = "PushService";
	private PushMsgArr msgArr = null;
	/**
	 * Set just before a server poll so the loop sleeps only one second afterwards.
	 */
	private boolean isReqed = false;
	/**
	 * Written by pushTimeStill and read by the loop: true only when the current second is a server
	 * update time.
	 */
	private boolean isReqTime = false;
	/**
	 * Stops repeated start commands from launching a second poller thread; nothing resets it.
	 */
	private boolean isPulling = false;

	public PushService() {
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate()");
		context = this.getApplicationContext();
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!isPulling) {
			isPulling = true;
			Thread t = new Thread(new PullNotify());
			t.start();
		}
		super.onStartCommand(intent, flags, startId);
		return Service.START_REDELIVER_INTENT;
	}

	class PullNotify implements Runnable {
		public void run() {
			while (true) {
				long sleepTime = pushTimeStill() * 1000;
				Time curTime = new Time();
				curTime.setToNow();
				System.out.println("PullNotify sleepTime = " + sleepTime);
				ConnectivityManager connManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = connManager.getActiveNetworkInfo();
				// With no available network the poll is skipped, and once that second has passed
				// the wait runs to the next update time.
				if (isReqTime && (netInfo != null) && netInfo.isAvailable()) {
					isReqed = true;
					checkServer();
				}
				if (msgArr != null && msgArr.getPushmsg().size() >= 0) {
					for (PushMes pushMes : msgArr.getPushmsg()) {
						// Matching is to the minute, so a message set for 09:30 is due on any pass
						// during 09:30; setImage removes it once posted.
						if (pushMes.getHour() == curTime.hour
								&& pushMes.getMinute() == curTime.minute) {
							NotifyMSg(pushMes);
						}
					}
				}
				if (isReqed) {
					isReqed = false;
					// After a poll the clock still sits on the update second; a one-second sleep
					// moves past it so the next pushTimeStill gives a non-zero wait.
					sleepTime = 1 * 1000;
				}
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * 返回时间到下一个经过的服务器数据更新时间的秒数
		 */
		private long CheckServerTime() {
			// Update times are 12:00:00, 18:00:00 and 19:30:00; after the last one the wait runs
			// to the next noon, e.g. at 20:00:00 (72000 s) it is 129600 - 72000 = 57600 s. Exactly
			// at a boundary no branch matches and 0 is returned.
			Time t = new Time();
			t.setToNow();
			long cur = t.hour * 60 * 60 + t.minute * 60 + t.second;
			long time_12 = 12 * 60 * 60;
			long time_18 = 18 * 60 * 60;
			long time_test = 19 * 60 * 60 + 30 * 60;
			if (cur < time_12)
				return time_12 - cur;
			else if (time_12 < cur && cur < time_18)
				return time_18 - cur;
			else if (time_18 < cur && cur < time_test)
				return time_test - cur;
			else if (time_test < cur)
				return 36 * 60 * 60 - cur;
			return 0;
		}

		/**
		 * Returns the shorter of the wait to the next server update and the wait to the earliest
		 * message later today, in seconds; minSec starts at midnight, so with no later message
		 * that wait runs to the end of the day. For example at 10:00:00 with a message at 11:30,
		 * 5400 s beats the 7200 s to noon.
		 */
		private long pushTimeStill() {
			long serverTime = CheckServerTime();
			if (serverTime == 0)
				isReqTime = true;
			else {
				isReqTime = false;
			}
			long l;
			if (msgArr != null) {
				int minSec = 24 * 60 * 60;
				Time t = new Time();
				t.setToNow();
				long cur = t.hour * 60 * 60 + t.minute * 60 + t.second;
				for (int i = 0; i < msgArr.getPushmsg().size(); i++) {
					PushMes pushmsg = msgArr.getPushmsg().get(i);
					int tmpSec = pushmsg.getHour() * 60 * 60 + pushmsg.getMinute()
							* 60;
					if (minSec > tmpSec && cur < tmpSec)
						minSec = tmpSec;

				}
				l = minSec - cur;
				if (l < serverTime)
					return l;
				else {
					return serverTime;
				}
			} else {
				l = serverTime;
			}
			return l;
		}

		private void NotifyMSg(PushMes pushMes) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = null;
					try {
						InputStream image = getImageStream(pushMes.getPath());
						bitmap = BitmapFactory.decodeStream(image);
						image.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// A failed fetch or decode is only logged; the notification is still posted
					// with whatever bitmap was obtained, possibly null.
					setImage(pushMes, bitmap);
				}

			}).start();
		}

		/**
		 * 通过传递过来的图片url获得图片资源的InputStream
		 * 
		 * @param path
		 *            :图片的url
		 * @return :图片资源的InputStream
		 * @throws Exception
		 */
		public InputStream getImageStream(String path) throws Exception {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Five-second connect limit; any status other than 200 gives null instead of a stream.
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			conn.connect();
			if (conn.getResponseCode() == 200) {
				return conn.getInputStream();
			} else
				return null;
		}

		private void setImage(PushMes pushMes, Bitmap bitmap) {
			Intent m_Intent = new Intent(context, MainActivity.class);
			m_Intent.putExtra("key", pushMes.getKey());
			// The message level serves as both request code and notification id, and
			// FLAG_UPDATE_CURRENT makes a later message with the same level replace the earlier
			// one's extras and notification.
			PendingIntent m_PendingIntent = PendingIntent.getActivity(context,
					pushMes.getLevel(), m_Intent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			//实例化Notification
			Notification m_Notification = new Notification();

			// 设置属性值
			m_Notification.defaults |= Notification.DEFAULT_SOUND;
			// 后面的参数为在通知列表里显示的内容
			Notification.Builder m_Builder = new Notification.Builder(context)
					.setContentTitle(pushMes.getTitle()).setContentText(pushMes.getPushContent())
					.setContentIntent(m_PendingIntent).setSmallIcon(android.R.drawable.stat_notify_chat)
					.setDefaults(m_Notification.defaults);
			m_Notification = m_Builder.build();
			m_Notification.contentView = m_Builder.createContentView();
			// The builder's layout is inflated only to find an ImageView id, which then receives
			// the bitmap on the notification's remote views.
			View contentView = LayoutInflater.from(
					context.getApplicationContext()).inflate(
					m_Notification.contentView.getLayoutId(), null);
			ImageView imageView = getImageView(contentView);
			m_Notification.contentView.setImageViewBitmap(
					imageView.getId(), bitmap);
			// 显示通知
			nm.notify(pushMes.getLevel(), m_Notification);
			// The copy-on-write list lets the poller keep iterating while this thread removes the
			// posted message.
			msgArr.getPushmsg().remove(pushMes);
		}

		/**
		 * Returns the view itself if it is an ImageView, else walks the children in order: the
		 * first ImageView child wins, and the first child ViewGroup ends the search with its own
		 * result, possibly null.
		 */
		protected ImageView getImageView(View view) {
			ImageView imageView = null;
			if (view instanceof ImageView)
				imageView = (ImageView) view;
			else if (view instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) view;
				for (int i = 0; i < viewGroup.getChildCount(); ++i) {
					View child = viewGroup.getChildAt(i);
					if (child instanceof ImageView) {
						imageView = (ImageView) child;
						break;
					}
					// 第一个子ViewGroup的查找结果即为最终结果
					if (child instanceof ViewGroup) {
						imageView = getImageView(child);
						break;
					}
				}
			}
			return imageView;
		}

		private void checkServer() {
			String msgStr = checkServerMSG();
			System.out.println("checkServer  msgStr = " + msgStr);
			// The parsed list wholly replaces msgArr, including any messages not yet posted.
			if (msgStr != null)
				msgArr = (PushMsgArr) RsJson.toObj(msgStr, PushMsgArr.class);
		}

		/**
		 * Posts the device id from Unid as the Uid form field and returns the response body with
		 * line breaks removed; a non-200 status or an I/O error gives the empty string.
		 */
		private String checkServerMSG() {
			Unid.init(PushService.this.context);
			String result = "";
			String url = SDKURLConfig.PUSH_IP_ADDRESS;
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("Uid", Unid.getUnid(0)));
			// 设置httpPost请求参数
			try {
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
						postParameters);
				httpPost.setEntity(formEntity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			BufferedReader in = null;
			try {
				HttpResponse response;
				response = httpClient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == 200) {
					in = new BufferedReader(new InputStreamReader(response
							.getEntity().getContent()));
					StringBuffer sb = new StringBuffer("");
					String line = "";
					while ((line = in.readLine()) != null) {
						sb.append(line);
					}
					in.close();
					result = sb.toString();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		}
	}
}
