/*
 * Gathers action identifier strings as public constants, each a separate value under the shared
 * "com.mcsdk" prefix, with no behaviour of its own.
 */
package vn.ixvalia.core.utility;

public class MCAction {
    /**
     * These are compile-time constants, so Java inlines the values into the classes that use them;
     * changing a value requires recompiling those classes too.
     */
    public static final String RESPONSE_SUCCESS_ACTION = "com.mcsdk.response";
    public static final String LOGIN_SUCCESS_ACTION = "com.mcsdk.login";
    public static final String CARD_TYPE_SUCCESS_ACTION = "com.mcsdk.cardtype";
    public static final String NEW_LIST_SUCCESS_ACTION = "com.mcsdk.newslist";
    public static final String NEW_DETAIL_SUCCESS_ACTION = "com.mcsdk.newsdetaile";
    public static final String EXTERNAL_LINK_SUCCESS_ACTION = "com.mcsdk.externallink";
    public static final String ON_OFF_SERVICE_SUCCESS_ACTION = "com.mcsdk.onoffservice";
    public static final String CHANGE_PASS_SUCCESS_ACTION = "com.mcsdk.changepass";
    public static final String REGISTER_MCPAY_ACTION = "com.mcsdk.register";
    public static final String CREDIT_CARD_MCPAY_ACTION = "com.mcsdk.credit.card";
    public static final String RECHARGE_SCRATCH_CARD_ACTION = "com.mcsdk.recharge.from.scratch.card";
    public static final String RECHARGE_MCPAY_ACTION = "com.mcsdk.recharge.from.mcpay";
}
