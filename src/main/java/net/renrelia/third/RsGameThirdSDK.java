/*
 * Static facade that picks one platform SDK adapter by number, creates it by reflection, and
 * forwards game requests to it. Callers must call setCurrentActivity before RsGameThirdSDKInit,
 * because Init passes those three stored fields to the adapter. Every later method dereferences
 * sdkPlat, so Init must also come first. Most forwarding methods post the adapter call to the UI
 * thread and return at once. onCreate, RsGameThirdSDKSaveInstanceState, onActivityResult and
 * RsGameThirdSDKGetUid call the adapter directly on the caller's thread. All state lives in static
 * fields, so one adapter serves the whole process.
 */
package net.renrelia.third;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tendcloud.tenddata.TDGAVirtualCurrency;

import lucdai.mobaygames.com.MainActivity;

public class RsGameThirdSDK {

	/**
	 * Login result codes. The order-VIP and pay groups below reuse the values 0 to 2, so read a
	 * code only against its own group.
	 */
	public static final int GAME_THIRD_SDK_LOGIN_SUCC = 0;
	public static final int GAME_THIRD_SDK_LOGIN_FIAL = 1;
	public static final int GAME_THIRD_SDK_LOGIN_NOINIT = 2;
	public static final int GAME_THIRD_SDK_LOGIN_UNDEF = 3;

	public static final int GAME_THIRD_SDK_ORDERVIP_SUCC = 0;
	public static final int GAME_THIRD_SDK_ORDERVIP_FAIL = 1;
	public static final int GAME_THIRD_SDK_ORDERVIP_NOINIT = 2;

	public static final int GAME_THIRD_SDK_PAY_SUCC = 0;
	public static final int GAME_THIRD_SDK_PAY_FAIL = 1;
	public static final int GAME_THIRD_SDK_PAY_CANCEL = 2;

	/**
	 * Null until setCurrentActivity runs. Every runOnUiThread call below goes through this field.
	 */
	public static Activity gameActivity = null;
	private static Context gameContext = null;

	/**
	 * Platform number chosen at init. RsGameThirdSDKPay reads it, and NotifyServerGetOrder reads
	 * it through RsGameGetThirdPlat.
	 */
	public static int gameThirdSdk = 0;
	public static int gameThirdSdkPlatType = 0;
	/**
	 * Passed unchanged as the order id to both the analytics charge call and the adapter's Pay. It
	 * starts empty, and this class never assigns it.
	 */
	public static String order = "";

	private static MainActivity rsg;

	public static void setCurrentActivity(Activity activity, Context context,
			MainActivity rsgame) {
		gameActivity = activity;
		gameContext = context;
		rsg = rsgame;
	}

