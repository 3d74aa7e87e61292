/*
 * Shows one MCNotification as a banner with its game name, its content and the current time, and
 * acts on it when tapped or swiped. The notification must be set before init runs, since init
 * reads it at once; the three-argument constructor assigns it first. A tap picks an Intent from
 * the notification's action code, cancels the matching system notification by its id, removes this
 * view from the WindowManager, and then starts the Intent if one was built. A swipe on the same
 * container cancels and removes without starting anything.
 */
package vn.ixvalia.core.ui.notification;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.sql.Timestamp;
import java.util.Calendar;

import vn.ixvalia.core.R;
import vn.ixvalia.core.dao.MCNotification;
import vn.ixvalia.core.swipedismiss.SwipeDismissTouchListener;
import vn.ixvalia.core.util.ScreenHelper;

public class NotificationView extends RelativeLayout {

	Context context = null;
	TextView tvTitle;
	TextView tvContent;
	TextView tvTime;
	ImageView ivClear;

	public static final int ACTION_NO = 0;
	public static final int ACTION_LAUNCH = 1;
	public static final int ACTION_UPDATE = 2;

	MCNotification mNotification;
	RelativeLayout rlMain;
	ImageView ivIcon;

	GestureDetector gestureDetector;

	public NotificationView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public NotificationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public NotificationView(Context context, MCNotification mNotification) {
		super(context);
		this.mNotification = mNotification;
		this.context = context;

		init();
	}

	private void init() {
		inflate(this.context, R.layout.notify_view, this);

		rlMain = (RelativeLayout) findViewById(R.id.rl_main);

		tvContent = (TextView) findViewById(R.id.tv_content);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvContent.setText(mNotification.getContent());
		Log.i("", "game s content la: " + mNotification.getContent());
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(mNotification.getGame());
		Log.i("", "game s view la: " + mNotification.getGame());
		// The time shown is the moment the banner is built, not a time carried by the
		// notification.
		String time = getTime();
		tvTime.setText(time);
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rlMain.getLayoutParams();
		// Landscape moves the banner right by half the screen width and 100 pixels down; portrait
		// keeps the margins from the layout file.
		if(ScreenHelper.orientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
			lp.setMargins(ScreenHelper.getScreenWidth(context)/2, 100, 0, 0);
		}
		rlMain.setLayoutParams(lp);

		final RelativeLayout rlNotify = (RelativeLayout) findViewById(R.id.rl_notify);

		rlMain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentMain = null;
				int action = mNotification.getAction();
				// ACTION_NO, or any code without a case, leaves intentMain null, so the tap only
				// cancels and closes.
				switch (action) {
				case ACTION_LAUNCH:
					intentMain = new Intent();
					// The target package and activity class come from string resources rather than
					// from the notification.
					intentMain
							.setComponent(new ComponentName(
									getResources().getString(R.string.package_name),
									getResources().getString(R.string.main_class)));
					// FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a
					// context that is not an Activity.
					intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					break;
				case ACTION_UPDATE:
					// The notification's link is opened with ACTION_VIEW, so whichever app handles
					// that URI responds.
					intentMain = new Intent(Intent.ACTION_VIEW, Uri.parse(mNotification.getLink()));
					intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					break;
				}
				
				Log.i("", "cmnr action:" + action + "#" + getResources().getString(R.string.main_class));
				
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// Cancelling by mNotification's id clears the matching entry posted through
				// NotificationManager, if one is showing.
				notificationManager.cancel(mNotification.getId());
				removeView();
				// The view is removed before the activity starts; with no Intent, nothing is
				// launched.
				if (intentMain != null) {
					context.startActivity(intentMain);
				}
			}
		});

		rlMain.setOnTouchListener(new SwipeDismissTouchListener(rlMain,
				null, new SwipeDismissTouchListener.DismissCallbacks() {
					@Override
					public void onDismiss(View view, Object token) {
						Log.i("", "test onDismiss");
						NotificationManager notificationManager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.cancel(mNotification.getId());
						removeView();
					}

					@Override
					public boolean canDismiss(Object token) {
						return true;
					}

				}) {

		});

	}

	/**
	 * Formats the current moment as zero-padded day/month/year, two spaces, then hour:minute.
	 * Calendar.MONTH counts from 0, hence the +1. For day 5, month index 2 and 9:07, the result is
	 * "05/03/" plus the year, two spaces and "09:07".
	 */
	private String getTime() {
		Timestamp currentStamp = new Timestamp(System.currentTimeMillis());
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(currentStamp);
		int year = cal2.get(Calendar.YEAR);
		String month = Integer.toString(cal2.get(Calendar.MONTH) + 1);
		String day = Integer.toString(cal2.get(Calendar.DAY_OF_MONTH));
		String hour = Integer.toString(cal2.get(Calendar.HOUR_OF_DAY));
		String minute = Integer.toString(cal2.get(Calendar.MINUTE));
		if (month.length() == 1) {
			month = "0" + month;
		}
		if (day.length() == 1) {
			day = "0" + day;
		}
		if (hour.length() == 1) {
			hour = "0" + hour;
		}
		if (minute.length() == 1) {
			minute = "0" + minute;
		}
		String time = hour + ":" + minute;
		time = day + "/" + month + "/" + year + "  " + time;
		
		return time;
	}

	public void removeView() {
		Log.i("", "cmnr remove: 1");
		final WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Removing a view that is not attached throws, and the exception is swallowed, so a tap or
		// swipe after removal does nothing more.
		try {
			windowManager.removeView(this);
		} catch (Exception e) {
		}
	}

	/**
	 * Renders a millisecond stamp as "hour:minute" when it falls on today's date, and as
	 * "day/month/year" otherwise, with no zero padding. Day of year is compared only after the
	 * years match, since day 40 of two different years would otherwise count as the same day.
	 */
	private String stampToTime(long stamp) {
		Timestamp mStamp = new Timestamp(stamp);
		Timestamp currentStamp = new Timestamp(System.currentTimeMillis());
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(mStamp);
		cal2.setTime(currentStamp);
		int year1 = cal1.get(Calendar.YEAR);
		int month1 = cal1.get(Calendar.MONTH) + 1;
		int day1 = cal1.get(Calendar.DAY_OF_MONTH);
		int hour1 = cal1.get(Calendar.HOUR_OF_DAY);
		int minute1 = cal1.get(Calendar.MINUTE);

		boolean sameDay = false;
		boolean sameYear = false;
		if (year1 == cal2.get(Calendar.YEAR)) {
			sameYear = true;
			if (cal1.get(Calendar.DAY_OF_YEAR) == cal2
					.get(Calendar.DAY_OF_YEAR)) {
				sameDay = true;
			}
		}
		Log.i("", "year la:1###1###6###6###" + cal1.get(Calendar.DAY_OF_YEAR)
				+ "###" + cal2.get(Calendar.DAY_OF_YEAR));

		String time = hour1 + ":" + minute1;
		if (!sameDay) {
			time = day1 + "/" + month1 + "/" + year1;
			Log.i("", "not same year:" + time);
		}

		return time;
	}

}
