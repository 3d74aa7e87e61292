/*
 * Central table of REST paths, with getters that join each path onto DOMAIN to form request URLs.
 * It also holds JSON key, header and parameter names, and a builder for a Basic auth header.
 * DOMAIN and the path fields are mutable statics that each getter reads when called, so
 * reassigning one changes later results. Joining is plain string concatenation with no separator
 * handling, and every path begins with "/". DOMAIN should therefore not end with "/", or the URL
 * gets a double slash.
 */
package vn.ixvalia.core.config;

import android.util.Base64;

public class WebServiceConfig {

	/**
	 * Chuoi dai hieu luc cua 1 ket noi mang
	 */
	public static int NETWORK_TIME_OUT = 60 * 1000;

	public static String DOMAIN_PRODUCTION = "";
	
	/**
	 * Copies SdkConfig.SERVER_URL once, when this class is first initialized. SERVER_URL must be
	 * set before any use of WebServiceConfig, and later changes to it are not seen unless DOMAIN
	 * itself is reassigned. If it is unset, DOMAIN is null and every built URL starts with the
	 * text "null".
	 */
	public static String DOMAIN = SdkConfig.SERVER_URL;

	/**
	 * Duong dan tung function
	 */
	public static String URL_REGISTER = "/rest/v1/user/register";

	/**
	 * Same path as URL_REGISTER, so getSocialRegisterUrl and getRegisterUrl return the same string
	 * unless one field is reassigned.
	 */
	public static String URL_SOCIAL_REGISTER = "/rest/v1/user/register";

	public static String URL_TERM = "/rest/v1/term/info";

	public static String URL_LOGIN = "/rest/v1/user/login";

	public static String URL_CHANGE_PASSWORD = "/rest/v1/user/changepwd";

	public static String URL_NEWS_LIST = "/rest/v1/news/getlist";

	/**
	 * The "%s" placeholder is filled with the article id by String.format in both news detail
	 * getters.
	 */
	public static String URL_NEWS_DETAIL = "/rest/v1/news/detail/%s";

	public static String URL_EXTERNAL_LINKS = "/rest/v1/forum/getlist";

	public static String URL_ON_OFF_SERVICE = "/rest/v1/service/config";

	public static String URL_CARD_TYPE = "/rest/v1/payment/cardtype";

	public static String URL_RECHARGE_SCRATCH_CARD = "/rest/v1/payment/sc";

	public static String URL_RECHARGE_MCPAY = "/rest/v1/payment/mccredit";

	public static String URL_RECHARGE_MCPAY_INFO = "/rest/v1/payment/mccredit/getinfo";

	public static String URL_GET_CARD_AGENCY_LIST = "/rest/v2/agent/list";

	public static String URL_GET_CREDIT_CARD_INFO = "/rest/v1/payment/googlebilling/getinfo";

	public static String URL_RECHARGE_CREDIT_CARD = "/rest/v2/payment/creditcard";

	public static String URL_NOTIFICATION = "/rest/v3/device/create";

	public static String URL_TRACKING = "/rest/v3/device/newinstall";

	

	/**
	 * Request response key
	 */
	public static final String KEY_ID = "id";
	
	public static final String KEY_USER_NAME = "username";

	public static final String KEY_EMAIL = "email";

	public static final String KEY_PASSWORD = "password";

	public static final String KEY_MESSAGE = "message";

	public static final String KEY_SUCCESS = "success";

	/**
	 * Request header key
	 */
	public static final String HEADER_CONTENT_TYPE = "Content-Type";

	public static final String HEADER_SET_COOKIE = "Set-Cookie";

	public static final String HEADER_COOKIE = "Cookie";

	public static final String HEADER_CONTENT_TYPE_JSON = "application/json";

	/**
	 * Param key
	 */
	public static final String PARAM_USER_NAME = "username";

	public static final String PARAM_PASSWORD = "password";

	public static final String PARAM_ID = "id";

	public static final String PARAM_EMAIL = "email";
	
	public static final String PARAM_TOKEN = "accessToken";

	public static final String getMCPayInfo() {
		return DOMAIN + URL_RECHARGE_MCPAY_INFO;
	}

	/**
	 * The signature is appended exactly as given. For example, "abc" yields DOMAIN +
	 * "/rest/v1/payment/mccredit/getinfo?signature=abc", so callers must encode any reserved
	 * characters themselves.
	 */
	public static final String getMCPayInfo(String signature) {
		return DOMAIN + URL_RECHARGE_MCPAY_INFO + "?signature=" + signature;
	}

	public static final String getRechargeFromMCPay() {
		return DOMAIN + URL_RECHARGE_MCPAY;
	}

	public static final String getRechargeFromCreditCard() {
		return DOMAIN + URL_RECHARGE_CREDIT_CARD;
	}
	
	public static final String getRechargeFromScratchCard() {
		return DOMAIN + URL_RECHARGE_SCRATCH_CARD;
	}

	public static final String getCardTypeUrl() {
		return DOMAIN + URL_CARD_TYPE;
	}

	public static final String getRegisterUrl() {
		return DOMAIN + URL_REGISTER;
	}

	/**
	 * Like the no-argument form, but adds the signature as the only query parameter, unencoded.
	 */
	public static final String getRegisterUrl(String signature) {
		return DOMAIN + URL_REGISTER + "?signature=" + signature;
	}

	public static final String getSocialRegisterUrl() {
		return DOMAIN + URL_SOCIAL_REGISTER;
	}

	public static final String getLoginUrl() {
		System.err.println(DOMAIN + ">>>>>>>>>>>>>>>>");
		return DOMAIN + URL_LOGIN;
	}

	public static final String getTermUrl() {
		return DOMAIN + URL_TERM;
	}

	public static final String getNewsListUrl() {
		return DOMAIN + URL_NEWS_LIST;
	}

	/**
	 * Returns only the relative path, without DOMAIN: "42" gives "/rest/v1/news/detail/42". Use
	 * getNewsDetailFullUrl when an absolute URL is needed.
	 */
	public static final String getNewsDetailUrl(String articleId) {
		return String.format(URL_NEWS_DETAIL, articleId);
	}
	
	public static final String getNewsDetailFullUrl(String articleId) {
		return DOMAIN + String.format(URL_NEWS_DETAIL, articleId);
	}

	public static final String getExternalLinksUrl() {
		return DOMAIN + URL_EXTERNAL_LINKS;
	}

	public static final String getOnOffServiceUrl() {
		return DOMAIN + URL_ON_OFF_SERVICE;
	}

	public static final String getChangePassWordUrl() {
		return DOMAIN + URL_CHANGE_PASSWORD;
	}

	public static final String getCardAgencyListUrl() {
		return DOMAIN + URL_GET_CARD_AGENCY_LIST;
	}

	public static final String getCreditCardInfo() {
		return DOMAIN + URL_GET_CREDIT_CARD_INFO;
	}

	public static final String getNotificationUrl() {
		return DOMAIN + URL_NOTIFICATION;
	}

	public static final String getTrackingUrl() {
		return DOMAIN + URL_TRACKING;
	}
	

	/**
	 * Builds a Basic header from "user:password" using the platform default charset, in standard
	 * Base64.
	 */
	public static final String getAuth(String userName, String password) {
		// Example: "a" and "b" join to "a:b" and give "Basic YTpi". NO_WRAP keeps line breaks out
		// of the header value. A username that contains ":" cannot be told apart from the password
		// once joined.
		String key = userName + ":" + password;
		String auth = "Basic " + Base64.encodeToString(key.getBytes(),
				Base64.NO_WRAP);
		return auth;
	}
}
