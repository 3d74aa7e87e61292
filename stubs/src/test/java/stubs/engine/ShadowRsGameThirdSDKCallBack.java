package stubs.engine;

import net.renrelia.third.RsGameThirdSDKCallBack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native side of RsGameThirdSDKCallBack: records each result the game gets.
 */
@Implements(value = RsGameThirdSDKCallBack.class, isInAndroidSdk = false)
public class ShadowRsGameThirdSDKCallBack {
	@Implementation
	protected static void RsGameThirdSDKLoginCallBack(int loginCode, String uid, int channelId) {
		GameCalls.record("login", loginCode, uid, channelId);
	}

	@Implementation
	protected static void RsGameThirdSDKPayCallBack(int payCode, String orderId, float payMoney, int chargeId,
			String payType) {
		GameCalls.record("pay", payCode, orderId, payMoney, chargeId, payType);
	}

	@Implementation
	protected static void RsGameThirdSDKorderVIPCallBack(int orderVIPCode, String platOrderId, int platOrderStatus) {
		GameCalls.record("orderVIP", orderVIPCode, platOrderId, platOrderStatus);
	}

	@Implementation
	protected static void RsGameThirdSDKSwitchUser() {
		GameCalls.record("switchUser");
	}
}
