package com.op.opluacore;

/**
 * Hands a named call and its arguments to the game's Lua side.
 */
public class OPLuaCoreInterface {
	public static void opLuaDefault(String name, Object... args) {
		opLuaCall(name, args);
	}

	/**
	 * Implemented natively. The library must be loaded before the first call.
	 */
	private static native void opLuaCall(String name, Object[] args);
}
