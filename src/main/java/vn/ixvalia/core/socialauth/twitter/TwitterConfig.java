/*
 * Holds the Twitter consumer credentials used by TwitterLoginDialog and TwitterManager, along with
 * the OAuth callback schemes and the URLs built from them.
 */
package vn.ixvalia.core.socialauth.twitter;

public final class TwitterConfig {
    public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    public static final String OAUTH_CALLBACK_SCHEME_SIGN_IN = "x-oauthflow-signin-twitter";
    public static final String OAUTH_CALLBACK_SCHEME_SIGN_UP = "x-oauthflow-signup-twitter";
    public static final String OAUTH_CALLBACK_SCHEME_HOME = "x-oauthflow-home-twitter";

    public static String OAUTH_CALLBACK_URL_SIGN_IN = OAUTH_CALLBACK_SCHEME_SIGN_IN + "://callback";
    public static String OAUTH_CALLBACK_URL_SIGN_UP = OAUTH_CALLBACK_SCHEME_SIGN_UP + "://callback";
    public static String OAUTH_CALLBACK_URL_HOME = OAUTH_CALLBACK_SCHEME_HOME + "://callback";
}
