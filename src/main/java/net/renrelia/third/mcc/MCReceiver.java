/*
 * Receives the mobile SDK's broadcast results and turns them into game callbacks. Login,
 * registration and password-change successes wrap the user name, time and token in a LoginInfo,
 * record the name with SetUid, and report its JSON with code 0 through
 * RsGameThirdSDKNotify.RsGameThirdSDKLoginCallBack; their failures report code 1 with an empty
 * message. Recharge successes copy every field into an MCPayInfo and pass its JSON to
 * RsGameThirdSDKBase.NotifyServerPayResult. Recharge failures and the news, link and on/off
 * replies are only logged.
 */
package net.renrelia.third.mcc;

import android.app.AlertDialog;
import android.util.Log;

import java.util.List;

import net.renrelia.third.RsGameThirdSDK;
import net.renrelia.third.RsGameThirdSDKBase;
import net.renrelia.third.RsGameThirdSDKNotify;
import net.renrelia.third.RsJson;

import vn.ixvalia.core.Receiver;
import vn.ixvalia.core.dao.Card;

public class MCReceiver extends Receiver {

    /**
     * One shared object, created on the first getInstance and registered by
     * RsGameThirdSDKMCC.Init. The constructor stays public, so a directly built instance would not
     * be the registered one.
     */
    private static MCReceiver _instance = null;
    private final String TAG = "MCReceiver";

    public MCReceiver() {

    }

    public static MCReceiver getInstance() {
        if (null == _instance) {
            _instance = new MCReceiver();
        }
        return _instance;
    }

    @Override
    public void onListCardTypeSuccess(List<Card> listCard) {
        System.err.println("List<Card> list " + listCard.size());
    }

    @Override
    public void onLoginSuccess(String userName, long time, String token) {
        System.err.println(" userName : " + userName + "time : " + time);
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setTime(time);
        loginInfo.setToken(token);
        loginInfo.setUserName(userName);
        // SetUid runs before the callback is queued, so the uid is already recorded when the
        // game's login handler runs on the GL thread.
        RsGameThirdSDKBase.SetUid(userName);
        // If serialization fails, RsJson.toJson returns an empty string, and the game still
        // receives code 0 with that empty message.
        String msg = RsJson.toJson(loginInfo);
        RsGameThirdSDKNotify.RsGameThirdSDKLoginCallBack(0, msg, RsGameThirdSDK.RsGameGetThirdPlat());
    }

    @Override
    public void onLoginFail(long time, String token) {
        System.err.println("time : " + time);
        RsGameThirdSDKNotify.RsGameThirdSDKLoginCallBack(1, "", RsGameThirdSDK.RsGameGetThirdPlat());
    }


    @Override
    public void onChangePassSuccess(String userName, long time, String token) {
        System.err.println("userName : " + userName + " time : " + time);
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setTime(time);
        loginInfo.setToken(token);
        loginInfo.setUserName(userName);
        RsGameThirdSDKBase.SetUid(userName);
        String msg = RsJson.toJson(loginInfo);
        RsGameThirdSDKNotify.RsGameThirdSDKLoginCallBack(0, msg, RsGameThirdSDK.RsGameGetThirdPlat());
    }

    @Override
    public void onChangePassFail(long time, String token) {
        RsGameThirdSDKNotify.RsGameThirdSDKLoginCallBack(1, "", RsGameThirdSDK.RsGameGetThirdPlat());

        System.err.println(" time : " + time);
    }

    @Override
    public void onRechargeSuccess(int type, String userName, int amount, int status,
                                  String msg, long time, String token, String transId, String serverId) {
        Log.e(TAG, "onRechargeSuccess");
        System.err.println(" type : " + type + "userName : " + userName + "amount : " + amount + "status : " + status + "time : " + time + " transId : " + transId + " serverId : " + serverId);
        MCPayInfo payInfo = new MCPayInfo();
        payInfo.setAmount(amount);
        payInfo.setMsg(msg);
        payInfo.setServerId(serverId);
        payInfo.setStatus(status);
        payInfo.setTime(time);
        payInfo.setToken(token);
        payInfo.setTransId(transId);
        payInfo.setType(type);
        payInfo.setUserName(userName);
        String payMsg = RsJson.toJson(payInfo);
        // This is the base class's single-string method, not
        // RsGameThirdSDKNotify.NotifyServerPayResult with its separate fields.
        RsGameThirdSDKBase.NotifyServerPayResult(payMsg);
    }

    @Override
    public void onRechargeFail(int type, String userName, int amount, int status,
                               String msg, long time, String token, String transId, String serverId) {
        Log.e(TAG, "onRechargeFail");
        System.err.println(" type : " + type + "userName : " + userName + "amount : " + amount + "status : " + status + "time : " + time + " transId : " + transId + " serverId : " + serverId);

    }

