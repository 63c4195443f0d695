/*
 * Tests the password login screen and the toast helper. A good login must reach the server's init
 * and login calls and hand Lua a comma-separated string. Empty fields are refused before any
 * request is sent, and a wrong password shows the server's message while the form stays open. The
 * last test calls ToastUtil from a worker thread and through its longer form.
 */
package cn.selrilor.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;

import cn.selrilor.common.utils.ToastUtil;
import cn.selrilor.common.view.HucnEditText;

import com.ch.chsdk.core.CHSDKInstace;
import com.ixdevel.hjgl.lff.R;
import com.telderia.tank.Game;
import com.telderia.tank.SDKHelper;
import com.telderia.tank.Wait;

import java.util.concurrent.Callable;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformApi;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private Game game;
	private Activity login;

	@Before
	public void setUp() throws Exception {
		game = Game.start();
		game.startMain();
	}

	private void openLogin(int luaFunction) throws Exception {
		SDKHelper.login(luaFunction);
		login = game.next();
	}

	@After
	public void tearDown() {
		game.stop();
	}

	/**
	 * Each login field is a layout whose first child is the HucnEditText holding the text.
	 */
	private void type(int field, String text) {
		((HucnEditText) ((LinearLayout) login.findViewById(field)).getChildAt(0)).setText(text);
	}

	private void awaitToast(final String text) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void typedAccountLogsInAndLuaReceivesTheLoginString() throws Exception {
		PlatformApi.Account account = game.login("tank01", "secret1", 21);
		assertTrue(game.server.asked("POST /sdk/init"));
		// Fields of the login string: 3, device id, device number, user id, an empty field, then
		// 32 hex digits, an underscore and digits. The Lua function is released afterwards.
		String[] sid = Cocos2dxLuaJavaBridge.valueOf(21).split(",");
		assertEquals("3", sid[0]);
		assertEquals(String.valueOf(CHSDKInstace.sEntity.DeviceID), sid[1]);
		assertEquals(CHSDKInstace.sEntity.DeviceNo, sid[2]);
		assertEquals(String.valueOf(account.userId), sid[3]);
		assertEquals("", sid[4]);
		assertTrue(sid[5].matches("[0-9a-f]{32}_[0-9]+"));
		assertTrue(Cocos2dxLuaJavaBridge.isReleased(21));
		assertTrue(game.server.asked("POST /user/login"));
	}

	@Test
	public void emptyFieldsAreRefusedAndAWrongPasswordShowsTheServerMessage() throws Exception {
		openLogin(22);
		game.server.platform.register("tank02", "secret2", null);
		type(R.id.hucn_login_password_ev, "secret2");
		login.findViewById(R.id.hucn_user_login_btn).performClick();
		// With only a password typed, the account check fires first. This toast is shown at once,
		// so no wait is needed.
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		type(R.id.hucn_login_account_ev, "tank02");
		type(R.id.hucn_login_password_ev, "");
		login.findViewById(R.id.hucn_user_login_btn).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// Neither refused attempt reached the server.
		assertFalse(game.server.asked("POST /user/login"));

		type(R.id.hucn_login_password_ev, "wrong");
		login.findViewById(R.id.hucn_user_login_btn).performClick();
		// This message arrives after a server round trip, hence the wait. Lua gets no value.
		awaitToast("密码错误");
		assertFalse(login.isFinishing());
		assertEquals(null, Cocos2dxLuaJavaBridge.valueOf(22));
	}

	@Test
	public void aToastAskedForOnAWorkerThreadOrWithoutAViewShowsItsText() throws Exception {
		final Throwable[] thrown = new Throwable[1];
		// Shows the toast off the main thread and keeps any throwable, so the test can assert none
		// was thrown.
		Thread worker = new Thread() {
			public void run() {
				try {
					ToastUtil.showMessage(game.main, "无法连接到网络请检查网络配置");
				} catch (Throwable t) {
					thrown[0] = t;
				}
			}
		};
		worker.start();
		worker.join();
		assertNull(thrown[0]);
		awaitToast("无法连接到网络请检查网络配置");
		// The longer form with null arguments must still show its text at once.
		ToastUtil.showMessage(game.main, "登录成功", null, 3000, null);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}
}
