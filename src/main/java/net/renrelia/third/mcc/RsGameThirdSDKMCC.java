/*
 * Connects the game's SDK base class to the mobile core SDK. Init stores the activity and context
 * in static fields shared with MCReceiver, initialises InterfaceManager, registers the receiver
 * and fetches the on/off flags. Login and Pay only open SDK forms, and their results come back as
 * broadcasts to MCReceiver. A serverId of "-1" means no server is chosen: SubmitExtendData and Pay
 * set it, SwitchLogin resets it, and Resume acts only once it is set.
 */
package net.renrelia.third.mcc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import lucdai.mobaygames.com.MainActivity;
import net.renrelia.CollectData.Unid;

import net.renrelia.third.RsGameThirdSDKBase;
import net.renrelia.third.RsJson;
import net.renrelia.third.userInfo;

import org.json.JSONException;
import org.json.JSONObject;

import vn.ixvalia.core.InterfaceManager;
import vn.ixvalia.core.config.SdkConfig;
import vn.ixvalia.core.extend.ServerIdManager;
import vn.ixvalia.core.network.https.ApiManager;
import vn.ixvalia.core.network.https.HttpHandler;
import vn.ixvalia.core.network.https.HttpResponse;
import vn.ixvalia.core.service.AssistiveTouchService;
import vn.ixvalia.core.util.ComplexPreferences;

public class RsGameThirdSDKMCC extends RsGameThirdSDKBase {
    private final String TAG = "RsGameThirdSDKMCC";
    /**
     * Static because MCReceiver.alert builds its dialogs on it; Init writes it through this, which
     * still sets the one shared field.
     */
    public static Activity gameActivity;
    public static Context gameContext;
    private static InterfaceManager interfaceManager;
    private static MCReceiver receiver;
    ServerIdManager serverIdManager;
    private String serverId = "-1";
    /**
     * Where showMainFormIcon places the icon. ShowFloatButton overwrites both values, and the next
     * SubmitExtendData or Resume uses them.
     */
    private int floatButtonX = 500;
    private int floatButtonY = 200;

