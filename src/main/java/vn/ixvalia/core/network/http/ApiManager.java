/*
 * Static entry points for the web service calls. Each method fills a fresh HttpParams with its
 * request fields and signs the HTTP method, a URL constant and those fields through
 * createSignature. It then adds the result under "signature" and passes empty HttpHeaders, the
 * params and the caller's HttpHandler to get or post on a new HttpClient. The signed URL is the
 * constant, for example URL_LOGIN, while the request goes to the matching getter, getLoginUrl().
 * If signing fails, the request is still sent, with an empty signature.
 */
package vn.ixvalia.core.network.http;

import android.util.Log;

import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;

import vn.ixvalia.core.RSA;
import vn.ixvalia.core.config.SdkConfig;
import vn.ixvalia.core.config.WebServiceConfig;
import vn.ixvalia.core.dao.MCPay;
import vn.ixvalia.core.dao.Register;
import vn.ixvalia.core.dao.ScratchCard;
import vn.ixvalia.core.network.https.HttpClient;
import vn.ixvalia.core.network.https.HttpHandler;
import vn.ixvalia.core.network.https.HttpHeaders;
import vn.ixvalia.core.network.https.HttpParams;

public final class ApiManager {
    private static final String TAG = ApiManager.class.getName();

    /**
     * Builds the data to sign with RSA.getDataSign from the method, the URL and the params'
     * name-value pairs. It decodes SdkConfig.PRIVATE_KEY through
     * getPrivateKeyFromPKCS8EncodedKeySpec on every call, then signs. All three catch blocks only
     * log, so any failure returns the initial empty string, and the caller still sends it.
     */
    private static String createSignature(String requestType, String requestUrl, HttpParams httpParams) {
        RSA rsa = new RSA();
        // The params must not contain "signature" yet. Each caller puts it after this call, so the
        // signature covers only the other fields.
        String dataSign = rsa.getDataSign(requestType, requestUrl, httpParams.getNameValuePair());
        String strSignature = "";
        try {
            PrivateKey priKey = rsa.getPrivateKeyFromPKCS8EncodedKeySpec(SdkConfig.PRIVATE_KEY);
            strSignature = rsa.createSignature(priKey, dataSign);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Exception");
        } catch (InvalidKeySpecException e) {
            Log.e(TAG, "Exception");
        } catch (Exception e) {
            Log.e(TAG, "Exception");
        }
        Log.i(TAG, "signature : " + strSignature);
        return strSignature;
    }

    /**
     * Posts the six social-account fields, signed against URL_SOCIAL_REGISTER but sent to
     * getSocialRegisterUrl(), and logs each field at debug level.
     */
    public static void socialRegister(String socialid, String email, String game, String contentProvider, String phone, String channel, final HttpHandler listener) {
        HttpHeaders httpHeaders = new HttpHeaders();
        HttpParams httpParams = new HttpParams();
        httpParams.put("socialid", socialid);
        httpParams.put("email", email);
        httpParams.put("game", game);
        httpParams.put("contentProvider", contentProvider);
        httpParams.put("phone", phone);
        httpParams.put("channel", channel);
        String signature = createSignature("POST", WebServiceConfig.URL_SOCIAL_REGISTER, httpParams);
        httpParams.put("signature", signature);
        Log.d("", "social register socialid la: " + socialid);
        Log.d("", "social register email la: " + email);
        Log.d("", "social register game la: " + game);
        Log.d("", "social register contentProvider la: " + contentProvider);
        Log.d("", "social register phone la: " + phone);
        Log.d("", "social register channel la: " + channel);
        // A new HttpClient is created for each call. The params sent include the signature, unlike
        // the set that was signed.
        new HttpClient().post(WebServiceConfig.getSocialRegisterUrl(), httpHeaders, httpParams, listener);
    }

    /**
     * Signs an empty field set, so only the method and URL_TERM feed the signature. The params,
     * now holding just the signature, are printed to standard error and to the log.
     */
    public static void callTermApi(final HttpHandler listener) {
        HttpHeaders httpHeaders = new HttpHeaders();
        HttpParams httpParams = new HttpParams();
        String signature = createSignature("GET", WebServiceConfig.URL_TERM, httpParams);
        httpParams.put("signature", signature);
        System.err.println(httpParams.toString());
        Log.d("", "cmnr err params : " + httpParams.toString());
        new HttpClient().get(WebServiceConfig.getTermUrl(), httpHeaders, httpParams, listener);
    }

