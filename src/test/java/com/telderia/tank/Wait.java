package com.telderia.tank;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the main looper's posted work until a condition holds, as background replies arrive. */
public class Wait {
	public static void until(Callable<Boolean> condition) throws Exception {
		// The deadline is 10 s from the first call. The condition is always checked at least once,
		// after idling.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The pause lets background threads deliver their replies before the next idle.
			Thread.sleep(20);
		}
	}
}
