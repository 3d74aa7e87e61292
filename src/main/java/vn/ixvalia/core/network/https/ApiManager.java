/*
 * Builds and sends the SDK's signed web-service requests. Each public static method makes a new
 * Authorization header and fills an HttpParams with its request fields, some of them taken from
 * SdkConfig rather than from the caller. It then signs the HTTP method, a URL and those fields
 * with the configured private key and adds the result as a "signature" param. Finally it hands
 * header, params and the caller's HttpHandler to a new HttpClient. No state is kept between calls
 * apart from the static values read from SdkConfig and WebServiceConfig, so the methods can be
 * called in any order.
 */
package vn.ixvalia.core.network.https;

import android.util.Log;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import vn.ixvalia.core.RSA;
import vn.ixvalia.core.config.SdkConfig;
import vn.ixvalia.core.config.WebServiceConfig;
import vn.ixvalia.core.dao.CreditCardOrder;
import vn.ixvalia.core.dao.MCPay;
import vn.ixvalia.core.dao.Register;
import vn.ixvalia.core.dao.ScratchCard;

/**
 * Holds only static members. Every request method repeats the same four steps: header, params,
 * signature, send.
 */
public final class ApiManager {
    /**
     * The log tag is the fully qualified class name, from getName() rather than getSimpleName().
     */
    private static final String TAG = ApiManager.class.getName();

    // create authorization header
    private static HttpHeaders createAuthHeader() {
        // The header is rebuilt on every request rather than cached. The user part is whatever
        // RSA.string2SHA1Hash returns for SdkConfig.PARTNER_EMAIL, so a change to that value shows
        // in the next request.
        RSA rsa = new RSA();
        String username = rsa.string2SHA1Hash(SdkConfig.PARTNER_EMAIL);
        Log.i(TAG, "username : " + username);
        String password = "";
        // WebServiceConfig.getAuth turns the user and password pair into the header value, and
        // HttpHeaders stores it under the key "Authorization".
        String authorizationString = WebServiceConfig.getAuth(username, password);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.addHeader("Authorization", authorizationString);
        return httpHeaders;
    }

    private static String createSignature(String requestType, String requestUrl, HttpParams httpParams) {
        // Works in two steps. RSA.getDataSign builds the text to sign from the method, URL and
        // name-value pairs, and RSA.createSignature signs that text with the key parsed from
        // SdkConfig.PRIVATE_KEY. The pairs are read when this is called, so a param put after it
        // returns is not covered by the result.
        RSA rsa = new RSA();
        // get data sign
        String signature = rsa.getDataSign(requestType, requestUrl, httpParams.getNameValuePair());

        // create signature
        try {
            // The private key is parsed again on every request. All three catch blocks log the
            // same message and fall back to an empty signature, so no exception leaves this method
            // and the caller still sends its request.
            signature = rsa.createSignature(rsa.getPrivateKeyFromPKCS8EncodedKeySpec(SdkConfig.PRIVATE_KEY), signature);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Exception");
            signature = "";
        } catch (InvalidKeySpecException e) {
            Log.e(TAG, "Exception");
            signature = "";
        } catch (Exception e) {
            Log.e(TAG, "Exception");
            signature = "";
        }
        Log.i(TAG, "signature : " + signature);
        return signature;
    }

