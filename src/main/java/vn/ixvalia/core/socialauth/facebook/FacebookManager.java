/*
 * Wraps the Facebook SDK's process-wide active Session for one activity. The constructor installs
 * a session only when none is active: it restores one from the saved-state bundle when it can, or
 * else creates one and opens it for read with email and birthday permissions. Every other method
 * looks up Session.getActiveSession() afresh, so each one acts on whatever session is active at
 * call time. The owning activity calls start and finish to attach and detach the status callback,
 * saves state through onSaveInstanceState, and forwards activity results to updateAuthResult.
 */
package vn.ixvalia.core.socialauth.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Arrays;
import java.util.List;

public class FacebookManager {
    private Activity activity;
    private Bundle bundle;
    private Session.StatusCallback statusCallback;

    /**
     * Read permissions requested on the first open; PERMISSION_LIST is a fixed-size list view over
     * this array.
     */
    String[] PERMISSION_ARRAY_READ = {"email","user_birthday"};
    List<String> PERMISSION_LIST = Arrays.asList(PERMISSION_ARRAY_READ);

    public FacebookManager(Activity _activity, Session.StatusCallback _statusCallback, Bundle _bundle) {
        this.activity = _activity;
        this.statusCallback = _statusCallback;
        this.bundle = _bundle;

        Session session = Session.getActiveSession();
        if (session == null) {
            if (_bundle != null) {
                session = Session.restoreSession(_activity, null, _statusCallback, _bundle);
            }
            if (session == null) {
                session = new Session(_activity);
            }
            Session.OpenRequest openRequest = new Session.OpenRequest(_activity).setPermissions(PERMISSION_LIST).setCallback(_statusCallback);
            // A session restored from the bundle may already be open, in which case it is not
            // opened a second time.
            if (!session.isOpened()) {
                session.openForRead(openRequest);
            }
            Session.setActiveSession(session);
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                openRequest = new Session.OpenRequest(_activity).setCallback(_statusCallback);
                session.openForRead(openRequest);
            }
        }
    }

    public void start() {
        final Session session = Session.getActiveSession();
        session.addCallback(this.statusCallback);
    }

    public void finish() {
        final Session session = Session.getActiveSession();
        session.removeCallback(this.statusCallback);
    }

    public void onSaveInstanceState(Bundle outState) {
        Session session = Session.getActiveSession();
        Session.saveSession(session, outState);
    }

    public void login() {
        final Session session = Session.getActiveSession();
        // The active session is reused when it has neither opened nor closed; otherwise
        // openActiveSession, with the login UI allowed, is asked for an active session.
        if (!session.isOpened() && !session.isClosed()) {
            Session.OpenRequest openRequest = new Session.OpenRequest(this.activity).setCallback(this.statusCallback);
            session.openForRead(openRequest);
        } else {
            Session.openActiveSession(this.activity, true, this.statusCallback);
        }
    }

    public boolean isLoggedIn() {
        Session session = Session.getActiveSession();
        return session.isOpened() && !session.isClosed();
    }

    public String getAccessToken() {
        Session session = Session.getActiveSession();
        String token = null;
        if (session.isOpened() && !session.isClosed()) {
            token = session.getAccessToken();
        }
        return token;
    }

    public void logout() {
        Session session = Session.getActiveSession();
        if (session.isOpened() && !session.isClosed()) {
            session.closeAndClearTokenInformation();
        }
    }

    /**
     * Must receive the activity's onActivityResult arguments, or the session does not learn the
     * outcome of a login dialog it started.
     */
    public void updateAuthResult(int requestCode, int resultCode, Intent data) {
        Session.getActiveSession().onActivityResult(this.activity, requestCode, resultCode, data);
    }
}
