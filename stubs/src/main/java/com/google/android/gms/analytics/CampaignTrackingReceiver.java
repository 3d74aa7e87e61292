package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Stand-in for Google Analytics' campaign (install referrer) receiver: records the referrer of each intent it is given. */
public class CampaignTrackingReceiver extends BroadcastReceiver {
	public static final List<String> referrers = new ArrayList<String>();

	@Override
	public void onReceive(Context context, Intent intent) {
		referrers.add(intent.getStringExtra("referrer"));
	}
}