    // social register api
    public static void socialRegister(String socialid,
                                      String email,
                                      String game,
                                      String contentProvider,
                                      String phone,
                                      String channel,
                                      HttpHandler listener) {
        // Sends six caller values plus cfgCP from SdkConfig.CONFIG_CONTENT_PROVIDER.
        HttpHeaders httpHeaders = createAuthHeader();
        HttpParams httpParams = new HttpParams();
        httpParams.put("socialid", socialid);
        httpParams.put("email",email);
        httpParams.put("game", game);
        httpParams.put("contentProvider", contentProvider);
        httpParams.put("phone", phone);
        httpParams.put("channel", channel);
        httpParams.put("cfgCP", SdkConfig.CONFIG_CONTENT_PROVIDER);

        // Signing comes after all seven fields are put and before "signature" is added, so the
        // signature covers exactly those seven pairs and not itself. The URL that is signed (the
        // URL_SOCIAL_REGISTER constant) comes from a different WebServiceConfig member than the
        // URL posted to (getSocialRegisterUrl()). Every method here follows that pattern.
        String signature = createSignature("POST", WebServiceConfig.URL_SOCIAL_REGISTER, httpParams);
        httpParams.put("signature", signature);

        Log.d("", "social register socialid la: " + socialid);
        Log.d("", "social register email la: " + email);
        Log.d("", "social register game la: " + game);
        Log.d("", "social register contentProvider la: " + contentProvider);
        Log.d("", "social register phone la: " + phone);
        Log.d("", "social register channel la: " + channel);
        Log.d("", "social register cfgCP la: " + SdkConfig.CONFIG_CONTENT_PROVIDER);


        // A fresh HttpClient is made per request, and whatever it reports goes to the listener
        // that the caller passed in.
        HttpClient httpClient = new HttpClient();
        httpClient.post(WebServiceConfig.getSocialRegisterUrl(), httpHeaders, httpParams, listener);
    }

    // term api
    public static void callTermApi(HttpHandler listener) {
        // Takes no request fields, so the signature is computed over an empty param set and
        // "signature" is the only param sent.
        HttpHeaders httpHeaders = createAuthHeader();
        HttpParams httpParams = new HttpParams();

        // get signature
        String signature = createSignature("GET", WebServiceConfig.URL_TERM, httpParams);
        httpParams.put("signature", signature);
        System.err.println(httpParams.toString());
        Log.d("", "cmnr err params : "+httpParams.toString());
        HttpClient httpClient = new HttpClient();
        httpClient.get(WebServiceConfig.getTermUrl(), httpHeaders, httpParams, listener);
    }

    // login api
    public static void callLoginApi(String user, String pass, HttpHandler listener) {
        // Unlike the register calls, contentProvider here is SdkConfig.CHANNEL_CODE rather than a
        // caller value, and cfgCP is added as well. All four fields are put before signing.
        HttpHeaders httpHeaders = createAuthHeader();
        HttpParams httpParams = new HttpParams();
        httpParams.put("username", user);
        httpParams.put("password", pass);
        httpParams.put("contentProvider", SdkConfig.CHANNEL_CODE);
        httpParams.put("cfgCP", SdkConfig.CONFIG_CONTENT_PROVIDER);

        // get signature
        String signature = createSignature("POST", WebServiceConfig.URL_LOGIN, httpParams);
        httpParams.put("signature", signature);

        HttpClient httpClient = new HttpClient();
        httpClient.post(WebServiceConfig.getLoginUrl(), httpHeaders, httpParams, listener);
    }

    /**
     * Copies ten fields from the Register object through its getters and adds cfgCP. Each getter's
     * result goes to HttpParams.put as it is, so how an unset field is sent depends on HttpParams.
     */
    public static void callRegisterApi(Register register, HttpHandler listener) {
        HttpHeaders httpHeaders = createAuthHeader();
        HttpParams httpParams = new HttpParams();
        httpParams.put("email", register.getEmail());
        httpParams.put("password", register.getPassWord());
        httpParams.put("contentProvider", register.getContentProvider());
        httpParams.put("phone", register.getPhone());
        httpParams.put("birthday", register.getBirthday());
        httpParams.put("gender", register.getGender());
        httpParams.put("game", register.getGame());
        httpParams.put("firstname", register.getFirstName());
        httpParams.put("lastname", register.getLastName());
        httpParams.put("socialid", register.getSocialid());
        httpParams.put("cfgCP", SdkConfig.CONFIG_CONTENT_PROVIDER);

        // get signature
        String signature = createSignature("POST", WebServiceConfig.URL_REGISTER, httpParams);
        httpParams.put("signature", signature);

        HttpClient httpClient = new HttpClient();
        httpClient.post(WebServiceConfig.getRegisterUrl(), httpHeaders, httpParams, listener);
    }

