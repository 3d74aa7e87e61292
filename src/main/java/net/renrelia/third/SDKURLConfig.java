package net.renrelia.third;

public class SDKURLConfig {
	/**
	 * Endpoints are fixed at compile time; two of them point at a private LAN address.
	 */
	public static final String PUSH_IP_ADDRESS = "http://update.game-platform.example:8080/push/pushget";

    public static final String GET_QH_TOKEN_PATH = "http://login.game-platform.example/sdkserver/slltkgt";

    public static final String PAY_CALLBACK_URL = "http://login.game-operator.example/sdkserver/yhpaylsn590";
    public static final String GET_UID_PATH = "http://192.168.1.123/sdkserver/yhgetplatid";
    public static final String GET_ORDER_PATH = "http://192.168.1.123/sdkserver/odcrat";

}
