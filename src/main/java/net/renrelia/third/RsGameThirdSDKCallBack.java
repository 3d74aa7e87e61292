/*
 * Declares static native methods that pass login, payment, VIP-order and user-switch results into
 * native code. Their bodies come from a native library.
 */
package net.renrelia.third;

public class RsGameThirdSDKCallBack {

	public native static void RsGameThirdSDKLoginCallBack(int loginCode, String uid, int channelId);

	public native static void RsGameThirdSDKPayCallBack(int payCode, String orderId, float payMoney, int chargeId, String payType);

	public native static void RsGameThirdSDKorderVIPCallBack(int orderVIPCode, String platOrderId, int platOrderStatus);

	public native static void RsGameThirdSDKSwitchUser();

}
