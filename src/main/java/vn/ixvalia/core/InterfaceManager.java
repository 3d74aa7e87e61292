/*
 * A lazily created singleton that the host app calls to open the login and recharge screens, start
 * or stop the floating icon service, and read or write the stored server id. init must run before
 * the server-id and order methods, because they use the preferences object it stores. The other
 * methods take a Context on each call.
 */
package vn.ixvalia.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import vn.ixvalia.core.dao.ServerId;
import vn.ixvalia.core.dao.UserResponse;
import vn.ixvalia.core.service.AssistiveTouchService;
import vn.ixvalia.core.ui.main.CardRechargeMain;
import vn.ixvalia.core.ui.main.Login;
import vn.ixvalia.core.util.ComplexPreferences;

public class InterfaceManager {
	
	private static InterfaceManager instance = null;
	private final String TAG = InterfaceManager.class.getName();

	/**
	 * The instance is created on the first call and reused afterwards.
	 */
	public static InterfaceManager getInstance() {
		if (instance == null) {
			instance = new InterfaceManager();
		}
		return instance;
	}
	/**
	 * Set only by init. setServerId, getServerId, clearServerId and receiveOrder dereference it,
	 * so they fail if init has not run.
	 */
	private ComplexPreferences mComplexPreferences;

	/** Keeps the app's preferences for the server-id methods; the MC platform calls it when it starts. */
	public void init(Context context) {
		mComplexPreferences = ComplexPreferences.getComplexPreferences(context, null, Context.MODE_PRIVATE);
	}

	/**
	 * Opens the recharge screen when key "1" of the stored "onOff" JSON parses to 1, and reports
	 * true to the listener. If that text is missing, not valid JSON, or lacks a numeric "1", the
	 * screen is opened anyway.
	 */
	public void showPaymentForm(Context context, final OnResultListener onResultListener) {
		Log.d("", "cmnr show payment 0");
		try {
			
			ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(
					context,
					null, Context.MODE_PRIVATE);
			JSONObject mJSONObject = new JSONObject(complexPreferences.getObject("onOff",String.class));
			Log.d("", "cmnr show payment sucess 2 : -  "+mJSONObject.getString("1"));
			// For example, a stored {"1":"1"} opens the screen and reports true, while {"1":"0"}
			// reports false and opens nothing.
			if (Integer.parseInt(mJSONObject.getString("1")) == 1) {
				makePaymentIntent(context);
				onResultListener.onResult(true);
			} else {
				onResultListener.onResult(false);
			}
			
		} catch (JSONException | NullPointerException | NumberFormatException e) {
			Log.i(TAG, "JSONException");
			Log.d("", "cmnr show payment sucess 3");
			makePaymentIntent(context);
			onResultListener.onResult(true);
		}
	}
	private void makePaymentIntent(Context context){
		Intent intentCardRecharge = new Intent(context, CardRechargeMain.class);
		// NEW_TASK is needed because the Context passed in may not be an Activity.
		intentCardRecharge.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentCardRecharge.putExtra("type", 1);
		context.startActivity(intentCardRecharge);
	}

	public interface OnResultListener {
		public void onResult(Boolean result);
	}

	public void showLoginForm(Context context) {
		Intent intent = new Intent(context, Login.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void showMainFormIcon(Context context, int x, int y) {
		Intent serviceIntent = new Intent(context, AssistiveTouchService.class);
		// The coordinates travel as one string "x;y"; for example, 10 and 20 become "10;20".
		serviceIntent.putExtra("coordinates",  x + ";" + y);
		context.startService(serviceIntent);
	}

	public void setServerId(String serverId) {
		ServerId mServerId = new ServerId(serverId);
		if (mServerId != null) {
			mServerId.setServerId(serverId);
			// The old entry is deleted and committed before the new one is put and committed. The
			// value is then read back from preferences only to log it.
			mComplexPreferences.deleting("SERVER_ID");
			mComplexPreferences.commit();
			mComplexPreferences.putObject("SERVER_ID", mServerId);
			mComplexPreferences.commit();
			mServerId = mComplexPreferences.getObject("SERVER_ID", ServerId.class);
			Log.i("", "serverid test set cmnr la: " + mServerId.getServerId());
		} else {
			Log.i("", "serverid test fail cmnr la: " + mServerId);
		}
	}

	public String getServerId() {
		String mSerId = null;
		// Returns null when nothing is stored under SERVER_ID.
		ServerId mServerId = mComplexPreferences.getObject("SERVER_ID", ServerId.class);
		if (mServerId != null) {
			mSerId = mServerId.getServerId();
		}
		return mSerId;
	}

	public void clearServerId() {
		mComplexPreferences.deleting("SERVER_ID");
		mComplexPreferences.commit();
	}

	public void receiveOrder() {
		// Drops the whole stored order queue in one delete.
		mComplexPreferences.deleting("CREDIT_CARD_ORDER_QUEUE");
		mComplexPreferences.commit();
	}

	public void hideMainFormIcon(Context context) {
		Intent serviceIntent = new Intent(context, AssistiveTouchService.class);
		context.stopService(serviceIntent);

	}

	public boolean isloggedIn(Context context) {
		ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(
					context,
				null, Context.MODE_APPEND);
		UserResponse mUserResponse = complexPreferences.getObject("LOGIN", UserResponse.class);
		// Logged in means there is a stored LOGIN object whose user id is not null.
		if (mUserResponse != null && mUserResponse.getUserid() != null) {
			return true;
		} else {
			return false;
		}
	}

}