    @Override
    public void onRechargeMCSuccess(int type, String userName, int amount, int status,
                                    String msg, long time, String token, String transId, String serverId) {
        MCPayInfo payInfo = new MCPayInfo();
        payInfo.setAmount(amount);
        payInfo.setMsg(msg);
        payInfo.setServerId(serverId);
        payInfo.setStatus(status);
        payInfo.setTime(time);
        payInfo.setToken(token);
        payInfo.setTransId(transId);
        payInfo.setType(type);
        payInfo.setUserName(userName);
        String payMsg = RsJson.toJson(payInfo);
        Log.e(TAG, "onRechargeMCSuccess");
        System.err.println(" type : " + type + "userName : " + userName + "amount : " + amount + "status : " + status + "time : " + time + " transId : " + transId + " serverId : " + serverId);
        RsGameThirdSDKBase.NotifyServerPayResult(payMsg);
    }

    @Override
    public void onRechargeMCFail(int type, String userName, int amount, int status,
                                 String msg, long time, String token, String transId, String serverId) {

        Log.e(TAG, "onRechargeMCFail");
        System.err.println(" type : " + type + "userName : " + userName + "amount : " + amount + "status : " + status + "time : " + time + " transId : " + transId + " serverId : " + serverId);

    }

    @Override
    public void onGetNewsList(String json) {
        System.err.println(" json : " + json);
    }

    @Override
    public void onGetNewsDetail(String json) {
        System.err.println(" json : " + json);
    }

    @Override
    public void onGetExternalLink(String json) {
        System.err.println(" json : " + json);
    }

    @Override
    public void onOnOffService(String json) {
        Log.e(TAG, "onOnOffService");
        System.err.println(" json : " + json);
    }

    @Override
    public void onRegisterSuccess(String userName, long time, String token) {
        System.err.println("userName : " + userName + " time : " + time);
        Log.e(TAG, "RegisterSuccess");
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setTime(time);
        loginInfo.setToken(token);
        loginInfo.setUserName(userName);
        RsGameThirdSDKBase.SetUid(userName);
        String msg = RsJson.toJson(loginInfo);
        RsGameThirdSDKNotify.RsGameThirdSDKLoginCallBack(0, msg, RsGameThirdSDK.RsGameGetThirdPlat());
    }

    @Override
    public void onRegisterFail(long time, String token) {
        System.err.println(" time : " + time);
        RsGameThirdSDKNotify.RsGameThirdSDKLoginCallBack(1, "", RsGameThirdSDK.RsGameGetThirdPlat());
    }

    @Override
    public void onOpenRechargeCreditcard(String username) {
        Log.e(TAG, "onOpenRechargeCreditcard");
        System.err.println(" username : " + username);
    }


    @Override
    public void error(String error) {
        Log.e(TAG, "error");
        System.err.println("err :  Object storaged with key LOGIN is null");
    }

    @Override
    public void onRechargeCreditSuccess(int type, String userName, int amount, int status,
                                        String msg, long time, String token, String transId, String serverId) {
        Log.e(TAG, "onRechargeCreditSuccess");
        alert(" type : " + type + "userName : " + userName + "amount : " + amount + "status : " + status + "time : " + time + " transId : " + transId + " serverId : " + serverId);
        MCPayInfo payInfo = new MCPayInfo();
        payInfo.setAmount(amount);
        payInfo.setMsg(msg);
        payInfo.setServerId(serverId);
        payInfo.setStatus(status);
        payInfo.setTime(time);
        payInfo.setToken(token);
        payInfo.setTransId(transId);
        payInfo.setType(type);
        payInfo.setUserName(userName);
        String payMsg = RsJson.toJson(payInfo);
        RsGameThirdSDKBase.NotifyServerPayResult(payMsg);
    }

    @Override
    public void onRechargeCreditFail(int type, String userName, int amount, int status,
                                     String msg, long time, String token, String transId, String serverId) {
        Log.e(TAG, "onRechargeCreditFail");
        alert(" type : " + type + "userName : " + userName + "amount : " + amount + "status : " + status + "time : " + time + " transId : " + transId + " serverId : " + serverId);
    }

    /**
     * Needs RsGameThirdSDKMCC.gameActivity to be set by Init. Dialogs must be shown on the UI
     * thread, which is where Android delivers broadcasts to a receiver registered without a
     * Handler, as Init registers this one.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(RsGameThirdSDKMCC.gameActivity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d("", "Showing alert dialog: " + message);
        bld.create().show();
    }
}
