/*
 * Sends requests through ApiManager and turns each response into a shared dialog update and, on
 * success, a broadcast inside the app's own package. Each call method passes its arguments to the
 * matching ApiManager method together with an HttpHandler. In that handler, onStart shows the
 * dialog. onSuccess puts the string form of the response body under "com.mcsdk.response" in an
 * Intent whose action names the call, sends it, then dismisses the dialog. Retry, error and cancel
 * only dismiss. Every handler of one instance uses that instance's single dialog and Activity, and
 * the login call also stores the user and finishes the given Login screen.
 */
package vn.ixvalia.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import vn.ixvalia.core.dao.MCPay;
import vn.ixvalia.core.dao.Register;
import vn.ixvalia.core.dao.ScratchCard;
import vn.ixvalia.core.network.https.ApiManager;
import vn.ixvalia.core.network.https.HttpHandler;
import vn.ixvalia.core.network.https.HttpResponse;
import vn.ixvalia.core.ui.main.Login;

/**
 * Process-wide holder for one SDK instance; it keeps the Activity and ProgressDialog of the last
 * Activity that asked for it.
 */
public class MCSDK {
    /**
     * The one instance that getInstance hands out. It is replaced whenever a different Activity
     * asks, and callers that still hold the old object keep using its Activity and dialog.
     */
    private static MCSDK mcsdk;
    /**
     * Shared by every request started on this instance. A second request started while one is
     * running shows the same dialog, and the first request to dismiss it closes it for both.
     */
    private ProgressDialog progressDialog;
    /**
     * Gives the package name that limits every broadcast, and acts as the Context that sends it.
     */
    private Activity activity;

    /**
     * The dialog is only built here; nothing is shown until a request's onStart runs. The
     * constructor is public, so creating an instance directly skips getInstance and leaves the
     * shared instance unchanged.
     */
    public MCSDK(Activity activity) {
        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        // The user cannot close the dialog with the back key, so only the handler callbacks below
        // remove it.
        progressDialog.setCancelable(false);
    }

    /**
     * A new instance is made when none exists yet or another Activity asks, so the dialog never
     * belongs to a finished Activity.
     */
    public static MCSDK getInstance(Activity activity) {
        // The check sits outside the synchronized block and is not repeated inside, so two
        // threads that both see it true can each build an instance and the last write wins.
        if (mcsdk == null || mcsdk.activity != activity) {
            synchronized (MCSDK.class) {
                // Replaces the shared instance whether or not it was null, for example when
                // Activity B asks after Activity A.
                mcsdk = new MCSDK(activity);
            }
        }
        // A concurrent caller may see a different object than the one this thread just built.
        return mcsdk;
    }

