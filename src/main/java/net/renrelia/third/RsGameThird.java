/*
 * Application subclass whose onCreate only calls the superclass.
 */
package net.renrelia.third;

import android.app.Application;

public class RsGameThird extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
