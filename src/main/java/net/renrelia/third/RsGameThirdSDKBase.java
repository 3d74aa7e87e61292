/*
 * Default adapter whose instance methods only print their own name, for platform subclasses to
 * override. It also holds static helpers that call the game server over HTTP. SetUid and GetUid
 * share the static uid field, so one value serves every instance. Each Notify helper sends one
 * URL-encoded form field through doPost. Each returns the response body, or an empty string when
 * the post throws or gets a non-200 status.
 */
package net.renrelia.third;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import lucdai.mobaygames.com.MainActivity;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class RsGameThirdSDKBase {

    /**
     * Static, so one value is shared by every adapter instance. It starts empty and changes only
     * through SetUid.
     */
    public static String uid = "";

    /**
     * RsGameThirdSDK.RsGameThirdSDKInit calls this once, right after creating the adapter.
     */
    public void Init(Activity thisActivity, Context thisContext, MainActivity rsg) {
        System.out.println("RsGameThirdSDKBase.Init()");
    }

    public void saveInstanceState(Bundle savedInstanceState) {
        System.out.println("RsGameThirdSDKBase.saveInstanceState");
    }

    public void onCreate(Bundle savedInstanceState) {
        System.out.println("RsGameThirdSDKBase.onCreate");
    }

    public void Login() {
        System.out.println("RsGameThirdSDKBase.Login()");
    }

    public void Logout() {
        System.out.println("RsGameThirdSDKBase.Logout()");
    }

    public void ExitSDK() {
        System.out.println("RsGameThirdSDKBase.ExitSDK()");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("RsGameThirdSDKBase.onActivityResult()");
    }

    public void Pause() {
        System.out.println("RsGameThirdSDKBase.Pause()");
    }

    public void Resume() {
        System.out.println("RsGameThirdSDKBase.Resume()");
    }

    /**
     * orderId receives RsGameThirdSDK.order, passed as the last argument by RsGameThirdSDKPay.
     */
    public void Pay(int payId, final float money, final int serverId, final String roleId, String roleName, String roleGrade, String info, String orderId) {
        System.out.println("RsGameThirdSDKBase.Pay()");
    }

    public String GetUid() {
        System.out.println("RsGameThirdSDKBase.GetUid()");


        return uid;
    }

    /**
     * Static, so RsGameThirdSDK.RsGameThirdSDKUID can call it without the adapter instance. Every
     * instance then sees the new uid.
     */
    public static void SetUid(String jUid) {

        uid = jUid;
        Log.e("RsGameThirdSDKBase", "uid:" + uid);
        System.out.println("RsGameThirdSDKBase.SetUid()");
    }

    public void orderVIP() {
        System.out.println("RsGameThirdSDKBase.orderVIP()");
    }

    public void ShowFloatButton(float x, float y) {
        System.out.println("RsGameThirdSDKBase.ShowFloatButton()");
    }

    public void DestroyFloatButton() {
        System.out.println("RsGameThirdSDKBase.DestroyFloatButton()");
    }

    /**
     * The only default method that prints nothing.
     */
    public void OnDestroy() {}

    public void SubmitExtendData(String jData) {
        System.out.println("RsGameThirdSDKBase.SubmitExtendData()");
    }

    public void SwitchLogin() {
        System.out.println("RsGameThirdSDKBase.SwitchLogin()");
    }


    /**
     * Sends one POST whose body is the single form field k=v, and blocks until the server replies.
     * Exceptions from building or executing the request reach the caller. The Notify helpers catch
     * them and fall back to an empty string.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected static String doPost(String urlStr, String k, String v)
            throws Exception {
        String res = "";
        // permitAll turns off StrictMode checks for the calling thread. A blocking network call
        // made from the main thread is then not rejected.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        HttpClient client = new DefaultHttpClient();

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair(k, v));
        // Form encoding in UTF-8, so a value of "a b" is sent as "a+b".
        UrlEncodedFormEntity e = new UrlEncodedFormEntity(nvps, "utf-8");
        HttpPost post = new HttpPost(urlStr);
        post.setEntity(e);

        HttpResponse httpResponse = client.execute(post);
        // The body is read only for status 200. Any other status prints a message and leaves res
        // empty.
        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            // 获取返回数据
            InputStream in = httpResponse.getEntity().getContent();
            res = readString(in);
        } else {
            System.out.println("\u93bb\u612a\u6c26\u6fb6\u8fab\u89e6");
        }
        // Each call creates its own client, and this releases its connections before returning.
        client.getConnectionManager().shutdown();
        return res;
    }

    /**
     * Reads the stream line by line and closes it in finally. If an IOException occurs, it is
     * printed and the text read so far is returned.
     */
    private static String readString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // A newline is added after every line, including the last, so the body "a\nb"
                // comes back as "a\nb\n".
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Fills an Oreq and posts its JSON as the form field "req" to GET_ORDER_PATH, returning the
     * server's reply. It depends on the facade being initialized, because the uid comes from the
     * active adapter.
     */
    public static String NotifyServerGetOrder(int ChargeId, float Amount, int ServerId, int PlayerId, String PlayerName) {

        String UserName = RsGameThirdSDK.RsGameThirdSDKGetUid();
        // The platform number becomes a decimal string, so 3 becomes "3".
        String PlatType = RsGameThirdSDK.RsGameGetThirdPlat() + "";
        String result = "";
        Oreq req = new Oreq();
        req.setChargeId(ChargeId);
        req.setAmmount(Amount);
        // The description is always sent as an empty string.
        req.setDesc("");
        req.setPlatId(UserName);
        req.setPlatType(PlatType);
        req.setPlayerId(PlayerId);
        req.setPlayerName(PlayerName);
        req.setServerId(ServerId);
        try {
            result = doPost(SDKURLConfig.GET_ORDER_PATH, "req", RsJson.toJson(req));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String NotifyServerPayResult(String OrderJson) {
        String result = "";
        try {
            String payCallbackURL = SDKURLConfig.PAY_CALLBACK_URL;
            Log.e("payCallbackURL@283", "url:" + payCallbackURL);
            // The whole OrderJson text is sent under the key "orderId".
            result = doPost(payCallbackURL, "orderId", OrderJson);
            Log.e("payCallbak", "result:"+result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts a UIDReq with the player id, server id and channel as JSON in the form field "req",
     * and returns the reply body.
     */
    public static String NotifyServerGetUID(String PlayerId, int ServerId, int Channel) {
        // This local variable shadows the static uid field, so the reply is only returned and
        // never stored.
        String uid = "";
        UIDReq getApiUid = new UIDReq();
        getApiUid.setChannel(Channel);
        getApiUid.setPlayerId(PlayerId);
        getApiUid.setServerId(ServerId);
        try {
            uid = doPost(SDKURLConfig.GET_UID_PATH, "req", RsJson.toJson(getApiUid));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uid;
    }

    /**
     * A fixed 450 unless a subclass overrides it. RsGameThirdSDKPay logs the value for one
     * platform.
     */
    public int getChannelId() {
        return 450;
    }
}
