/*
 * Handles the install-referrer broadcast once per install. It parses the referrer query, picks the
 * source from "channel" or else "utm_source", and stores it in ComplexPreferences under
 * "referrer". It then hands the possibly rewritten intent to the two Google tracking receivers.
 * Later broadcasts, or those arriving once "first_run" is already stored, only log.
 */
package vn.ixvalia.core.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.ads.conversiontracking.InstallReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.util.HashMap;
import java.util.Map;

import vn.ixvalia.core.util.ComplexPreferences;

public class MCInstallReferrerReceiver extends BroadcastReceiver {

	/**
	 * "channel" wins over "utm_source" when it is present and non-empty; both are raw query keys
	 * as returned by getQueryMap.
	 */
	final String SOURE_PRIORITY_HIGH = "channel";
	final String SOURE_PRIORITY_LOW = "utm_source";
	
	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i("MCInstallReferrer", "campaign 0 ");
		
		ComplexPreferences mComplexPreferences = ComplexPreferences.getComplexPreferences(context, null, Context.MODE_PRIVATE);
			
		if (intent.hasExtra("referrer")) {
			
			// check is new install
			if (mComplexPreferences.getObject("referrer", String.class) == null && mComplexPreferences.getObject("first_run", String.class) == null) {
				
				Log.i("MCInstallReferrer", "campaign  new: " );
				
				String referrerString = intent
						.getStringExtra("referrer");
				
				Map<String, String> campaignParams = getQueryMap(referrerString);
				
				String channelValue = campaignParams.get(SOURE_PRIORITY_HIGH);
				
				String utmSourceValue = "";				
				
				// Example: "channel=fb&utm_medium=cpc" gives channelValue "fb", the intent's
				// referrer becomes "utm_source=fb&utm_medium=cpc", and "fb" is stored.
				if (channelValue !=null && !channelValue.isEmpty()) {
					// "channel" takes priority: rewrite it as utm_source for the tracking receivers
					referrerString = referrerString.replace(SOURE_PRIORITY_HIGH + "=", SOURE_PRIORITY_LOW + "=");
					
					//replace in intent
					intent.putExtra("referrer", referrerString);
					
					Log.i("MCInstallReferrer", "change query 1:" + intent.getStringExtra("referrer"));
					
					utmSourceValue = channelValue;
				}
				else
				{
					// Here the stored value is utm_source's value, which is null if the key is
					// absent, or "" if it had no "=".
					utmSourceValue = campaignParams.get(SOURE_PRIORITY_LOW);	
				}
				
				// Once "referrer" is stored, the new-install check fails on later broadcasts, so
				// the forwarding below runs only once.
				mComplexPreferences.putObject("referrer", utmSourceValue);	
				mComplexPreferences.commit();	
			
				Log.i("MCInstallReferrer", "campaign  new success: " );
				
				// Runs after the intent is changed, so both receivers see the rewritten referrer.
				new CampaignTrackingReceiver().onReceive(context, intent);			
				new InstallReceiver().onReceive(context, intent);
			
			}		

			Log.i("MCInstallReferrer", "campaign  old: " + mComplexPreferences.getObject("referrer", String.class));
			
			Log.i("MCInstallReferrer", "campaign la: " + intent.getStringExtra("referrer"));

			Log.i("MCInstallReferrer", "campaign ngon: " );

		}
	
		Log.i("MCInstallReferrer", "cmnr query la:" + intent.getStringExtra("referrer"));
		
	}

	

	/**
	 * Splits on "&" and then "=", keeping only the text between the first and second "=". No URL
	 * decoding is done, and a later duplicate key overwrites an earlier one. Example:
	 * "a=1&b&a=2=3" gives {a:"2", b:""}.
	 */
	public static Map<String, String> getQueryMap(String query) {
		String[] params = query.split("&");

		Map<String, String> map = new HashMap<String, String>();
		for (String param : params) {
			String[] parts = param.split("=");
			String name = parts[0];

			String value = parts.length > 1 ? parts[1] : "";

			map.put(name, value);
		}

		return map;
	}
}
