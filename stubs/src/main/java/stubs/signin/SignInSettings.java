package stubs.signin;

import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in sign-in services' settings (signin.properties): the user each one signs in, and
 * whether it refuses (a test's own call sets that).
 */
public final class SignInSettings {
	private static Properties settings;
	public static volatile boolean refuseFacebook = false;
	public static volatile boolean refuseGoogle = false;
	public static volatile boolean refuseGoogleToken = false;

	public static synchronized String get(String key) {
		if (settings == null) {
			settings = new Properties();
			try {
				InputStream in = SignInSettings.class.getClassLoader().getResourceAsStream("signin.properties");
				settings.load(in);
				in.close();
			} catch (Exception e) {
				throw new IllegalStateException("signin.properties", e);
			}
		}
		return settings.getProperty(key);
	}
}
