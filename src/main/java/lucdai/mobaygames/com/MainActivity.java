package lucdai.mobaygames.com;

import org.cocos2dx.lib.Cocos2dxActivity;

import android.content.Context;
import android.os.Bundle;

import vn.ixvalia.core.R;
import vn.ixvalia.core.config.SdkConfig;

/**
 * The game's launcher activity: assigns the settings, then starts the platform SDK.
 */
public class MainActivity extends Cocos2dxActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		applySettings(this);
		super.onCreate(savedInstanceState);
	}

	/** Assigns SdkConfig from the settings resource; runs before anything loads WebServiceConfig. */
	public static void applySettings(Context context) {
		SdkConfig.SERVER_URL = context.getString(R.string.sdk_server_url);
		SdkConfig.GAME = context.getString(R.string.sdk_game);
		SdkConfig.CONTENT_PROVIDER = context.getString(R.string.sdk_content_provider);
		SdkConfig.CONFIG_CONTENT_PROVIDER = context.getString(R.string.sdk_config_content_provider);
		SdkConfig.PARTNER_EMAIL = context.getString(R.string.sdk_partner_email);
		SdkConfig.PRIVATE_KEY = context.getString(R.string.sdk_private_key);
		SdkConfig.CHANNEL_CODE = context.getString(R.string.sdk_channel_code);
	}
}
