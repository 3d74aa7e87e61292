package stubs.engine;

import com.op.opluacore.OPLuaCoreInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's Lua side behind OPLuaCoreInterface's native method: records the call.
 */
@Implements(value = OPLuaCoreInterface.class, isInAndroidSdk = false)
public class ShadowOPLuaCoreInterface {
	@Implementation
	protected static void opLuaCall(String name, Object[] args) {
		GameCalls.record("lua." + name, args);
	}
}
