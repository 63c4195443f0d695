package cn.selrilor.common.utils;

/**
 * View helpers.
 */
public class ViewUtils {

	private static long lastClickTime;

	/** Whether this click came less than 500 ms after the previous one. */
	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		boolean fast = now - lastClickTime < 500;
		// Every call, fast or not, becomes the reference for the next one.
		lastClickTime = now;
		return fast;
	}
}