    @Override
    public void Init(Activity activity, Context context, MainActivity rsGameActivity) {
        this.gameActivity = activity;
        this.gameContext = context;

        interfaceManager = InterfaceManager.getInstance();
        interfaceManager.init(context);
        receiver = MCReceiver.getInstance();
        // MCReceiver hears only these actions. com.mcsdk.onoffservice is also the action
        // fetchOnOffConfig broadcasts itself.
        IntentFilter it = new IntentFilter();
        it.addAction("com.mcsdk.login");
        it.addAction("com.mcsdk.cardtype");
        it.addAction("com.mcsdk.recharge.from.scratch.card");
        it.addAction("com.mcsdk.recharge.from.mcpay");
        it.addAction("com.mcsdk.changepass");
        it.addAction("com.mcsdk.newslist");
        it.addAction("com.mcsdk.newsdetaile");
        it.addAction("com.mcsdk.externallink");
        it.addAction("com.mcsdk.onoffservice");
        it.addAction("com.mcsdk.register");
        it.addAction("com.mcsdk.credit.card");
        // From API 33 the export flag can be given. Not exported restricts delivery to broadcasts
        // from this app, such as the package-scoped one fetchOnOffConfig sends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, it, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, it);
        }
        serverIdManager = new ServerIdManager(gameContext);
        // Runs after registration so that the broadcast sent when the on/off reply arrives can
        // reach the receiver.
        fetchOnOffConfig();
    }

    /**
     * Stores the on/off flags' data under "onOff" and broadcasts the reply; on the first start it
     * also reports the install, and marks first_run once that is sent.
     */
    private void fetchOnOffConfig() {
        final ComplexPreferences preferences = ComplexPreferences.getComplexPreferences(gameContext, null, Context.MODE_PRIVATE);
        ApiManager.callOnOffServiceApi(SdkConfig.GAME, new ReplyHandler() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    // Only the data object is saved, as a string. A body that isn't JSON or lacks
                    // data is logged and leaves the old value, yet the raw body is still broadcast
                    // below.
                    preferences.putObject("onOff", new JSONObject(response.responseBody).getJSONObject("data").toString());
                    preferences.commit();
                } catch (JSONException e) {
                    Log.e(TAG, "onOff: " + e);
                }
                Intent broadcast = new Intent("com.mcsdk.onoffservice");
                broadcast.setPackage(gameContext.getPackageName());
                broadcast.putExtra("com.mcsdk.onoffservice", response.responseBody);
                gameContext.sendBroadcast(broadcast);
            }
        });
        // Checked right after the on/off call is queued. first_run is written only when the
        // tracking call succeeds, so a failed report is sent again on the next Init.
        if (preferences.getObject("first_run", String.class) == null) {
            Unid.init(gameContext);
            ApiManager.sendTracking(SdkConfig.GAME, SdkConfig.CONTENT_PROVIDER, Unid.getUnid(0), Build.VERSION.SDK_INT,
                    Build.MODEL, new ReplyHandler() {
                        @Override
                        public void onSuccess(HttpResponse response) {
                            preferences.putObject("first_run", "1");
                            preferences.commit();
                        }
                    });
        }
    }

    /** A reply of which only success matters. */
    private abstract static class ReplyHandler implements HttpHandler {
        /**
         * Every non-success callback is empty, so start, retry, timeout, error and cancel are all
         * ignored by the handlers above.
         */
        public void onStart(HttpResponse response) {
        }

        public void onRetry(HttpResponse response) {
        }

        public void onTimeOut() {
        }

        public void onError(HttpResponse response) {
        }

        public void onCancel(HttpResponse response) {
        }
    }

    @Override
    public void Login() {
        // Only opens the form; the outcome arrives later as a broadcast to MCReceiver, which
        // reports it to the game.
        interfaceManager.showLoginForm(gameContext);
    }

    @Override
    public void SwitchLogin() {
        Log.e(TAG, "switchLogin,stopservice:assistiveTouchService");
        // Clears the saved login, stops the assistive-touch service and resets serverId, so Resume
        // stays idle until a server is submitted again.
        Logout();
        Intent serviceIntent = new Intent(gameContext, AssistiveTouchService.class);
        gameContext.stopService(serviceIntent);
        serverId = "-1";
    }

    @Override
    public void Logout() {
        ComplexPreferences preferences = ComplexPreferences.getComplexPreferences(gameContext, null, Context.MODE_PRIVATE);
        preferences.deleting("LOGIN");
        preferences.commit();
    }

    @Override
    public void SubmitExtendData(String data) {
        // data must be JSON that maps onto userInfo; its zone id becomes the current server.
        userInfo userinfo = (userInfo) RsJson.toObj(data, userInfo.class);
        serverId = userinfo.getZoneId();
        serverIdManager.setServerId(serverId);
        // Without a login, the form is shown and no icon; a later SubmitExtendData or Resume shows
        // the icon once logged in.
        if (!interfaceManager.isloggedIn(gameContext)) {
            interfaceManager.showLoginForm(gameContext);
        } else {
            // show the floating main-form icon once a server is selected
            if (serverIdManager.getServerId() != null) {
                // The icon is placed where ShowFloatButton last put it (500,200 until then).
                interfaceManager.showMainFormIcon(gameContext, floatButtonX, floatButtonY);
            }
        }
    }

    @Override
    public void Pay(int payId, float money, int _serverId, String roleId, String roleName, String roleGrade, String info, String OrderJson) {
        // Of the arguments, only _serverId is used; the pay outcome reaches the game through
        // MCReceiver's recharge callbacks.
        this.serverId = String.valueOf(_serverId);
        serverIdManager.setServerId(String.valueOf(_serverId));
        interfaceManager.showPaymentForm(gameContext, new InterfaceManager.OnResultListener() {
            @Override
            public void onResult(Boolean isTrue) {
                if (isTrue) {
                    Log.d(TAG, "cmnr show payment true");
                } else {
                    Log.d(TAG, "cmnr show payment false");
                }
            }
        });
    }

    @Override
    public void ExitSDK() {
        super.ExitSDK();
        // Nulling after unregistering lets ExitSDK and OnDestroy both run without a second
        // unregisterReceiver, which Android would reject with IllegalArgumentException.
        if (receiver != null) {
            gameContext.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void Resume() {
        // Idle before any server is submitted or after SwitchLogin; otherwise it repeats
        // SubmitExtendData's login-or-icon step.
        if (!serverId.equals("-1")) {
            serverIdManager.setServerId(serverId);
            if (!interfaceManager.isloggedIn(gameContext)) {
                interfaceManager.showLoginForm(gameContext);
            } else {
                // show the floating main-form icon once a server is selected
                if (serverIdManager.getServerId() != null) {
                    interfaceManager.showMainFormIcon(gameContext, floatButtonX, floatButtonY);
                }
            }
        }
    }

    @Override
    public void Pause() {
        Log.e(TAG, "Pause,stopservice:assistiveTouchService");
        // Resume shows the icon again through showMainFormIcon when a server is set.
        Intent serviceIntent = new Intent(gameContext, AssistiveTouchService.class);
        gameContext.stopService(serviceIntent);
    }

    //Call when exit game
    @Override
    public void OnDestroy() {
        // Unlike ExitSDK, this also deletes the saved LOGIN entry and does not call super.ExitSDK.
        Logout();
        if (receiver != null) {
            gameContext.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void ShowFloatButton(float x, float y) {
        // The cast truncates toward zero, e.g. 120.9 becomes 120; the icon moves only on its next
        // showing.
        floatButtonX = (int) x;
        floatButtonY = (int) y;
    }

    @Override
    public void DestroyFloatButton() {
        // The stored position is kept, so a later showing reuses it.
        interfaceManager.hideMainFormIcon(gameContext);
    }
}
