/*
 * Exercises popup adverts served under "popAdvList" in the fake platform's app config. A login
 * call makes them appear, and awaitAdvert polls the main looper until a showing dialog holds the
 * pop background. Tests then click its views and check which Activity or Service Intents were
 * started. In the first test, two image adverts and a content advert play before the login screen,
 * and the recharge advert comes after login, role info and a pause/resume. The second follows a
 * forced update through a hand-run download service to an install Intent.
 */
package cn.selrilor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrilor.common.ui.DownloadCenterFragment;
import cn.selrilor.common.ui.WebFragment;
import cn.selrilor.common.ui.recharge.RechargCenter;
import cn.selrilor.common.view.HucnEditText;
import cn.selrilor.common.view.PopLayout;
import cn.selrilor.sdk.view.FloatView;

import com.ch.chsdk.core.CHSDKInstace;
import com.ixdevel.hjgl.lff.R;
import com.telderia.tank.Game;
import com.telderia.tank.SDKHelper;
import com.telderia.tank.Wait;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdvertTest {
	private Game game;

	@Before
	public void setUp() throws Exception {
		game = Game.start();
		// Serves the app's welcome drawable at /files/adv1.png for the image adverts. It is
		// registered before the game starts, so any request for it is answered.
		game.server.platform.pages.files.put("/files/adv1.png", Files.readAllBytes(new File("src/main/res/drawable/welcome.png").toPath()));
		game.startMain();
	}

	@After
	public void tearDown() {
		CHSDKInstace.CH_SDKPause();
		game.stop();
	}

	private static PopLayout awaitAdvert() throws Exception {
		// A one-element array lets the anonymous Callable hand the found layout out, since
		// captured locals must be effectively final.
		final PopLayout[] pop = new PopLayout[1];
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll first lets 100 ms of main-looper work run, so a pending dialog can
				// show.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Dialog d = ShadowDialog.getLatestDialog();
				if (d != null && d.isShowing() && d.findViewById(R.id.hucn_pop_bg) != null) {
					// The PopLayout is the background's parent, not the dialog's root.
					pop[0] = (PopLayout) d.findViewById(R.id.hucn_pop_bg).getParent();
					return true;
				}
				return false;
			}
		});
		return pop[0];
	}

	private static Intent started() {
		// Takes the next queued Activity Intent off the queue, or null when none was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void initAdvertsPlayInTurnBeforeTheLoginAndTheRechargeAdvertAfterIt() throws Exception {
		// The account typed into the login screen once the adverts have played.
		game.server.platform.register("player7", "secret7", null);
		JSONArray ads = new JSONArray();
		ads.put(new JSONObject("{id:1, type:3, allowClose:true, title:'充值优惠', content:'<b>首充双倍</b>', submitName:'去充值'}"));
		ads.put(new JSONObject("{id:2, type:2, allowClose:true, imageUrl:'/files/adv1.png', topicId:12}"));
		ads.put(new JSONObject("{id:4, type:2, allowClose:true, imageUrl:'/files/adv1.png'}"));
		ads.put(new JSONObject("{id:3, type:4, allowClose:true, title:'新游推荐', content:'好玩的<i>坦克</i>', submitName:'下载|打开',"
				+ " downInfo:{id:9, name:'坦克2', packageName:'com.example.tank2', versionCode:2, url:'http://dl.example/tank2.apk', byteSize:2048, iconUrl:'/files/adv1.png'}}"));
		game.server.platform.appConfig.put("popAdvList", ads);
		// 701 is also the key polled on the Lua bridge once login completes.
		SDKHelper.login(701);

		// The first advert shown is id 2, whose topicId 12 becomes the forum URL below.
		PopLayout image = awaitAdvert();
		View big = image.findViewById(R.id.hucn_pop_big_iv);
		assertEquals(View.VISIBLE, big.getVisibility());
		assertEquals(View.GONE, image.findViewById(R.id.hucn_pop_content_layout).getVisibility());
		big.performClick();
		Intent forum = started();
		assertEquals(WebFragment.TAG, forum.getStringExtra("module"));
		assertEquals("http://bbs.sdk.example/topic/12", forum.getStringExtra("url"));
		image.findViewById(R.id.hucn_pop_close_layout1).performClick();
		// Lets the dismissal run out before the next advert is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		// An image with nowhere to go opens nothing.
		PopLayout bare = awaitAdvert();
		bare.findViewById(R.id.hucn_pop_big_iv).performClick();
		assertEquals(null, started());
		bare.findViewById(R.id.hucn_pop_close_layout1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		PopLayout content = awaitAdvert();
		// The content advert gets its own layout, not the reused image one.
		assertTrue(content != image);
		assertEquals(View.VISIBLE, content.findViewById(R.id.hucn_pop_content_layout).getVisibility());
		assertEquals(View.GONE, content.findViewById(R.id.hucn_pop_big_iv).getVisibility());
		assertEquals("新游推荐", ((TextView) content.findViewById(R.id.hucn_pop_title_tv)).getText().toString());
		// The <i> markup is dropped, leaving plain text.
		assertEquals("好玩的坦克", ((TextView) content.findViewById(R.id.hucn_pop_content_tv)).getText().toString());
		TextView tip = (TextView) content.findViewById(R.id.hucn_pop_download_tip_tv);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals("当前为移动网络，下载将消耗流量", tip.getText().toString());
		Button go = (Button) content.findViewById(R.id.hucn_pop_goto_btn);
		assertEquals("下载", go.getText().toString());
		go.performClick();
		Intent download = started();
		assertEquals(DownloadCenterFragment.TAG, download.getStringExtra("module"));
		assertEquals("http://dl.example/tank2.apk", download.getStringExtra("url"));
		// byteSize from downInfo arrives as the long extra "size".
		assertEquals(2048, download.getLongExtra("size", 0));
		content.findViewById(R.id.hucn_pop_close_layout2).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The login screen arrives only after every advert before it is closed.
		Activity login = game.next();
		((HucnEditText) ((LinearLayout) login.findViewById(R.id.hucn_login_account_ev)).getChildAt(0)).setText("player7");
		((HucnEditText) ((LinearLayout) login.findViewById(R.id.hucn_login_password_ev)).getChildAt(0)).setText("secret7");
		login.findViewById(R.id.hucn_user_login_btn).performClick();
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				// Login has finished once something is stored under 701.
				return Cocos2dxLuaJavaBridge.valueOf(701) != null;
			}
		});
		SDKHelper.setUserInfo("{roleId:71, roleName:'Ann', roleLevel:1, zoneId:2, zoneName:'Z2', vip:0, coin:0}");
		// popView is static, hence get(null). The recharge advert is tried only once it exists.
		final Field floatView = FloatView.class.getDeclaredField("popView");
		floatView.setAccessible(true);
		Wait.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return floatView.get(null) != null;
			}
		});
		// Pausing and resuming the main activity is what brings the recharge advert up.
		new Instrumentation().callActivityOnPause(game.main);
		new Instrumentation().callActivityOnResume(game.main);
		PopLayout recharge = awaitAdvert();
		assertEquals("充值优惠", ((TextView) recharge.findViewById(R.id.hucn_pop_title_tv)).getText().toString());
		recharge.findViewById(R.id.hucn_pop_goto_btn).performClick();
		Intent pay = started();
		assertEquals(RechargCenter.TAG, pay.getStringExtra("module"));
		assertTrue(pay.getBooleanExtra("prepay", false));
		// The game id and account name come from the logged-in session.
		assertEquals(7, pay.getIntExtra("gameId", 0));
		assertEquals("player7", pay.getStringExtra("username"));
	}

	@Test
	public void updateAdvertDownloadsThroughTheServiceThenOffersTheInstall() throws Exception {
		byte[] apk = new byte[40000];
		for (int i = 0; i < apk.length; i++) {
			// Each byte is i cast to byte, wrapping every 256, giving 40000 bytes of known
			// content.
			apk[i] = (byte) i;
		}
		game.server.platform.pages.files.put("/files/tank-1.1.apk", apk);
		// An absolute URL, since the download service fetches it itself.
		String url = game.server.address() + "/files/tank-1.1.apk";
		JSONArray ads = new JSONArray();
		ads.put(new JSONObject("{id:5, type:1, allowClose:false, title:'新版本1.1', content:'<p>修复了坦克</p>',"
				+ " downInfo:{id:11, name:'红警归来', packageName:'com.ixdevel.hjgl.lff', versionCode:2, url:'" + url + "', byteSize:40000}}"));
		game.server.platform.appConfig.put("popAdvList", ads);
		SDKHelper.login(702);

		PopLayout update = awaitAdvert();
		assertEquals(View.VISIBLE, update.findViewById(R.id.hucn_pop_update_layout).getVisibility());
		assertEquals("新版本1.1", ((TextView) update.findViewById(R.id.hucn_pop_update_title_tv)).getText().toString());
		assertEquals("修复了坦克", ((TextView) update.findViewById(R.id.hucn_pop_update_content_tv)).getText().toString().trim());
		// allowClose is false, so there is no exit button.
		assertEquals(View.GONE, update.findViewById(R.id.hucn_pop_update_exit_btn).getVisibility());
		Dialog advert = ShadowDialog.getLatestDialog();
		advert.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// Any key other than back leaves the advert as the latest dialog.
		assertTrue("no exit question for another key", ShadowDialog.getLatestDialog() == advert);
		advert.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog question = ShadowDialog.getLatestDialog();
		assertEquals("您确定要退出游戏吗", ((TextView) question.findViewById(R.id.hucn_dialog_msg_tv)).getText().toString());
		// Cancelling the exit question keeps the game and the update open.
		question.findViewById(R.id.hucn_dialog_button_cancel).performClick();
		assertTrue("the update stays", advert.isShowing());
		update.findViewById(R.id.hucn_pop_update_btn).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		final Button install = (Button) progress.findViewById(R.id.hucn_dialog_button_ok);
		// Nothing fetched yet, and 40000 / 1024 = 39.0625 shows as 39.06KB.
		assertEquals("0KB/39.06KB", ((TextView) progress.findViewById(R.id.hucn_dialog_size_tv)).getText().toString());
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Other services may have started first, so they are skipped until the download one. If
		// none matches, start becomes null and the loop throws.
		while (!"download".equals(start.getStringExtra("module"))) {
			start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		assertEquals(url, start.getStringExtra("url"));
		// Robolectric only records started services, so the service is built and given the command
		// by hand.
		Robolectric.buildService(HUCNService.class, start).create().startCommand(0, 1);
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				// The button's text becomes the install label only once the whole file is in.
				return "安装".equals(install.getText().toString());
			}
		});
		assertEquals("100%", ((TextView) progress.findViewById(R.id.hucn_dialog_precent_tv)).getText().toString());
		assertEquals(View.VISIBLE, progress.findViewById(R.id.hucn_dialog_button_reload).getVisibility());
		install.performClick();
		Intent installer = started();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The installer is pointed at the file saved under the URL's name.
		assertTrue(installer.getData().getPath().endsWith("/tank-1.1.apk"));
	}
}
