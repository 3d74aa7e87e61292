package stubs.engine;

import org.cocos2dx.lib.Cocos2dxMemoryDump;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the engine's native memory report: records the figures it gets. */
@Implements(value = Cocos2dxMemoryDump.class, isInAndroidSdk = false)
public class ShadowCocos2dxMemoryDump {
	@Implementation
	protected static void nativeMemoryUpdate(int restMemoryInKbytes, int usedMemoryInKbytes, boolean isLow) {
		GameCalls.record("memory", restMemoryInKbytes, usedMemoryInKbytes, isLow);
	}
}
