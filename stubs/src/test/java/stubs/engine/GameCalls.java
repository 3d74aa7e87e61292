package stubs.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the game (cocos2d-x engine and its Lua side): what the engine's native entry points
 * received, in order. Each shadow records and prints its call here, so a run shows what the game got.
 */
public class GameCalls {
	private static final List<String> calls = new ArrayList<String>();

	public static synchronized void record(String name, Object... args) {
		String call = name + Arrays.deepToString(args);
		System.out.println("[game] " + call);
		calls.add(call);
	}

	public static synchronized List<String> all() {
		return new ArrayList<String>(calls);
	}

	public static synchronized void clear() {
		calls.clear();
	}
}
