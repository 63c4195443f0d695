/*
 * Tests login with a remembered account after the app restarts. The first test logs in by password
 * and restarts, then checks three things: the waiting dialog sends the remembered login after
 * about three seconds, later starts still succeed, and cancelling the dialog opens the login form
 * already filled in. The second test deletes the database row, so only the saved account file is
 * left.
 */
package cn.selrilor.common.ui;

import static cn.selrilor.common.ui.Screens.awaitLua;
import static cn.selrilor.common.ui.Screens.field;
import static cn.selrilor.common.ui.Screens.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrilor.common.db.UserDBUtils;
import cn.selrilor.common.utils.FileHelper;
import cn.selrilor.common.view.DropView;

import com.ixdevel.hjgl.lff.R;
import com.telderia.tank.Game;
import com.telderia.tank.SDKHelper;
import com.telderia.tank.Wait;

import java.util.concurrent.Callable;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformApi;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {
	private Game game;

	@After
	public void tearDown() {
		game.stop();
	}

	/**
	 * The app started again on this device (a new process, the same platform server) up to the
	 * game's Lua login; returns the dialog it shows.
	 */
	private Dialog restart(PlatformApi before, int luaFunction) throws Exception {
		// The old game is stopped before a fresh one starts, and the old server's accounts are
		// copied over so the remembered account still exists on the server.
		game.stop();
		game = Game.start();
		game.server.platform.accounts.putAll(before.accounts);
		game.startMain();
		SDKHelper.login(luaFunction);
		// The auto-login dialog appears asynchronously after SDKHelper.login, so this polls until
		// the latest dialog is showing.
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void aRememberedAccountLogsInByItselfOnTheNextStartOrFillsTheFormWhenCancelled() throws Exception {
		game = Game.start();
		game.startMain();
		PlatformApi.Account account = game.login("tank511", "secret511", 511);

		Dialog dialog = restart(game.server.platform, 512);
		assertEquals("帐号 tank511 正在登录...", ((TextView) dialog.findViewById(R.id.hucn_dialog_msg_tv)).getText().toString());
		// At 2900 ms the remembered login must not have been sent yet; 100 ms later it has, which
		// pins the delay at about 3000 ms.
		pass(2900);
		assertFalse(game.server.asked("POST /user/cclogin/"));
		pass(100);
		// Field 3 of the comma-separated login string handed to Lua is the user id.
		assertEquals(String.valueOf(account.userId), awaitLua(512).split(",")[3]);
		assertTrue(game.server.asked("POST /user/cclogin/"));
		assertFalse(dialog.isShowing());
		// The cc the client keeps from the password login stays good on each later start.
		restart(game.server.platform, 514);
		pass(3000);
		assertEquals(String.valueOf(account.userId), awaitLua(514).split(",")[3]);

		dialog = restart(game.server.platform, 513);
		// Cancelling opens the login activity with the name, password and save box filled in and
		// one entry in the drop-down list. After that, no remembered login goes out and Lua gets
		// no value.
		dialog.findViewById(R.id.hucn_dialog_button_cancel).performClick();
		Activity login = game.next();
		assertEquals("tank511", field(login, R.id.hucn_login_account_ev).getText().toString());
		assertEquals("secret511", field(login, R.id.hucn_login_password_ev).getText().toString());
		assertTrue(((CheckBox) login.findViewById(R.id.hucn_save_info_cbx)).isChecked());
		DropView drop = (DropView) ((LinearLayout) login.findViewById(R.id.hucn_login_account_drop_view)).getChildAt(0);
		assertEquals(1, drop.getAdapter().getCount());
		pass(3000);
		assertFalse(game.server.asked("POST /user/cclogin/"));
		assertEquals(null, Cocos2dxLuaJavaBridge.valueOf(513));
	}

	@Test
	public void anAccountWhoseNameHoldsAnUnderscoreLogsInFromTheSavedFileAlone() throws Exception {
		game = Game.start();
		game.startMain();
		PlatformApi.Account account = game.login("tank_521", "secret521", 521);
		// The test waits until the account file is written, then deletes the database user, so the
		// restart can find the account only in the file, with the underscore in its name intact.
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return FileHelper.getStringFromAccountFile(game.main) != null;
			}
		});
		UserDBUtils.deleteUser(game.main, UserDBUtils.getLastUser(game.main));

		Dialog dialog = restart(game.server.platform, 522);
		assertEquals("帐号 tank_521 正在登录...", ((TextView) dialog.findViewById(R.id.hucn_dialog_msg_tv)).getText().toString());
		pass(3000);
		assertEquals(String.valueOf(account.userId), awaitLua(522).split(",")[3]);
	}
}
