/*
 * Static Twitter helpers. login opens a TwitterLoginDialog that reports to the listener.
 * isAuthenticated and sendTweet each build a fresh client from the consumer keys and a stored
 * token pair. Both return false when StringUtility.isEmpty flags either token string; otherwise
 * they make a network call on the calling thread.
 */
package vn.ixvalia.core.socialauth.twitter;

import android.content.Context;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

import vn.ixvalia.core.utility.SmartLog;
import vn.ixvalia.core.utility.StringUtility;

public class TwitterManager {
    private static final String TAG = "TwitterUtils";

    public static void login(Context context, SocialDialogListener listener) {
        TwitterLoginDialog dlg = new TwitterLoginDialog(context, listener);
        dlg.show();
    }

    public static boolean isAuthenticated(String oauthToken, String oauthSecret) {
        boolean isAuthed = false;

        if (!StringUtility.isEmpty(oauthToken) && !StringUtility.isEmpty(oauthSecret)) {
            AccessToken a = new AccessToken(oauthToken, oauthSecret);

            Twitter twitter = new TwitterFactory().getInstance();
            twitter.setOAuthConsumer(TwitterConfig.TWITTER_CONSUMER_KEY, TwitterConfig.TWITTER_CONSUMER_SECRET);
            twitter.setOAuthAccessToken(a);

            try {
                // A successful account-settings request shows the token pair is accepted; a
                // TwitterException leaves the result false.
                twitter.getAccountSettings();
                isAuthed = true;
            } catch (TwitterException e) {
            }
        }
        return isAuthed;
    }

    public static boolean sendTweet(String oauthToken, String oauthSecret, String msg) {
        boolean status = false;

        if (!StringUtility.isEmpty(oauthToken) && !StringUtility.isEmpty(oauthSecret)) {
            try {
                AccessToken a = new AccessToken(oauthToken, oauthSecret);

                Twitter twitter = new TwitterFactory().getInstance();
                twitter.setOAuthConsumer(TwitterConfig.TWITTER_CONSUMER_KEY, TwitterConfig.TWITTER_CONSUMER_SECRET);
                twitter.setOAuthAccessToken(a);
                // Success is reported only if updateStatus returns without a TwitterException,
                // which is logged.
                twitter.updateStatus(msg);
                status = true;
            } catch (TwitterException te) {
                SmartLog.e(TAG, te.getMessage());
            }
        }
        return status;
    }

}
