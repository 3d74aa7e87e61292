package vn.ixvalia.core.utility;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

public final class UiUtil {
	/** Gives the dialog's window a background of the colour at the opacity (0 to 100 percent). */
	public static void setDialogOpacity(Dialog dialog, int color, int opacityPercent) {
		// Multiplying before dividing keeps integer precision: 50 gives 127, 100 gives 255.
		int alpha = opacityPercent * 255 / 100;
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))));
	}
}
