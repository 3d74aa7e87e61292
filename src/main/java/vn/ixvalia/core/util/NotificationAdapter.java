/*
 * Binds MCNotification items to rows that show their content and a compact time for their stamp,
 * relative to the current date. Rows reuse their views through a holder stored in the row's tag.
 * The time text is built fresh on each bind by stampToTime.
 */
package vn.ixvalia.core.util;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

import vn.ixvalia.core.R;
import vn.ixvalia.core.dao.MCNotification;

public class NotificationAdapter extends ArrayAdapter<MCNotification> {

	Context context;
	int layoutId;
	ArrayList<MCNotification> list;

	public NotificationAdapter(Context context, int layoutId,
							   ArrayList<MCNotification> list) {
		super(context, layoutId, list);
		this.context = context;
		this.layoutId = layoutId;
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		Log.i("", "cmnr getview notify");
		// The inflater comes from the system service because only a plain Context, not an
		// Activity, is held.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Log.i("", "cmnr getview notify 1");
		// Only newly inflated rows get a holder; recycled rows already carry one.
		if (convertView == null) {
			vi = inflater.inflate(layoutId, null);

			NotificationHolder holder = new NotificationHolder();
			holder.tvContent = (TextView) vi.findViewById(R.id.tv_content);
			holder.llItem = (LinearLayout) vi.findViewById(R.id.ll_item);
			holder.tvTime = (TextView) vi.findViewById(R.id.tv_time);

			vi.setTag(holder);
		}

		NotificationHolder holder = (NotificationHolder) vi.getTag();

		holder.tvContent.setText(list.get(position).getContent());
		// getTimeStamp is passed to java.sql.Timestamp, so it is read as milliseconds since the
		// epoch.
		String time = stampToTime(list.get(position).getTimeStamp());
		holder.tvTime.setText(time);

		return vi;
	}

	/**
	 * Chooses among three forms: "hour:minute" for today, "day/month hour:minute" for another day
	 * in the current year, and the full date with the year before the time otherwise. No zero
	 * padding is applied, so 9:05 on day 3 of month 7 of this year shows as "3/7 9:5".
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
		// Day of year is compared only when the years match, so day 40 of two different years does
		// not count as the same day.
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
			if (sameYear) {
				time = day1 + "/" + month1 + " " + time;
				Log.i("", "same year:" + time);
			} else {
				time = day1 + "/" + month1 + "/" + year1 + " " + time;
				Log.i("", "not same year:" + time);
			}
		}

		return time;
	}

	private class NotificationHolder {
		TextView tvContent;
		TextView tvTime;
		LinearLayout llItem;
	}

}
