package com.op.optools;

import android.graphics.drawable.Drawable;

/**
 * Drawables from image files.
 */
public class OPToolsView {
	/** The image file as a drawable, or null when it is missing or can't be read. */
	public static Drawable opCreatDrawable(String path) {
		// Directories and missing files give null before any decode is tried.
		if (path == null || !new java.io.File(path).isFile()) {
			return null;
		}
		return Drawable.createFromPath(path);
	}
}