    /**
     * The new password goes under the key "qwd" and the old one under "oldpwd". This call adds
     * neither cfgCP nor contentProvider, so the signature covers just three pairs.
     */
    public static void callChangePassWordApi(String userid, String oldPassword, String newPassword, HttpHandler listener) {
        HttpHeaders httpHeaders = createAuthHeader();
        HttpParams httpParams = new HttpParams();
        httpParams.put("userid", userid);
        httpParams.put("qwd", newPassword);
        httpParams.put("oldpwd", oldPassword);

        String signature = createSignature("POST", WebServiceConfig.URL_CHANGE_PASSWORD, httpParams);
        httpParams.put("signature", signature);

        HttpClient httpClient = new HttpClient();
        httpClient.post(WebServiceConfig.getChangePassWordUrl(), httpHeaders, httpParams, listener);
    }

    /**
     * This is a GET. The same signed HttpParams, "signature" included, go to HttpClient.get, which
     * decides how they are attached to the request.
     */
    public static void callCardTypeApi(final String game, String contentProvider, HttpHandler listener) {
        HttpHeaders httpHeaders = createAuthHeader();
        HttpParams httpParams = new HttpParams();
        httpParams.put("game", game);
        httpParams.put("contentProvider", contentProvider);

        String signature = createSignature("GET", WebServiceConfig.URL_CARD_TYPE, httpParams);
        httpParams.put("signature", signature);

        HttpClient httpClient = new HttpClient();
        httpClient.get(WebServiceConfig.getCardTypeUrl(), httpHeaders, httpParams, listener);
    }

    /**
     * serverID is put after cfgCP but still before createSignature runs, so it is covered by the
     * signature like the other seven fields.
     */
    public static void callRechargeFromScratchCard(ScratchCard scratchCard, HttpHandler listener) {
        HttpHeaders httpHeaders = createAuthHeader();
        HttpParams httpParams = new HttpParams();
        httpParams.put("target", scratchCard.getTarget());
        httpParams.put("cardserial", scratchCard.getCardSerial());
        httpParams.put("cardcode", scratchCard.getCardCode());
        httpParams.put("cardType", scratchCard.getCardType());
        httpParams.put("contentProvider", scratchCard.getContentProvider());
        httpParams.put("game", scratchCard.getGame());
        httpParams.put("cfgCP", SdkConfig.CONFIG_CONTENT_PROVIDER);
        httpParams.put("serverID", scratchCard.getServerId());
        Log.d("", "cmnr serverId scratch la: " + scratchCard.getServerId());

        // get signature
        String signature = createSignature("POST", WebServiceConfig.URL_RECHARGE_SCRATCH_CARD, httpParams);
        httpParams.put("signature", signature);

        HttpClient httpClient = new HttpClient();
        httpClient.post(WebServiceConfig.getRechargeFromScratchCard(), httpHeaders, httpParams, listener);
    }

    /**
     * Sends three caller values over GET with no cfgCP. email is put between game and
     * contentProvider, and the signature covers the pairs exactly as they were put.
     */
    public static void callMCPayInfo(String email, String game, String contentProvider, HttpHandler listener) {
        HttpHeaders httpHeaders = createAuthHeader();
        HttpParams httpParams = new HttpParams();
        httpParams.put("game", game);
        httpParams.put("email", email);
        httpParams.put("contentProvider", contentProvider);

        String signature = createSignature("GET", WebServiceConfig.URL_RECHARGE_MCPAY_INFO, httpParams);
        httpParams.put("signature", signature);

        HttpClient httpClient = new HttpClient();
        httpClient.get(WebServiceConfig.getMCPayInfo(), httpHeaders, httpParams, listener);
    }

    /**
     * Same shape as callCardTypeApi, with game and contentProvider signed over GET, but it uses
     * the credit-card info URL pair.
     */
    public static void callCreditCardInfo(String game, String contentProvider, HttpHandler listener) {
        HttpHeaders httpHeaders = createAuthHeader();
        HttpParams httpParams = new HttpParams();
        httpParams.put("game", game);
        httpParams.put("contentProvider", contentProvider);

        String signature = createSignature("GET", WebServiceConfig.URL_GET_CREDIT_CARD_INFO, httpParams);
        httpParams.put("signature", signature);

        HttpClient httpClient = new HttpClient();
        httpClient.get(WebServiceConfig.getCreditCardInfo(), httpHeaders, httpParams, listener);
    }

