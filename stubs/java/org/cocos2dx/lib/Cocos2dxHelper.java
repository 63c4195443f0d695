package org.cocos2dx.lib;

/**
 * Stand-in for the engine's helper (not the engine): ends the game's process.
 */
public class Cocos2dxHelper {
	public static void terminateProcess() {
		System.out.println("[engine] terminateProcess");
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