    // Login
    public static void callLoginApi(String username, String password, final HttpHandler listener) {

        // Login posts username and password with a signature computed over both. Only the username
        // and the signature are logged.
        HttpHeaders httpHeaders = new HttpHeaders();
        HttpParams httpParams = new HttpParams();
        httpParams.put("username", username);
        httpParams.put("password", password);
        String signature = createSignature("POST", WebServiceConfig.URL_LOGIN, httpParams);
        httpParams.put("signature", signature);
        Log.d("", "cmnr username la: " + username);
        Log.d("", "cmnr signature la:" + signature);
        new HttpClient().post(WebServiceConfig.getLoginUrl(), httpHeaders, httpParams, listener);
    }

    // Register
    public static void callRegisterApi(Register register, final HttpHandler listener) {
        // Copies ten fields from the Register object, password included, and posts them signed
        // against URL_REGISTER. The method does no validation of its own.
        HttpHeaders httpHeaders = new HttpHeaders();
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
        String signature = createSignature("POST", WebServiceConfig.URL_REGISTER, httpParams);
        httpParams.put("signature", signature);
        new HttpClient().post(WebServiceConfig.getRegisterUrl(), httpHeaders, httpParams, listener);
    }

    // Change password
    public static void callChangePassWordApi(String userid, String oldpwd, String newpwd, final HttpHandler listener) {
        HttpHeaders httpHeaders = new HttpHeaders();
        HttpParams httpParams = new HttpParams();
        httpParams.put("userid", userid);
        // The new password goes under the key "qwd" and the old one under "oldpwd". These names
        // enter the signed data, so renaming a key changes the signature.
        httpParams.put("qwd", newpwd);
        httpParams.put("oldpwd", oldpwd);
        String signature = createSignature("POST", WebServiceConfig.URL_CHANGE_PASSWORD, httpParams);
        httpParams.put("signature", signature);
        new HttpClient().post(WebServiceConfig.getChangePassWordUrl(), httpHeaders, httpParams, listener);
    }

    /**
     * GET for card types, signed over game and contentProvider.
     */
    public static void callCardTypeApi(String game, String contentProvider, final HttpHandler listener) {
        HttpHeaders httpHeaders = new HttpHeaders();
        HttpParams httpParams = new HttpParams();
        httpParams.put("game", game);
        httpParams.put("contentProvider", contentProvider);
        String signature = createSignature("GET", WebServiceConfig.URL_CARD_TYPE, httpParams);
        httpParams.put("signature", signature);
        new HttpClient().get(WebServiceConfig.getCardTypeUrl(), httpHeaders, httpParams, listener);
    }

    // Recharge from scratch card
    public static void callRechargeFromScratchCard(ScratchCard scratchCard, final HttpHandler listener) {
        HttpHeaders httpHeaders = new HttpHeaders();
        HttpParams httpParams = new HttpParams();
        // Seven ScratchCard fields form the signed POST. The server id goes under the key
        // "serverID" and is logged at debug level before signing.
        httpParams.put("target", scratchCard.getTarget());
        httpParams.put("cardserial", scratchCard.getCardSerial());
        httpParams.put("cardcode", scratchCard.getCardCode());
        httpParams.put("cardType", scratchCard.getCardType());
        httpParams.put("contentProvider", scratchCard.getContentProvider());
        httpParams.put("game", scratchCard.getGame());
        httpParams.put("serverID", scratchCard.getServerId());
        Log.d("", "cmnr serverId scratch la: "+scratchCard.getServerId());
        String signature = createSignature("POST", WebServiceConfig.URL_RECHARGE_SCRATCH_CARD, httpParams);
        httpParams.put("signature", signature);
        new HttpClient().post(WebServiceConfig.getRechargeFromScratchCard(), httpHeaders, httpParams, listener);
    }

    // MCpay
    public static void callMCPayInfo(String email, String game, String contentProvider, final HttpHandler listener) {
        // GET for MCPay info, signed over game, email and contentProvider.
        HttpHeaders httpHeaders = new HttpHeaders();
        HttpParams httpParams = new HttpParams();
        httpParams.put("game", game);
        httpParams.put("email", email);
        httpParams.put("contentProvider", contentProvider);
        String signature = createSignature("GET", WebServiceConfig.URL_RECHARGE_MCPAY_INFO, httpParams);
        httpParams.put("signature", signature);
        new HttpClient().get(WebServiceConfig.getMCPayInfo(), httpHeaders, httpParams, listener);
    }