    public static void callRechargeCreditCard(CreditCardOrder creditCardOrder, HttpHandler listener) {
        HttpHeaders httpHeaders = createAuthHeader();
        HttpParams httpParams = new HttpParams();
        // The order's own signature is sent under "googleSignature" so it does not clash with the
        // "signature" key this class adds after signing. pmp is the integer 1 on every request,
        // and it is signed along with the other nine fields.
        httpParams.put("productId", creditCardOrder.getProductId());
        httpParams.put("orderId", creditCardOrder.getOrderId());
        httpParams.put("target", creditCardOrder.getTarget());
        httpParams.put("contentProvider", creditCardOrder.getContentProvider());
        httpParams.put("game", creditCardOrder.getGame());
        httpParams.put("pmp", 1);
        httpParams.put("serverID", creditCardOrder.getServerId());
        httpParams.put("receipt", creditCardOrder.getReceipt());
        httpParams.put("googleSignature", creditCardOrder.getSignature());
        httpParams.put("cfgCP", SdkConfig.CONFIG_CONTENT_PROVIDER);
        Log.d("", "cmnr serverid credit la:" + creditCardOrder.getServerId());
        String signature = createSignature("POST", WebServiceConfig.URL_RECHARGE_CREDIT_CARD, httpParams);
        httpParams.put("signature", signature);

        HttpClient httpClient = new HttpClient();
        httpClient.post(WebServiceConfig.getRechargeFromCreditCard(), httpHeaders, httpParams, listener);
    }

    /**
     * Copies eight fields from the MCPay object, including amount and payment_pwd, and adds cfgCP.
     * All nine are put before signing.
     */
    public static void callRechargeFromMCPay(MCPay mcPay, HttpHandler listener) {
        HttpHeaders httpHeaders = createAuthHeader();
        HttpParams httpParams = new HttpParams();
        httpParams.put("account_uk", mcPay.getAccountUK());
        httpParams.put("amount", mcPay.getAmount());
        httpParams.put("payment_pwd", mcPay.getPaymentPassWord());
        httpParams.put("target", mcPay.getTarget());
        httpParams.put("contentProvider", mcPay.getContentProvider());
        httpParams.put("game", mcPay.getGame());
        httpParams.put("ref", mcPay.getRef());
        httpParams.put("serverID", mcPay.getServerId());
        httpParams.put("cfgCP", SdkConfig.CONFIG_CONTENT_PROVIDER);
        Log.d("", "cmnr serverId mcpay la: " + mcPay.getServerId());
        String signature = createSignature("POST", WebServiceConfig.URL_RECHARGE_MCPAY, httpParams);
        httpParams.put("signature", signature);

        HttpClient httpClient = new HttpClient();
        httpClient.post(WebServiceConfig.getRechargeFromMCPay(), httpHeaders, httpParams, listener);
    }

    /**
     * Sends one field, game, which the signature covers.
     */
    public static void callGetNewsListApi(String game, HttpHandler listener) {
        HttpHeaders httpHeaders = createAuthHeader();
        HttpParams httpParams = new HttpParams();
        httpParams.put("game", game);

        String signature = createSignature("GET", WebServiceConfig.URL_NEWS_LIST, httpParams);
        httpParams.put("signature", signature);

        HttpClient httpClient = new HttpClient();
        httpClient.get(WebServiceConfig.getNewsListUrl(), httpHeaders, httpParams, listener);
    }

    /**
     * Here the signed URL depends on the argument. getNewsDetailUrl(articleId) is signed and
     * getNewsDetailFullUrl(articleId) is requested, so for article "42" both getters receive "42".
     * The param set is empty, so "signature" is the only param sent.
     */
    public static void callGetNewsDetailApi(String articleId, HttpHandler listener) {
        HttpHeaders httpHeaders = createAuthHeader();
        HttpParams httpParams = new HttpParams();
        // no params
        String signature = createSignature("GET", WebServiceConfig.getNewsDetailUrl(articleId), httpParams);
        httpParams.put("signature", signature);

        HttpClient httpClient = new HttpClient();
        httpClient.get(WebServiceConfig.getNewsDetailFullUrl(articleId), httpHeaders, httpParams, listener);
    }

