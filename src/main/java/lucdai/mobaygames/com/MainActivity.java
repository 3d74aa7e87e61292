/*
 * Connects the game activity to the platform SDK. Before the engine's own onCreate, it copies
 * string resources into static SDK settings, then registers the activity and initialises the SDK.
 * Each lifecycle callback is passed to the SDK after the engine has handled it, except onDestroy,
 * where the SDK is told before the engine tears down.
 */
package lucdai.mobaygames.com;

import net.renrelia.third.RsGameThirdSDK;
import net.renrelia.third.RsGameThirdSDKConfig;
import net.renrelia.third.RsGameThirdSDKUMeng;
import net.renrelia.third.SDKURLConfig;

import org.cocos2dx.lib.Cocos2dxActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import vn.ixvalia.core.R;
import vn.ixvalia.core.config.SdkConfig;

/**
 * The game's launcher activity: assigns the settings, starts the platform SDK (MC, id 590) and
 * hands it the activity's lifecycle.
 */
public class MainActivity extends Cocos2dxActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Settings are assigned before super.onCreate, so anything the engine or SDK reads during
		// creation already sees the resource values.
		applySettings(this);
		super.onCreate(savedInstanceState);
		RsGameThirdSDK.setCurrentActivity(this, this, this);
		RsGameThirdSDKUMeng.setCurrentActivity(this);
		// Initialisation comes after setCurrentActivity, so the SDK has its activity when it
		// starts; the saved state is handed over only after that.
		RsGameThirdSDK.RsGameThirdSDKInit(RsGameThirdSDKConfig.GAME_THIRD_SDK_MCC, 0);
		RsGameThirdSDK.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		RsGameThirdSDK.RsGameThirdSDKResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		RsGameThirdSDK.RsGameThirdSDKPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		RsGameThirdSDK.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		RsGameThirdSDK.RsGameThirdSDKOnDestroy();
		super.onDestroy();
	}

	/** Assigns SdkConfig and SDKURLConfig from the settings; runs before anything loads WebServiceConfig. */
	public static void applySettings(Context context) {
		// Each call overwrites every field with the context's string resources, and no value is
		// checked for being empty.
		SdkConfig.SERVER_URL = context.getString(R.string.sdk_server_url);
		SdkConfig.GAME = context.getString(R.string.sdk_game);
		SdkConfig.CONTENT_PROVIDER = context.getString(R.string.sdk_content_provider);
		SdkConfig.CONFIG_CONTENT_PROVIDER = context.getString(R.string.sdk_config_content_provider);
		SdkConfig.PARTNER_EMAIL = context.getString(R.string.sdk_partner_email);
		SdkConfig.PRIVATE_KEY = context.getString(R.string.sdk_private_key);
		SdkConfig.CHANNEL_CODE = context.getString(R.string.sdk_channel_code);
		SDKURLConfig.GET_ORDER_PATH = context.getString(R.string.bridge_order_url);
		SDKURLConfig.PAY_CALLBACK_URL = context.getString(R.string.bridge_pay_callback_url);
		SDKURLConfig.GET_UID_PATH = context.getString(R.string.bridge_uid_url);
		SDKURLConfig.PUSH_IP_ADDRESS = context.getString(R.string.bridge_push_url);
		SDKURLConfig.LOG_UPLOAD_URL = context.getString(R.string.bridge_log_upload_url);
	}
}
