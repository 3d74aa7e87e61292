package vn.ixvalia.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import vn.ixvalia.core.ui.TouchView;

/**
 * Shows the floating dot through TouchView at the "x;y" of the "coordinates" extra (0;0 without
 * one) and removes it when stopped.
 */
public class AssistiveTouchService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int x = 0;
		int y = 0;
		// Without an intent or the extra, the dot goes to 0;0.
		String coordinates = intent == null ? null : intent.getStringExtra("coordinates");
		if (coordinates != null) {
			// Expects two integers, "120;340" giving x=120 and y=340. Anything else throws here.
			String[] xy = coordinates.split(";");
			x = Integer.parseInt(xy[0]);
			y = Integer.parseInt(xy[1]);
		}
		TouchView.getInstance(this).showView(x, y);
		// If the process is killed, the service is not recreated, so the dot does not come back by
		// itself.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		TouchView.getInstance(this).removeView();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