	/**
	 * Records the platform number and type, builds the adapter, then initializes it. The adapter
	 * must extend RsGameThirdSDKBase and have an accessible no-argument constructor. Otherwise the
	 * cast fails, or newInstance throws one of the exceptions caught below.
	 */
	public static void RsGameThirdSDKInit(int thirdSdk, int thirdSdkPlatType) {
		gameThirdSdk = thirdSdk;

		gameThirdSdkPlatType = thirdSdkPlatType;

		try {
			// The class name is the GAME_THIRD_SDK_S prefix followed by the suffix that
			// RsGameThirdSDKGetPlatClass picks for the platform number.
			sdkPlat = (RsGameThirdSDKBase) Class.forName(RsGameThirdSDKConfig.GAME_THIRD_SDK_S + RsGameThirdSDKGetPlatClass(gameThirdSdk)).newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// Hands the adapter the activity, context and MainActivity saved by setCurrentActivity.
		sdkPlat.Init(gameActivity, gameContext, rsg);
	}

	public static void onCreate(Bundle savedInstanceState) {
		sdkPlat.onCreate(savedInstanceState);
	}

	public static void RsGameThirdSDKSaveInstanceState(Bundle savedInstanceState) {
		sdkPlat.saveInstanceState(savedInstanceState);
	}

	/**
	 * Set only by RsGameThirdSDKInit. Every forwarding method in this class uses it without a null
	 * check.
	 */
	private static RsGameThirdSDKBase sdkPlat;

	/**
	 * Maps a platform number to the class-name suffix defined in RsGameThirdSDKConfig. Each known
	 * number has its own case.
	 */
	private static String RsGameThirdSDKGetPlatClass(int thirdSdk) {

		// Returned for any number that matches no case, because the default branch leaves c
		// untouched.
		String c = "lj.RsGameThirdSDKLJ";

		switch (thirdSdk) {
			case RsGameThirdSDKConfig.GAME_THIRD_SDK_LJ:
				c = RsGameThirdSDKConfig.GAME_THIRD_SDK_LJ_S;
				break;
			case RsGameThirdSDKConfig.GAME_THIRD_SDK_MI:
				c = RsGameThirdSDKConfig.GAME_THIRD_SDK_MI_S;
				break;
			case RsGameThirdSDKConfig.GAME_THIRD_SDK_HW:
				c = RsGameThirdSDKConfig.GAME_THIRD_SDK_HW_S;
				break;
			case RsGameThirdSDKConfig.GAME_THIRD_SDK_ORIGIN:
				c = RsGameThirdSDKConfig.GAME_THIRD_SDK_ORIGIN_S;
				break;
			case RsGameThirdSDKConfig.GAME_THIRD_SDK_WDJ:
				c = RsGameThirdSDKConfig.GAME_THIRD_SDK_WDJ_S;
				break;
			case RsGameThirdSDKConfig.GAME_THIRD_SDK_UC:
				c = RsGameThirdSDKConfig.GAME_THIRD_SDK_UC_S;
				break;
			case RsGameThirdSDKConfig.GAME_THIRD_SDK_OPPO:
				c = RsGameThirdSDKConfig.GAME_THIRD_SDK_OPPO_S;
				break;
			case RsGameThirdSDKConfig.GAME_THIRD_SDK_MM:
				c = RsGameThirdSDKConfig.GAME_THIRD_SDK_MM_S;
				break;
			case RsGameThirdSDKConfig.GAME_THIRD_SDK_JY:
				c = RsGameThirdSDKConfig.GAME_THIRD_SDK_JY_S;
				break;
			case RsGameThirdSDKConfig.GAME_THIRD_SDK_BDDK:
				c = RsGameThirdSDKConfig.GAME_THIRD_SDK_BDDK_S;
				break;
			case RsGameThirdSDKConfig.GAME_THIRD_SDK_COOL:
				c = RsGameThirdSDKConfig.GAME_THIRD_SDK_COOL_S;
				break;
			case RsGameThirdSDKConfig.GAME_THIRD_SDK_DL:
				c = RsGameThirdSDKConfig.GAME_THIRD_SDK_DL_S;
				break;
			case RsGameThirdSDKConfig.GAME_THIRD_SDK_LENOVO:
				c = RsGameThirdSDKConfig.GAME_THIRD_SDK_LENOVO_S;
				break;
			case RsGameThirdSDKConfig.GAME_THIRD_SDK_OFFICAL:
				c = RsGameThirdSDKConfig.GAME_THIRD_SDK_OFFICAL_S;
				break;
			case RsGameThirdSDKConfig.GAME_THIRD_SDK_QH:
				c = RsGameThirdSDKConfig.GAME_THIRD_SDK_QH_S;
				break;
			case RsGameThirdSDKConfig.GAME_THIRD_SDK_LA:
				c = RsGameThirdSDKConfig.GAME_THIRD_SDK_LA_S;
				break;
			case RsGameThirdSDKConfig.GAME_THIRD_SDK_JINLI:
				c = RsGameThirdSDKConfig.GAME_THIRD_SDK_JINLI_S;
				break;
			case RsGameThirdSDKConfig.GAME_THIRD_SDK_BBG:
				c = RsGameThirdSDKConfig.GAME_THIRD_SDK_BBG_S;
				break;
			case RsGameThirdSDKConfig.GAME_THIRD_SDK_MZW:
				c = RsGameThirdSDKConfig.GAME_THIRD_SDK_MZW_S;
				break;
			case RsGameThirdSDKConfig.GAME_THIRD_SDK_YL:
				c = RsGameThirdSDKConfig.GAME_THIRD_SDK_YL_S;
				break;
			case RsGameThirdSDKConfig.GAME_THIRD_SDK_CMCC:
				c = RsGameThirdSDKConfig.GAME_THIRD_SDK_CMCC_S;
				break;
			case RsGameThirdSDKConfig.GAME_THIRD_SDK_KD:
				c = RsGameThirdSDKConfig.GAME_THIRD_SDK_KD_S;
				break;
			case RsGameThirdSDKConfig.GAME_THIRD_SDK_YIYOU:
				c = RsGameThirdSDKConfig.GAME_THIRD_SDK_YIYOU_S;
				break;
			case RsGameThirdSDKConfig.GAME_THIRD_SDK_MCC:
				c = RsGameThirdSDKConfig.GAME_THIRD_SDK_MCC_S;
				break;

			default:
				break;
		}
		return c;
	}

	public static int RsGameGetThirdPlat() {
		return gameThirdSdk;
	}

	public static int RsGameGetThirdPlatType() {
		return gameThirdSdkPlatType;
	}

	/**
	 * Posts the call and returns before Login has run, so its outcome has to arrive some other
	 * way.
	 */
	public static void RsGameThirdSDKLogin() {
		gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				sdkPlat.Login();
			}
		});
	}

	public static void RsGameThirdSDKLogout() {
		gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				sdkPlat.Logout();
			}
		});
	}

	public static void RsGameThirdSDKPause() {
		gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				sdkPlat.Pause();
			}
		});
	}

	public static void RsGameThirdSDKResume() {
		gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				sdkPlat.Resume();
			}
		});
	}

	public static void RsGameThirdSDKExitSDK() {
		gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				sdkPlat.ExitSDK();
			}
		});
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		sdkPlat.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on the caller's thread. The base adapter returns the static uid stored by
	 * RsGameThirdSDKUID.
	 */
	public static String RsGameThirdSDKGetUid() {
		return sdkPlat.GetUid();
	}

	public static void RsGameThirdSDKShowFloatButton(final float x, final float y) {
		gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				sdkPlat.ShowFloatButton(x, y);
			}
		});
	}

	public static void RsGameThirdSDKDestroyFloatButton() {
		gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				sdkPlat.DestroyFloatButton();
			}
		});
	}

	public static void RsGameThirdSDKSubmitExtendData(final String jData) {
		gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				sdkPlat.SubmitExtendData(jData);
			}
		});
	}

	public static void RsGameThirdSDKOnDestroy() {
		gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				sdkPlat.OnDestroy();
			}
		});
	}

	public static void RsGameThirdSDKSwitchLogin() {
		gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				sdkPlat.SwitchLogin();
			}
		});
	}

	/**
	 * Everything runs inside one UI-thread runnable. It shows and dismisses a dialog, logs the
	 * channel id on one platform, reports the charge to TalkingData, then calls the adapter's Pay
	 * with the shared order field.
	 */
	public static void RsGameThirdSDKPay(final int payId, final float money, final int serverId, final String roleId, final String roleName, final String roleGrade, final String info) {
		gameActivity.runOnUiThread(new Runnable() {
			public void run() {

				// An indeterminate progress dialog that cannot be cancelled. It is dismissed later
				// in this same runnable.
				ProgressDialog m_pDialog = ProgressDialog.show(gameActivity, "", "\u7487\u98ce\u74d1\u934a\ufffd..", true, false);
				// The channel id is read and logged only when the active platform is
				// GAME_THIRD_SDK_LJ. The base adapter returns 450.
				if (gameThirdSdk == RsGameThirdSDKConfig.GAME_THIRD_SDK_LJ)
				{
					int channelId = sdkPlat.getChannelId();
					Log.e("com.bf.ldmp.lj", "channelId:"+channelId);
				}
				m_pDialog.dismiss();

				// The order id is the shared order field, and payId becomes a string. The currency
				// is fixed as CNY, and the virtual-currency amount is money times 10, so 6.0
				// becomes 60.0.
				TDGAVirtualCurrency.onChargeRequest(order, payId + "", money, "CNY", money*10, "thirdSDK");
				sdkPlat.Pay(payId, money, serverId, roleId, roleName, roleGrade, info, order);
			}
		});
	}

	/**
	 * Writes the static uid in RsGameThirdSDKBase, so any adapter that does not override GetUid
	 * will return this value.
	 */
	public static void RsGameThirdSDKUID(String Uid) {
		RsGameThirdSDKBase.SetUid(Uid);
	}

	public static void RsGameThirdSDKorderVIP() {
		gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				sdkPlat.orderVIP();
			}
		});
	}

	/**
	 * Returns "forbid" only for the ops "get_auto_name" and "get_fst_recharge". Any other op,
	 * including null, returns an empty string.
	 */
	public static String RsGameDoThirdOp(String op) {
		String rtn = "";
		if (op != null && (op.equals("get_auto_name") || op.equals("get_fst_recharge"))) {
			rtn = "forbid";
			Log.e("RsGameDoThirdOp", "RsGameThirdOp" +op);
		}
		return rtn;
	}

}
