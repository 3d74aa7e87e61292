package vn.ixvalia.core.socialauth.googleplus;

/**
 * The Google+ moment types the sign-in asks to write.
 */
public final class MomentUtil {
	/**
	 * Full schema addresses, one per requested moment type.
	 */
	public static final String[] ACTIONS = { "http://schemas.google.com/AddActivity" };
}
