package com.telderia.tank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import cn.selrilor.common.bitmap.ImageLoader;
import cn.selrilor.common.controller.HucnDataCenter;
import cn.selrilor.common.db.DatabaseHelper;
import cn.selrilor.common.download.DownloadService;
import cn.selrilor.common.net.HttpManager;
import cn.selrilor.common.service.WalletService;
import cn.selrilor.common.ui.LoginFragment;
import cn.selrilor.common.utils.NotificationUtils;
import cn.selrilor.common.utils.ToastUtil;
import cn.selrilor.common.view.HucnEditText;
import cn.selrilor.common.view.CallPhoneView;
import cn.selrilor.sdk.HUCNSdk;
import cn.selrilor.sdk.Timers;
import cn.selrilor.sdk.view.FloatView;

import com.ch.chsdk.biz.control.SDKMidControl;
import com.ch.chsdk.biz.control.UserControl;
import com.ch.chsdk.core.CHSDKInstace;
import com.ixdevel.hjgl.lff.R;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.PlatformApi;
import standin.StandInServer;

/**
 * Plays Android's part for the tests and the start: a new process with the stand-in servers up,
 * the game's Main, and each activity the app starts, created as Android would.
 */
public class Game {
	public final StandInServer server;
	public Main main;

	private Game(StandInServer server) {
		this.server = server;
	}

	/** A new process: what the app keeps in static fields is dropped, and the servers are up. */
	public static Game start() throws Exception {
		// Statics are dropped before the servers start, so nothing from an earlier test reaches
		// this one.
		dropStatics();
		return new Game(StandInServer.start());
	}

	/** What the app keeps in static fields, dropped when a process starts or ends. */
	private static void dropStatics() {
		// Each pair is a class and the name of a static field in it. That field is set to null.
		Object[][] statics = { { HttpManager.class, "instance" }, { HucnDataCenter.class, "instance" },
				{ HUCNSdk.class, "instance" }, { ImageLoader.class, "instance" }, { DatabaseHelper.class, "instance" },
				{ DownloadService.class, "instance" }, { WalletService.class, "instance" },
				{ CallPhoneView.class, "instance" }, { FloatView.class, "popView" }, { SDKMidControl.class, "_anySDK" },
				{ ToastUtil.class, "mToast" }, { ToastUtil.class, "showMsg" }, { NotificationUtils.class, "idMap" } };
		try {
			for (Object[] s : statics) {
				Field field = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
				field.setAccessible(true);
				field.set(null, null);
			}
			// A new Lua state: its function ids are new too.
			Field values = Cocos2dxLuaJavaBridge.class.getDeclaredField("values");
			// Cleared along with values, so function ids the earlier state used count as new
			// again.
			Field released = Cocos2dxLuaJavaBridge.class.getDeclaredField("released");
			values.setAccessible(true);
			released.setAccessible(true);
			((Map<?, ?>) values.get(null)).clear();
			((Set<?>) released.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		CHSDKInstace.sEntity = null;
		CHSDKInstace.uEntity = null;
		CHSDKInstace.gEntity = null;
		UserControl.callBack = null;
		LoginFragment.mIntent = null;
		// Set to true, unlike the fields above, which are cleared.
		SDKHelper.isSDKInited = true;
	}

	/** Main, started as the splash starts it, once the channel server has registered the device. */
	public Main startMain() throws Exception {
		main = Robolectric.buildActivity(Main.class).setup().get();
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return CHSDKInstace.sEntity.DeviceID > 0;
			}
		});
		return main;
	}

	/** Waits for the app to start an activity, then creates it. */
	public Activity next() throws Exception {
		final Intent[] started = new Intent[1];
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				// Each call takes the intent off the list, so every started activity is returned
				// once.
				started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return started[0] != null;
			}
		});
		// setup creates, starts and resumes the activity, with the intent the app started it with.
		Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/**
	 * The game's Lua login with an account the platform server already keeps: the login screen,
	 * the typed name and password, the login button; returns once Lua received the result.
	 */
	public PlatformApi.Account login(String name, String password, final int luaFunction) throws Exception {
		// The account is registered only if absent, so settings a test made on it beforehand are
		// kept.
		PlatformApi.Account account = server.platform.accounts.get(name);
		if (account == null) {
			account = server.platform.register(name, password, null);
		}
		SDKHelper.login(luaFunction);
		Activity login = next();
		((HucnEditText) ((LinearLayout) login.findViewById(R.id.hucn_login_account_ev)).getChildAt(0)).setText(name);
		((HucnEditText) ((LinearLayout) login.findViewById(R.id.hucn_login_password_ev)).getChildAt(0)).setText(password);
		login.findViewById(R.id.hucn_user_login_btn).performClick();
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				// Lua's function gets a value only when the login result reaches it.
				return Cocos2dxLuaJavaBridge.valueOf(luaFunction) != null;
			}
		});
		return account;
	}

	/** Hands the result child finished with back to the parent that started it, as Android does. */
	public static void returnResult(Activity child, Activity parent) {
		// The child's own intent is passed as the request it answers.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The process ends: the servers stop and the app's static fields go (the next test is a new process). */
	public void stop() {
		// The process ends: the SDK leaves the game server, and what its timers still wait to do
		// dies with it.
		if (HUCNSdk.getInstance().getGameActivity() != null) {
			// ExitServer runs only when the SDK has a game activity.
			HUCNSdk.getInstance().ExitServer();
		}
		try {
			// Runs before the servers stop, so no timer task fires against a stopped server or
			// into the next test.
			Timers.cancelAll();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		server.stop();
		// Runs at the end as well, so a test that skips start still begins with empty statics.
		dropStatics();
	}
}