    // Recharge from MCPay
    public static void callRechargeFromMCPay(MCPay mcpay, final HttpHandler listener) {
        HttpHeaders httpHeaders = new HttpHeaders();
        HttpParams httpParams = new HttpParams();
        // Eight MCPay fields, among them the payment password and the server id under "serverID",
        // are signed and posted to getRechargeFromMCPay().
        httpParams.put("account_uk", mcpay.getAccountUK());
        httpParams.put("amount", mcpay.getAmount());
        httpParams.put("payment_pwd", mcpay.getPaymentPassWord());
        httpParams.put("target", mcpay.getTarget());
        httpParams.put("contentProvider", mcpay.getContentProvider());
        httpParams.put("game", mcpay.getGame());
        httpParams.put("ref", mcpay.getRef());
        httpParams.put("serverID", mcpay.getServerId());
        Log.d("", "cmnr serverId mcpay la: "+mcpay.getServerId());
        String signature = createSignature("POST", WebServiceConfig.URL_RECHARGE_MCPAY, httpParams);
        httpParams.put("signature", signature);
        new HttpClient().post(WebServiceConfig.getRechargeFromMCPay(), httpHeaders, httpParams, listener);
    }

    // news
    public static void callGetNewsListApi(String game, final HttpHandler listener) {
        // GET for the news list, with only the game field signed.
        HttpHeaders httpHeaders = new HttpHeaders();
        HttpParams httpParams = new HttpParams();
        httpParams.put("game", game);
        String signature = createSignature("GET", WebServiceConfig.URL_NEWS_LIST, httpParams);
        httpParams.put("signature", signature);
        new HttpClient().get(WebServiceConfig.getNewsListUrl(), httpHeaders, httpParams, listener);
    }

    // news
    public static void callGetNewsDetailApi(String articleId, final HttpHandler listener) {
        HttpHeaders httpHeaders = new HttpHeaders();
        HttpParams httpParams = new HttpParams();
        // Here the signed URL is built from articleId by getNewsDetailUrl, while the request goes
        // to getNewsDetailFullUrl(articleId). With no other fields, the signature depends on the
        // method and that URL alone.
        String signature = createSignature("GET", WebServiceConfig.getNewsDetailUrl(articleId), httpParams);
        httpParams.put("signature", signature);
        new HttpClient().get(WebServiceConfig.getNewsDetailFullUrl(articleId), httpHeaders, httpParams, listener);
    }

    // External Links
    public static void callGetExternalLinkApi(String game, final HttpHandler listener) {
        HttpHeaders httpHeaders = new HttpHeaders();
        HttpParams httpParams = new HttpParams();
        // GET for external links, signed over the game field.
        httpParams.put("game", game);
        String signature = createSignature("GET", WebServiceConfig.URL_EXTERNAL_LINKS, httpParams);
        httpParams.put("signature", signature);
        new HttpClient().get(WebServiceConfig.getExternalLinksUrl(), httpHeaders, httpParams, listener);
    }

    // On off service
    public static void callOnOffServiceApi(String game, String serviceId, final HttpHandler listener) {
        HttpHeaders httpHeaders = new HttpHeaders();
        HttpParams httpParams = new HttpParams();
        httpParams.put("game", game);
        // contentProvider comes from SdkConfig.CONTENT_PROVIDER rather than from an argument, so
        // every caller sends the same value.
        httpParams.put("contentProvider", SdkConfig.CONTENT_PROVIDER);
        httpParams.put("serviceId", serviceId);
        String signature = createSignature("GET", WebServiceConfig.URL_ON_OFF_SERVICE, httpParams);
        httpParams.put("signature", signature);
        new HttpClient().get(WebServiceConfig.getOnOffServiceUrl(), httpHeaders, httpParams, listener);
    }

    public static void callGetCardAgencyList(final HttpHandler listener) {
        HttpHeaders httpHeaders = new HttpHeaders();
        HttpParams httpParams = new HttpParams();
        // There are no fields besides the signature, so only the method and
        // URL_GET_CARD_AGENCY_LIST are signed.
        String signature = createSignature("GET", WebServiceConfig.URL_GET_CARD_AGENCY_LIST, httpParams);
        httpParams.put("signature", signature);
        new HttpClient().get(WebServiceConfig.getCardAgencyListUrl(), httpHeaders, httpParams, listener);
    }

}