    /**
     * Same shape as callGetNewsListApi, with only game signed, but it uses the external-links URL
     * pair.
     */
    public static void callGetExternalLinkApi(String game, HttpHandler listener) {
        HttpHeaders httpHeaders = createAuthHeader();
        HttpParams httpParams = new HttpParams();
        httpParams.put("game", game);

        String signature = createSignature("GET", WebServiceConfig.URL_EXTERNAL_LINKS, httpParams);
        httpParams.put("signature", signature);

        HttpClient httpClient = new HttpClient();
        httpClient.get(WebServiceConfig.getExternalLinksUrl(), httpHeaders, httpParams, listener);
    }

    /**
     * As in callLoginApi, contentProvider comes from SdkConfig.CHANNEL_CODE, so only game is
     * supplied by the caller.
     */
    public static void callOnOffServiceApi(String game, HttpHandler listener) {
        HttpHeaders httpHeaders = createAuthHeader();
        HttpParams httpParams = new HttpParams();
        httpParams.put("game", game);
        httpParams.put("contentProvider", SdkConfig.CHANNEL_CODE);

        String signature = createSignature("GET", WebServiceConfig.URL_ON_OFF_SERVICE, httpParams);
        httpParams.put("signature", signature);

        HttpClient httpClient = new HttpClient();
        httpClient.get(WebServiceConfig.getOnOffServiceUrl(), httpHeaders, httpParams, listener);
    }

    /**
     * Like callTermApi, it has no fields, and the signature is taken over an empty param set.
     */
    public static void callGetCardAgencyList(HttpHandler listener) {
        HttpHeaders httpHeaders = createAuthHeader();
        HttpParams httpParams = new HttpParams();
        String signature = createSignature("GET", WebServiceConfig.URL_GET_CARD_AGENCY_LIST, httpParams);
        httpParams.put("signature", signature);

        HttpClient httpClient = new HttpClient();
        httpClient.get(WebServiceConfig.getCardAgencyListUrl(), httpHeaders, httpParams, listener);
    }

    public static void sendNotificationInfo(String game,
                                            String deviceToken,
                                            int versionCode,
                                            String deviceId,
                                            HttpHandler listener) {
        // Three fields come from the arguments and os_type is always the fixed string "android".
        // All four are signed before the request is posted.
        HttpHeaders httpHeaders = createAuthHeader();
        HttpParams httpParams = new HttpParams();
        httpParams.put("game", game);
        httpParams.put("device_token", deviceToken);
        httpParams.put("os_type", "android");
        httpParams.put("device_id", deviceId);

        String signature = createSignature("POST", WebServiceConfig.URL_NOTIFICATION, httpParams);
        httpParams.put("signature", signature);

        HttpClient httpClient = new HttpClient();
        httpClient.post(WebServiceConfig.getNotificationUrl(), httpHeaders, httpParams, listener);
    }

    public static void sendTracking(String game, String contentProvider, String deviceId, int osVersion,
                                    String deviceName, HttpHandler listener) {
        // osVersion is passed to HttpParams.put as an int, like pmp in callRechargeCreditCard. The
        // other four fields are strings, and all five are signed.
        HttpHeaders httpHeaders = createAuthHeader();
        HttpParams httpParams = new HttpParams();
        httpParams.put("game", game);
        httpParams.put("contentProvider", contentProvider);
        httpParams.put("device_id", deviceId);
        httpParams.put("os_version", osVersion);
        httpParams.put("device_name", deviceName);

        String signature = createSignature("POST", WebServiceConfig.URL_TRACKING, httpParams);
        httpParams.put("signature", signature);

        HttpClient httpClient = new HttpClient();
        httpClient.post(WebServiceConfig.getTrackingUrl(), httpHeaders, httpParams, listener);
    }
}
