package com.op.oplang;

import java.io.File;

import android.os.Environment;
import android.util.Log;

/**
 * The framework's log and its local folder (on external storage, ending with a separator).
 */
public class OPFile {
	private static final String TAG = "OPFile";

	public static void opLog(String message) {
		Log.i(TAG, message);
	}

	public static String opFileGetLocalDirPath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "opframework");
		// The result of mkdirs is not checked, so the path is returned even if the folder could
		// not be made.
		dir.mkdirs();
		// The trailing separator lets callers append a file name directly.
		return dir.getPath() + File.separator;
	}
}
