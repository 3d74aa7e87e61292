/*
 * Twitter implementation of the login dialog's hooks. getLoginUrl runs on GetUrlTask's background
 * thread, creates the Twitter client and the request token, and keeps both in fields; initWebView
 * then loads the authorization page. TwitterWebViewClient watches navigation for the sign-in
 * callback scheme. It hands the verifier, with the stored request token and client, to
 * GetAccessTokenTask, which reports the access token to the listener.
 */
package vn.ixvalia.core.socialauth.twitter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

import vn.ixvalia.core.utility.SmartLog;

public class TwitterLoginDialog extends CustomSocialDialog {
    private static final String TAG = "TwitterLoginDialog";
    private RequestToken mRequestToken;
    private Twitter mTwitter;

    public TwitterLoginDialog(Context context, SocialDialogListener listener) {
        super(context, listener);
    }

    @Override
    public void initWebView(String loginUrl) {
        // getLoginUrl returns an empty string when the request-token call throws, so an empty
        // value means failure here.
        if (loginUrl.equalsIgnoreCase("")) {
            mListener.onError("Empty url");
            self.dismiss();
        } else {
            LinearLayout webViewContainer = new LinearLayout(getContext());
            mWebView = new WebView(getContext());
            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.setWebViewClient(new TwitterWebViewClient());
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.clearCache(true);
            mWebView.loadUrl(loginUrl);

            // Padding is half the close icon's width on each side; a 48-pixel icon gives 24
            // pixels, so the icon at the top-left corner overlaps the page edge.
            int margin = mCloseImage.getDrawable().getIntrinsicWidth() / 2;
            webViewContainer.setPadding(margin, margin, margin, margin);
            webViewContainer.addView(mWebView);
            mContent.addView(webViewContainer);

            // Added after the container, so the FrameLayout draws the close image on top of the
            // page.
            mContent.addView(mCloseImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public String getLoginUrl() {
        String url = "";
        try {
            mTwitter = new TwitterFactory().getInstance();
            mTwitter.setOAuthConsumer(TwitterConfig.TWITTER_CONSUMER_KEY, TwitterConfig.TWITTER_CONSUMER_SECRET);
            // The request token is kept for the verifier exchange in shouldOverrideUrlLoading.
            mRequestToken = mTwitter.getOAuthRequestToken(TwitterConfig.OAUTH_CALLBACK_URL_SIGN_IN);
            // force_login=true asks Twitter's authorization page to request credentials even when
            // a Twitter session is already signed in.
            url = mRequestToken.getAuthorizationURL() + "&force_login=true";
        } catch (TwitterException te) {
            SmartLog.d(TAG, te.getMessage());
        }
        return url;
    }

    public class TwitterWebViewClient extends WebViewClient {
        private static final String TAG = "TwitterWebViewClient";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean override = true;
            super.shouldOverrideUrlLoading(view, url);

            SmartLog.e(TAG, "OverrideUrlLoading, Load URL:" + url);

            Uri uri = Uri.parse(url);
            // The sign-in callback carries the verifier; exchange it for an access token
            if (uri != null && uri.getScheme().equals(TwitterConfig.OAUTH_CALLBACK_SCHEME_SIGN_IN)) {
                String verifier = uri.getQueryParameter("oauth_verifier");
                try {
                    TokenInfo info = new TokenInfo(mRequestToken, verifier);
                    GetAccessTokenTask task = new GetAccessTokenTask(mTwitter, info, mListener);
                    // The exchange runs in the background; its result reaches the listener from
                    // onPostExecute.
                    task.execute(new Void[]{null});

                } catch (Exception e) {
                    SmartLog.e(TAG, "Login Twitter fail - " + e.getMessage());
                    mSpinner.dismiss();
                    mListener.onError(e.getMessage());
                    self.dismiss();
                    // Returning false after a failure lets the web view handle the URL itself.
                    override = false;
                }
            } else {
                // Other URLs are loaded into the same web view, and returning true stops a
                // duplicate default load.
                view.loadUrl(url);
            }
            return override;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            SmartLog.d(TAG, "Started loading URL: " + url);
            mSpinner.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            SmartLog.d(TAG, "Finished loading URL: " + url);
            mSpinner.dismiss();
            // The close button becomes visible once the first page has loaded and stays visible
            // afterwards.
            mCloseImage.setVisibility(View.VISIBLE);
        }
    }
}
