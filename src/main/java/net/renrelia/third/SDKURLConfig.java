package net.renrelia.third;

public class SDKURLConfig {
	/**
	 * The SDK bridge's endpoints, assigned at start from the settings (R.string.bridge_*).
	 */
	public static String PUSH_IP_ADDRESS;

    public static String GET_QH_TOKEN_PATH;

    public static String PAY_CALLBACK_URL;
    public static String GET_UID_PATH;
    public static String GET_ORDER_PATH;
    public static String LOG_UPLOAD_URL;

}
