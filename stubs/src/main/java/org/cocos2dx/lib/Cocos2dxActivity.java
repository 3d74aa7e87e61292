package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the cocos2d-x engine's activity: a plain Activity whose engine thread is the main
 * looper, so questGLEvent runs the event there.
 */
public class Cocos2dxActivity extends Activity {
	private final Handler glThread = new Handler(Looper.getMainLooper());

	public void questGLEvent(Runnable event) {
		glThread.post(event);
	}
}
