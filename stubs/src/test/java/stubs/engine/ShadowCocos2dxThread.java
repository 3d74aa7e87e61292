package stubs.engine;

import org.cocos2dx.lib.Cocos2dxThread;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the engine's native thread body: records the handle it runs with, and its thread. */
@Implements(value = Cocos2dxThread.class, isInAndroidSdk = false)
public class ShadowCocos2dxThread {
	@Implementation
	protected static void nativeExecute(int self) {
		GameCalls.record("thread", self, Thread.currentThread().getName());
	}
}
