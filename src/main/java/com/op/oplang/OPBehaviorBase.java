package com.op.oplang;

import com.op.opluacore.OPLuaCoreInterface;

/**
 * Reports a behaviour event (type and value) to the game's Lua side.
 */
public class OPBehaviorBase {
	public static void opSendBehaviorInfo(int type, int value) {
		// The Lua side receives type first, then value.
		OPLuaCoreInterface.opLuaDefault("opSendBehaviorInfo", type, value);
	}
}
