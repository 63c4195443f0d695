package cn.selrilor.common.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.selrilor.common.view.HucnEditText;

import com.telderia.tank.Wait;

import java.util.concurrent.Callable;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What a user does on the SDK's screens in these tests: typing into code-built fields, menus. */
class Screens {
	/** The field the code added to the holder layout. */
	static HucnEditText field(Activity screen, int holder) {
		// The fields are built in code as the holder layout's first child. A holder whose first
		// child is something else fails the cast.
		return (HucnEditText) ((LinearLayout) screen.findViewById(holder)).getChildAt(0);
	}

	static void type(Activity screen, int holder, String text) {
		field(screen, holder).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Idling the main looper runs what the click posted, so the next check sees its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the latest toast to read text. */
	static void awaitToast(final String text) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast counts. If an earlier step left the same text as the
				// latest toast, this passes at once.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits for the game's Lua function to receive a value, and returns it. */
	static String awaitLua(final int luaFunction) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				// Null means the function has not been called yet.
				return Cocos2dxLuaJavaBridge.valueOf(luaFunction) != null;
			}
		});
		return Cocos2dxLuaJavaBridge.valueOf(luaFunction);
	}

	/** Opens the login screen's forgotten-password menu and taps one of its entries. */
	static void menu(Activity login, int entry) {
		click(login, com.ixdevel.hjgl.lff.R.id.hucn_forget_pwd_tv);
		// The menu is taken as the latest popup, so no other popup may open between the click and
		// here.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(entry).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper's timers for the given time. */
	static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}
}
