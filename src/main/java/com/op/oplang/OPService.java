package com.op.oplang;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The framework's Android service: while it runs its context is available to start activities
 * from; opSendHandle posts work to the main thread.
 */
public class OPService extends Service {
	private static OPService service = null;
	/**
	 * Static, so work can be posted even when no service instance is running.
	 */
	private static final OPHandle handle = new OPHandle();

	@Override
	public void onCreate() {
		super.onCreate();
		service = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the reference only if no newer instance has replaced this one.
		if (service == this) {
			service = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Null while the service is not running.
	 */
	public static Context opGetServiceContext() {
		return service;
	}

	public static void opSendHandle(Runnable r) {
		handle.opSendHandle(r);
	}
}
