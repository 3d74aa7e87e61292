package net.renrelia.CollectData;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * A stable id of this device: its Android id, or an id made once and kept when it has none.
 */
public class Unid {
	private static String unid;

	public static synchronized void init(Context context) {
		// Set once per process. Later calls keep the first id.
		if (unid != null) {
			return;
		}
		unid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Without an Android id, a random id is made once and kept in private preferences. It
		// lasts across restarts but not across a data wipe.
		if (unid == null) {
			SharedPreferences prefs = context.getSharedPreferences("unid", Context.MODE_PRIVATE);
			unid = prefs.getString("unid", null);
			if (unid == null) {
				unid = UUID.randomUUID().toString();
				prefs.edit().putString("unid", unid).commit();
			}
		}
	}

	/** The id, whatever the kind of report asking (0 push, 1 crash log). */
	public static synchronized String getUnid(int type) {
		return unid;
	}
}
