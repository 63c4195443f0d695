package org.cocos2dx.lib;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the engine's bridge into Lua (not the engine). It records and prints each value
 * handed to a Lua function id, and which ids were retained or released.
 */
public class Cocos2dxLuaJavaBridge {
	private static final Map<Integer, String> values = new HashMap<Integer, String>();
	private static final Set<Integer> released = new HashSet<Integer>();

	public static synchronized int callLuaFunctionWithString(int luaFunctionId, String value) {
		System.out.println("[lua] function " + luaFunctionId + " <- " + value);
		values.put(luaFunctionId, value);
		return 0;
	}

	public static synchronized int retainLuaFunction(int luaFunctionId) {
		System.out.println("[lua] retain " + luaFunctionId);
		released.remove(luaFunctionId);
		return 0;
	}

	public static synchronized int releaseLuaFunction(int luaFunctionId) {
		System.out.println("[lua] release " + luaFunctionId);
		released.add(luaFunctionId);
		return 0;
	}

	/** The last value handed to the function, or null. */
	public static synchronized String valueOf(int luaFunctionId) {
		return values.get(luaFunctionId);
	}

	public static synchronized boolean isReleased(int luaFunctionId) {
		return released.contains(luaFunctionId);
	}
}
