package vn.ixvalia.core.util;

import android.content.Context;

/**
 * Screen facts: the orientation (Configuration.ORIENTATION_PORTRAIT 1, LANDSCAPE 2) and width in
 * pixels.
 */
public final class ScreenHelper {
	public static int orientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	public static int getScreenWidth(Context context) {
		// The width belongs to the current orientation, so it changes when the screen rotates.
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
