package vn.ixvalia.core.utility;

public final class StringUtility {
	/** True for null or "". */
	public static boolean isEmpty(String text) {
		// Only null and zero length count. Whitespace is not empty.
		return text == null || text.length() == 0;
	}
}
