package com.google.ads.conversiontracking;

import java.util.ArrayList;
import java.util.List;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Stand-in for Google Ads' conversion tracking install receiver: records the referrer of each intent it is given. */
public class InstallReceiver extends BroadcastReceiver {
	public static final List<String> referrers = new ArrayList<String>();

	@Override
	public void onReceive(Context context, Intent intent) {
		referrers.add(intent.getStringExtra("referrer"));
	}
}
