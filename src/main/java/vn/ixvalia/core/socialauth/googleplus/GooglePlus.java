/*
 * Handles Google+ sign-in from a transparent, titleless activity. Each onStart connects the
 * PlusClient. A failed connection is stored, and signIn then either shows a Play services dialog
 * or launches the failure's resolution. That outcome returns through onActivityResult and triggers
 * another connect. Once connected, onConnected fetches an OAuth token on a background task, sets
 * RESULT_OK with the JSON extra and finishes; a token error finishes without setting any result.
 */
package vn.ixvalia.core.socialauth.googleplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import vn.ixvalia.core.Constants;

/**
 * Transparent activity that signs the user in with Google+ and returns the user id,
 * OAuth token and account name as JSON in the result intent.
 */
public class GooglePlus extends Activity
        implements
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        PlusClient.OnAccessRevokedListener, Constants {
    /**
     * Request codes passed to startResolutionForResult and to the Play services error dialog;
     * onActivityResult treats both the same way.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;
    private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;
    /**
     * Dialog id that onCreateDialog switches on.
     */
    private static final int DIALOG_GET_GOOGLE_PLAY_SERVICES = 1;


    /*
     * Google Plus Oauth Response Info
     */
    public static String GOOGLE_PLUS_RESPONSE_INFO_OAUTH = "google_plus_response_info_Oauth";
    /**
     * Built in onCreate, then connected in onStart and again after each successful resolution.
     */
    private PlusClient plusClient;

    /**
     * Last failed connection result, used to start its resolution.
     */
    private ConnectionResult connectionResult;

    /**
     * On activity created
     * Init google plus client
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //make dialog transparent
        setTheme(android.R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // The activity is passed as both the connection listener and the failure listener, so
        // results arrive at onConnected and onConnectionFailed here.
        plusClient = new PlusClient.Builder(this, this, this)
                .setActions(MomentUtil.ACTIONS)
                .build();
    }

    /**
     * Start the sign in flow.
     */
    private void signIn() {
        // Without usable Play services no resolution can run, so the user is shown the dialog from
        // onCreateDialog instead.
        int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (available != ConnectionResult.SUCCESS) {
            showDialog(DIALOG_GET_GOOGLE_PLAY_SERVICES);
            return;
        }
        try {
            // Launches the fix carried by the last failure; its outcome comes back to
            // onActivityResult under REQUEST_CODE_SIGN_IN.
            connectionResult.startResolutionForResult(this, REQUEST_CODE_SIGN_IN);
        } catch (IntentSender.SendIntentException e) {
            // If the resolution intent cannot be sent, connecting again produces a fresh result
            // for onConnectionFailed.
            plusClient.connect();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        plusClient.connect();
    }

    @Override
    public void onAccessRevoked(ConnectionResult status) {
        // A failed revoke drops the connection before reconnecting; either way the client connects
        // again.
        if (!status.isSuccess()) {
            plusClient.disconnect();
        }
        plusClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Stored first because signIn reads this field.
        connectionResult = result;
        signIn();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Person p = plusClient.getCurrentPerson();
        final String id = p.getId();
        final Context context = getApplicationContext();
        AsyncTask task = new AsyncTask() {

            @Override
            protected Object doInBackground(Object... params) {
                try {
                    // GoogleAuthUtil takes the scope as the "oauth2:" prefix followed by a
                    // space-separated scope list; here it holds a single scope.
                    String scope = "oauth2:https://www.googleapis.com/auth/plus.login";
                    /*
                    Build root JSON object
                     */
                    JSONObject jsonObject_Root = new JSONObject();

                    // Collects userId, token and accountName and is nested under the "google" key,
                    // giving {"google":{"userId":…,"token":…,"accountName":…}}.
                    JSONObject jsonObject_ResponseInfoOauth = new JSONObject();
                    try {
                        jsonObject_ResponseInfoOauth.put("userId", id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Any auth or IO failure here finishes with no result set (RESULT_CANCELED).
                    String token = GoogleAuthUtil.getToken(context, plusClient.getAccountName(), scope);

                    try {
                        jsonObject_ResponseInfoOauth.put("token", token);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    try {
                        jsonObject_ResponseInfoOauth.put("accountName", plusClient.getAccountName());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        jsonObject_Root.put("google", jsonObject_ResponseInfoOauth);
                        Intent intent = new Intent();
                        // Callers read the JSON string from this public extra key.
                        intent.putExtra(GOOGLE_PLUS_RESPONSE_INFO_OAUTH, jsonObject_Root.toString());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (UserRecoverableAuthException e) {
                    // This error is recoverable
                    e.printStackTrace();
                    finish();
                } catch (IOException e) {
                    e.printStackTrace();
                    finish();
                } catch (GoogleAuthException e) {
                    e.printStackTrace();
                    finish();
                }
                return null;
            }
        };
        // doInBackground runs off the main thread because getToken blocks on the network.
        task.execute((Object) null);
    }

    /**
     * Handle the result from the Activity in which a PlusClient sign in attempt was made.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // The sign-in resolution and the Play services dialog both end here, and both retry the
        // connection on success.
        if (requestCode == REQUEST_CODE_SIGN_IN
                || requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES) {
            // Skips connect when the client is already connected or mid-connect, so only one
            // attempt runs.
            if (responseCode == Activity.RESULT_OK && !plusClient.isConnected()
                    && !plusClient.isConnecting()) {
                plusClient.connect();
            }
        }

    }

    @Override
    public void onDisconnected() {
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_GET_GOOGLE_PLAY_SERVICES:
                // Availability is checked again because the dialog may be built some time after
                // signIn asked for it.
                int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
                if (available == ConnectionResult.SUCCESS) {
                    return null;
                }
                if (GooglePlayServicesUtil.isUserRecoverableError(available)) {
                    // The error dialog reports back with REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES,
                    // which onActivityResult turns into a reconnect.
                    return GooglePlayServicesUtil.getErrorDialog(
                            available, this, REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES);
                }
                return new AlertDialog.Builder(this)
                        .setMessage("plus_generic_error")
                        .setCancelable(true)
                        .create();
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
}
