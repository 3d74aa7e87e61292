package com.op.oplang;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the UI thread.
 */
public class OPHandle {
	/**
	 * Bound to the main looper, so a post from any thread runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void opSendHandle(Runnable r) {
		handler.post(r);
	}
}
