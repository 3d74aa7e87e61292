/*
 * Base full-screen dialog for a web-based OAuth login. On creation it shows a spinner and runs
 * GetUrlTask, which calls the getLoginUrl hook off the main thread. A null URL reports onError and
 * dismisses the dialog; any other URL goes to the initWebView hook. Both hooks do nothing here, so
 * subclasses supply the page and the web view. The close image, the spinner's cancel and the back
 * key all go through cancelDialog, which reports onCancel. GetAccessTokenTask and TokenInfo carry
 * the final exchange of request token and verifier, reporting onComplete or onError to the
 * listener.
 */
package vn.ixvalia.core.socialauth.twitter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

import vn.ixvalia.core.R;
import vn.ixvalia.core.utility.SmartLog;

public class CustomSocialDialog extends Dialog {
    protected String TAG = "CustomSocialDialog";
    protected FrameLayout mContent;
    protected ImageView mCloseImage;
    protected ProgressDialog mSpinner;
    protected WebView mWebView;
    protected SocialDialogListener mListener;
    /**
     * Points at this dialog so anonymous and inner classes, where this means something else, can
     * dismiss it.
     */
    protected CustomSocialDialog self;

    public CustomSocialDialog(Context context, SocialDialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mListener = listener;
        self = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    private void initUI() {
        // Window features must be requested before addContentView adds the frame.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContent = new FrameLayout(getContext());
        addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // Spinner and close image are created before the task starts, since its callbacks and
        // initWebView use them.
        initSpinner();
        initCloseImage();

        // Shows "Checking..." while the URL is fetched; both callbacks reset it to "Loading..."
        // for later page loads.
        mSpinner.setMessage("Checking...");
        mSpinner.show();
        GetUrlTask task = new GetUrlTask(new IGetUrlListener() {
            @Override
            public void onSuccess(String url) {
                SmartLog.e("URL" + url);
                initWebView(url);
                mSpinner.dismiss();
                mSpinner.setMessage("Loading...");
            }

            @Override
            public void onFail() {
                mListener.onError("Error to auth Twitter");
                mSpinner.dismiss();
                mSpinner.setMessage("Loading...");
                self.dismiss();
            }
        });
        task.execute(new Void[]{null});
    }

    private void initCloseImage() {
        mCloseImage = new ImageView(getContext());
        mCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialog();
            }
        });
        mCloseImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_close));
        // Hidden until a subclass reveals it; TwitterLoginDialog does so when a page finishes
        // loading.
        mCloseImage.setVisibility(View.INVISIBLE);
    }

    private void initSpinner() {
        mSpinner = new ProgressDialog(getContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage("Loading...");
        // Back and outside touches cannot cancel the spinner; the listener below sends any cancel
        // through cancelDialog.
        mSpinner.setCancelable(false);
        mSpinner.setCanceledOnTouchOutside(false);
        mSpinner.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                cancelDialog();
            }
        });
    }

    protected void initWebView(String url) {
    }

    /**
     * The base version returns an empty string, which GetUrlTask treats as success, since only
     * null counts as failure.
     */
    protected String getLoginUrl() {
        return "";
    }

    private void cancelDialog() {
        // mWebView is null until a subclass's initWebView creates it.
        if (mWebView != null) {
            mWebView.stopLoading();
        }
        mListener.onCancel();
        self.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        // Back-key presses cancel the login and return true, so the default dialog handling does
        // not run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            cancelDialog();
            isHandled = true;
        } else {
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }

    class GetAccessTokenTask extends AsyncTask<Void, Void, AccessToken> {
        private Twitter twitter;
        private TokenInfo info;
        private SocialDialogListener listener;

        public GetAccessTokenTask(Twitter twitter, TokenInfo info, SocialDialogListener listener) {
            this.twitter = twitter;
            this.info = info;
            this.listener = listener;
        }

        @Override
        protected AccessToken doInBackground(Void... arg) {
            AccessToken accessToken = null;
            try {
                // Any exception leaves the token null, which onPostExecute reports as an error.
                accessToken = twitter.getOAuthAccessToken(info.getRequest(), info.getVerify());
            } catch (Exception e) {
            }
            return accessToken;
        }

        @Override
        protected void onPostExecute(AccessToken accessToken) {
            // A dialog the user already closed has reported onCancel, its one result.
            if (!self.isShowing()) {
                return;
            }
            if (accessToken == null) {
                listener.onError("Error to get user info");
                self.dismiss();
            } else {
                // The dialog is dismissed before onComplete, so the listener runs with it already
                // closed.
                self.dismiss();
                SmartLog.d(TAG, "Login Twitter successfully - Retrieving Access Token");
                listener.onComplete(accessToken);
            }
        }
    }

    class GetUrlTask extends AsyncTask<Void, Void, String> {
        private IGetUrlListener listener;

        public GetUrlTask(IGetUrlListener listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... arg) {
            String url = null;
            try {
                // An exception from the hook yields null, so onFail reports the error.
                url = getLoginUrl();
            } catch (Exception e) {
            }
            return url;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                listener.onFail();
            } else {
                listener.onSuccess(result);
            }
        }
    }

    /**
     * Pairs the request token from the login step with the oauth verifier taken from the callback
     * URL.
     */
    public class TokenInfo {
        private RequestToken request;
        private String verify;

        public TokenInfo(RequestToken request, String verify) {
            this.request = request;
            this.verify = verify;
        }

        public RequestToken getRequest() {
            return request;
        }

        public void setRequest(RequestToken request) {
            this.request = request;
        }

        public String getVerify() {
            return verify;
        }

        public void setVerify(String verify) {
            this.verify = verify;
        }
    }
}