    /**
     * The request's outcome reaches callers only through the "com.mcsdk.register" broadcast; this
     * method returns nothing.
     */
    public void callRegisterApi(Register register) {
        ApiManager.callRegisterApi(register, new HttpHandler() {
            @Override
            public void onStart(HttpResponse response) {
                progressDialog.show();
            }

            @Override
            public void onSuccess(HttpResponse response) {
                Intent broadcast = new Intent("com.mcsdk.register");
                // Limits delivery to receivers in this app's own package, so the response body is
                // not sent to other apps.
                broadcast.setPackage(activity.getPackageName());
                Bundle b = new Bundle();
                // responseBody must be non-null here, because toString is called on it before the
                // broadcast is sent.
                b.putString("com.mcsdk.response", response.responseBody.toString());
                broadcast.putExtras(b);
                activity.sendBroadcast(broadcast);
                // Runs after sendBroadcast, so the dialog stays up until the broadcast has been
                // handed off.
                progressDialog.dismiss();
            }

            @Override
            public void onRetry(HttpResponse response) {
                // A retry closes the dialog, and no broadcast is sent for it.
                progressDialog.dismiss();
            }

            @Override
            public void onTimeOut() {

            }

            @Override
            public void onError(HttpResponse response) {
                // Errors close the dialog without a broadcast, so receivers hear nothing on
                // failure.
                progressDialog.dismiss();
            }

            @Override
            public void onCancel(HttpResponse response) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Follows the same show, broadcast and dismiss flow as register, using the action
     * "com.mcsdk.recharge.from.mcpay".
     */
    public void callRechargeFromMCPay(MCPay mcPay) {
        ApiManager.callRechargeFromMCPay(mcPay, new HttpHandler() {
            @Override
            public void onStart(HttpResponse response) {
                progressDialog.show();
            }

            @Override
            public void onSuccess(HttpResponse response) {
                // Receivers must register for this exact action to get recharge results paid
                // through MCPay.
                Intent broadcast = new Intent("com.mcsdk.recharge.from.mcpay");
                broadcast.setPackage(activity.getPackageName());
                Bundle b = new Bundle();
                b.putString("com.mcsdk.response", response.responseBody.toString());
                broadcast.putExtras(b);
                activity.sendBroadcast(broadcast);
                progressDialog.dismiss();
            }

            @Override
            public void onRetry(HttpResponse response) {
                progressDialog.dismiss();
            }

            @Override
            public void onTimeOut() {

            }

            @Override
            public void onError(HttpResponse response) {
                progressDialog.dismiss();
            }

            @Override
            public void onCancel(HttpResponse response) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * The scratch-card recharge flow. Only the ApiManager method and the action string differ from
     * the MCPay one.
     */
    public void callRechargeFromScratchCard(ScratchCard scratchCard) {
        ApiManager.callRechargeFromScratchCard(scratchCard, new HttpHandler() {
            @Override
            public void onStart(HttpResponse response) {
                progressDialog.show();
            }

            @Override
            public void onSuccess(HttpResponse response) {
                // This action differs from the MCPay action only in its suffix, so receivers can
                // tell the two recharge sources apart.
                Intent broadcast = new Intent("com.mcsdk.recharge.from.scratch.card");
                broadcast.setPackage(activity.getPackageName());
                Bundle b = new Bundle();
                b.putString("com.mcsdk.response", response.responseBody.toString());
                broadcast.putExtras(b);
                activity.sendBroadcast(broadcast);
                progressDialog.dismiss();
            }

            @Override
            public void onRetry(HttpResponse response) {
                progressDialog.dismiss();
            }

            @Override
            public void onTimeOut() {

            }

            @Override
            public void onError(HttpResponse response) {
                progressDialog.dismiss();
            }

            @Override
            public void onCancel(HttpResponse response) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * All three strings go to ApiManager unchanged; nothing here checks them.
     */
    public void callChangePassWordApi(String userid, String oldPassword, String newPassword) {
        ApiManager.callChangePassWordApi(userid, oldPassword, newPassword, new HttpHandler() {
            @Override
            public void onStart(HttpResponse response) {
                progressDialog.show();
            }

            @Override
            public void onSuccess(HttpResponse response) {
                // Password-change results arrive under this action, with the raw body as the only
                // extra.
                Intent broadcast = new Intent("com.mcsdk.changepass");
                broadcast.setPackage(activity.getPackageName());
                Bundle b = new Bundle();
                b.putString("com.mcsdk.response", response.responseBody.toString());
                broadcast.putExtras(b);
                activity.sendBroadcast(broadcast);
                progressDialog.dismiss();
            }

            @Override
            public void onRetry(HttpResponse response) {
                progressDialog.dismiss();
            }

            @Override
            public void onTimeOut() {

            }

            @Override
            public void onError(HttpResponse response) {
                progressDialog.dismiss();
            }

            @Override
            public void onCancel(HttpResponse response) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * login is final so the anonymous handler can capture it and close that screen once the login
     * succeeds.
     */
    public void callLoginApi(final Login login, String user, String pass) {
        ApiManager.callLoginApi(user, pass, new HttpHandler() {
            @Override
            public void onStart(HttpResponse response) {
                progressDialog.show();
            }

            @Override
            public void onSuccess(HttpResponse response) {
                // The Receiver reads the user from LOGIN, so a successful login stores it first.
                Login.storeUser(activity, response.responseBody);
                // The broadcast is sent after storeUser returns, so the stored user exists before
                // any receiver runs.
                Intent broadcast = new Intent("com.mcsdk.login");
                broadcast.setPackage(activity.getPackageName());
                Bundle b = new Bundle();
                b.putString("com.mcsdk.response", response.responseBody.toString());
                broadcast.putExtras(b);
                activity.sendBroadcast(broadcast);
                // The dialog is dismissed before login.finish(), so it is gone before the Login
                // screen closes.
                progressDialog.dismiss();
                // The screen closes only on success; on error, retry or cancel it stays open so
                // the user can try again.
                login.finish();
            }

            @Override
            public void onRetry(HttpResponse response) {
                progressDialog.dismiss();
            }

            @Override
            public void onTimeOut() {

            }

            @Override
            public void onError(HttpResponse response) {
                // A failed login only closes the dialog; the Login screen stays open with no
                // broadcast.
                progressDialog.dismiss();
            }

            @Override
            public void onCancel(HttpResponse response) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * The game value is passed through unchanged to pick which news list is fetched.
     */
    public void callGetNewsListApi(String game) {
        ApiManager.callGetNewsListApi(game, new HttpHandler() {
            @Override
            public void onStart(HttpResponse response) {
                progressDialog.show();
            }

            @Override
            public void onSuccess(HttpResponse response) {
                // Receivers get the news list as the raw string form of the response body and must
                // parse it themselves.
                Intent broadcast = new Intent("com.mcsdk.newslist");
                broadcast.setPackage(activity.getPackageName());
                Bundle b = new Bundle();
                b.putString("com.mcsdk.response", response.responseBody.toString());
                broadcast.putExtras(b);
                activity.sendBroadcast(broadcast);
                progressDialog.dismiss();
            }

            @Override
            public void onRetry(HttpResponse response) {
                progressDialog.dismiss();
            }

            @Override
            public void onTimeOut() {

            }

            @Override
            public void onError(HttpResponse response) {
                progressDialog.dismiss();
            }

            @Override
            public void onCancel(HttpResponse response) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Fetches one article by the id given, using the same dialog and broadcast flow.
     */
    public void callGetNewsDetailApi(String articleId) {
        ApiManager.callGetNewsDetailApi(articleId, new HttpHandler() {
            @Override
            public void onStart(HttpResponse response) {
                progressDialog.show();
            }

            @Override
            public void onSuccess(HttpResponse response) {
                // Receivers must register for this exact string, spelled as it stands, or they
                // will not get article details.
                Intent broadcast = new Intent("com.mcsdk.newsdetaile");
                broadcast.setPackage(activity.getPackageName());
                Bundle b = new Bundle();
                b.putString("com.mcsdk.response", response.responseBody.toString());
                broadcast.putExtras(b);
                activity.sendBroadcast(broadcast);
                progressDialog.dismiss();
            }

            @Override
            public void onRetry(HttpResponse response) {
                progressDialog.dismiss();
            }

            @Override
            public void onTimeOut() {

            }

            @Override
            public void onError(HttpResponse response) {
                progressDialog.dismiss();
            }

            @Override
            public void onCancel(HttpResponse response) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Looks up the link for the given game and delivers it under "com.mcsdk.externallink".
     */
    public void callGetExternalLinkApi(String game) {
        ApiManager.callGetExternalLinkApi(game, new HttpHandler() {
            @Override
            public void onStart(HttpResponse response) {
                progressDialog.show();
            }

            @Override
            public void onSuccess(HttpResponse response) {
                Intent broadcast = new Intent("com.mcsdk.externallink");
                broadcast.setPackage(activity.getPackageName());
                Bundle b = new Bundle();
                b.putString("com.mcsdk.response", response.responseBody.toString());
                broadcast.putExtras(b);
                activity.sendBroadcast(broadcast);
                // As in every call here, the dialog is dismissed only after the broadcast has been
                // sent.
                progressDialog.dismiss();
            }

            @Override
            public void onRetry(HttpResponse response) {
                progressDialog.dismiss();
            }

            @Override
            public void onTimeOut() {

            }

            @Override
            public void onError(HttpResponse response) {
                progressDialog.dismiss();
            }

            @Override
            public void onCancel(HttpResponse response) {
                progressDialog.dismiss();
            }
        });
    }
}
