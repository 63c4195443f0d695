/*
 * Plays Android's launch under Robolectric against a Game harness and prints the visible texts of
 * each screen. The launcher class is loaded by name, so the splash is whatever the manifest names.
 * After 3300 ms it prints the activity the splash started, then starts Main through the harness,
 * imitates Lua's login with function id 1 and shows the next screen. The harness is stopped in
 * finally, even when a step throws.
 */
package com.telderia.tank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The start command (README): plays Android's part in starting the game under Robolectric, and
 * prints what each step showed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Game game = Game.start();
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity splash = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			show(splash);
			Thread.sleep(3300);
			Intent next = shadowOf(splash).getNextStartedActivity();
			System.out.println("[start] the splash started " + next.getComponent().getClassName());
			show(game.startMain());
			System.out.println("[start] the game calls SDKHelper.login(1)");
			SDKHelper.login(1);
			show(game.next());
		} finally {
			game.stop();
		}
	}

	static void show(Activity activity) {
		System.out.println("[start] showing " + activity.getClass().getName());
		texts(activity.getWindow().getDecorView());
	}

	static void texts(View view) {
		// An invisible view hides its whole subtree, so it returns before reaching its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("[start]   text: " + ((TextView) view).getText());
		}
		// Depth-first: the texts of a group's children print in child order.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i));
			}
		}
	}
}
