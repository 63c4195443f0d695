/*
 * Drives the game's Android shell under Robolectric against a Game harness that is started before
 * each test and stopped after it. The tests cover Main's life cycle reaching HUCNSdk and the
 * channel logout, Lua's UUID callback, the notice dialog, the back-key question and the binding of
 * user info. They assert on static state such as HUCNSdk's instance, SDKHelper.isSDKInited and
 * CHSDKInstace.uEntity.
 */
package com.telderia.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.webkit.WebView;

import cn.selrilor.sdk.HUCNSdk;

import com.ch.chsdk.biz.control.SDKMidControl;
import com.ch.chsdk.core.CHSDKInstace;
import com.ch.chsdk.sources.SLFFSDK;
import com.ixdevel.hjgl.lff.R;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
	private Game game;

	@Before
	public void setUp() throws Exception {
		game = Game.start();
	}

	@After
	public void tearDown() {
		game.stop();
	}

	@Test
	public void mainStartsThroughTheChannelClassAndForwardsItsLife() throws Exception {
		// Reflection reads HUCNSdk's private instance field. get(null) can read it only because
		// the field is static.
		Field sdk = HUCNSdk.class.getDeclaredField("instance");
		sdk.setAccessible(true);
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).create();
		assertTrue(SDKMidControl.anySDK() instanceof SLFFSDK);
		// After create alone, the channel SDK is not built yet; it appears once resume has run.
		assertEquals(null, sdk.get(null));
		controller.start().resume();
		assertNotNull("onResume reached HUCNSdk", sdk.get(null));
		controller.pause().stop().destroy();
		// The LoginOut request reaches the test server in the background, so Wait keeps running
		// the main looper and polls the server's request log for up to ten seconds.
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return game.server.asked("GET /Api/Api.ashx?act=LoginOut&");
			}
		});
		// By then destroy has also cleared the SDK's init flag.
		assertFalse(SDKHelper.isSDKInited);
	}

	@Test
	public void luaGetUUIDReceivesTheDeviceUuid() throws Exception {
		game.startMain();
		// 12 is a Lua function id; the answer is recorded by the bridge under that id.
		Main.getUUID(12);
		// UUID.fromString throws, and so fails the test, if the value is null or not in UUID form.
		UUID.fromString(Cocos2dxLuaJavaBridge.valueOf(12));
		// The function id must be released after its single answer.
		assertTrue(Cocos2dxLuaJavaBridge.isReleased(12));
	}

	@Test
	public void luaShowNoticeOpensTheAnnouncementUntilClosed() throws Exception {
		game.startMain();
		Main.showNotice("http://notice.example/today.html");
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice instanceof MyDialog);
		assertTrue(notice.isShowing());
		// Robolectric's WebView loads nothing, so the shadow's last loaded URL shows that the
		// notice address was passed through.
		WebView web = (WebView) notice.findViewById(R.id.webView);
		assertEquals("http://notice.example/today.html", shadowOf(web).getLastLoadedUrl());
		notice.findViewById(R.id.closeDialog).performClick();
		assertFalse(notice.isShowing());
	}

	@Test
	public void backKeyAsksBeforeEndingTheGame() throws Exception {
		Main main = game.startMain();
		// true means the back key is consumed instead of ending the activity at once.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog question = ShadowDialog.getLatestDialog();
		assertTrue(question instanceof ConfirmDialog);
		question.findViewById(R.id.cancelBtn).performClick();
		assertFalse(question.isShowing());
		assertFalse(main.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The second back press opens a new ConfirmDialog, so the latest dialog is read again; its
		// OK button finishes Main.
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void luaUserInfoBindFillsTheChannelUserOrAsksToLogInAgain() throws Exception {
		game.startMain();
		// Field 2 becomes UserID (55), field 3 RUserID ("r55") and field 4 UserName ("Tom").
		SDKHelper.userInfoBind("x|55|r55|Tom");
		assertEquals(55, CHSDKInstace.uEntity.UserID);
		assertEquals("r55", CHSDKInstace.uEntity.RUserID);
		assertEquals("Tom", CHSDKInstace.uEntity.UserName);

		// A user id that is not a number shows the re-login alert and leaves the earlier user in
		// place, with UserID still 55.
		SDKHelper.userInfoBind("x|not a number");
		AlertDialog relogin = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("用户信息获取失败,请重新登陆!", shadowOf(relogin).getMessage().toString());
		assertEquals(55, CHSDKInstace.uEntity.UserID);
	}
}
