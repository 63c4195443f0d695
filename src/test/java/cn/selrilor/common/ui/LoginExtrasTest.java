/*
 * Tests login-screen extras that the server's app config drives: the contact line, whose text is
 * copied to the clipboard, and the login advert. The advert opens a forum topic page, or for an
 * app launches it when an installed copy is new enough and otherwise opens the download centre.
 * Each test starts the game and its main activity, then opens the login screen through SDKHelper
 * with its own Lua function number.
 */
package cn.selrilor.common.ui;

import static cn.selrilor.common.ui.Screens.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdevel.hjgl.lff.R;
import com.telderia.tank.Game;
import com.telderia.tank.SDKHelper;
import com.telderia.tank.Wait;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class LoginExtrasTest {
	private Game game;
	private Activity login;

	@Before
	public void setUp() throws Exception {
		game = Game.start();
		game.startMain();
	}

	@After
	public void tearDown() {
		game.stop();
	}

	private void openLogin(int luaFunction) throws Exception {
		SDKHelper.login(luaFunction);
		login = game.next();
	}

	@Test
	public void theServiceQqLineCopiesToTheClipboard() throws Exception {
		game.server.platform.appConfig.put("serviceQQ", "800012345");
		game.server.platform.appConfig.put("qqGroup", "301998877");
		openLogin(541);
		TextView qq = (TextView) login.findViewById(R.id.hucn_qq_num_tv);
		assertEquals(View.VISIBLE, qq.getVisibility());
		// The two numbers are separated by eight no-break spaces, and the clipboard must receive
		// exactly the text shown.
		String shown = "客服QQ：800012345\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0QQ群：301998877";
		assertEquals(shown, qq.getText().toString());
		qq.performClick();
		awaitToast("复制成功");
		ClipboardManager clipboard = (ClipboardManager) login.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(shown, clipboard.getText().toString());
	}

	/** Waits for the advert's image to show, taps it and returns what it started. */
	private Intent tapAdvert() throws Exception {
		final ImageView ad = (ImageView) login.findViewById(R.id.hucn_ad_iv);
		// The advert image is fetched from the server, so the advert counts as ready only when the
		// image, its parent and a loaded drawable are all present.
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return ad.getVisibility() == View.VISIBLE && ((View) ad.getParent()).getVisibility() == View.VISIBLE
						&& ad.getDrawable() != null;
			}
		});
		ad.performClick();
		// Returns the intent the tap started, as Robolectric recorded it.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void theLoginAdvertOfATopicOpensTheForumPage() throws Exception {
		game.server.platform.appConfig.put("loginAdv", new JSONObject("{image:'/images/login_adv.png', topicId:12}"));
		openLogin(542);
		Intent forum = tapAdvert();
		// A topicId makes the tap open the web page module on a forum URL ending in that id, with
		// the forum's title.
		assertEquals(WebFragment.TAG, forum.getStringExtra("module"));
		assertEquals("http://bbs.sdk.example/topic/12", forum.getStringExtra("url"));
		assertEquals("乐非凡论坛", forum.getStringExtra("title"));
		assertEquals(true, game.server.asked("GET /images/login_adv.png"));
	}

	/**
	 * Registers a package together with a launcher activity, so it can be found and started. Its
	 * version code decides whether it counts as up to date.
	 */
	private static void install(ShadowPackageManager packages, String name, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		packages.installPackage(info);
		ComponentName main = new ComponentName(name, name + ".Main");
		packages.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(main, launcher);
	}

	@Test
	public void theLoginAdvertOfAnAppOpensItWhenInstalledAndUpToDateElseTheDownloadCentre() throws Exception {
		game.server.platform.appConfig.put("loginAdv", new JSONObject("{image:'/images/login_adv.png', downInfo:{"
				+ "name:'坦克助手', url:'http://dl.sdk.example/tank_helper.apk', byteSize:2048000,"
				+ " packageName:'com.example.tankhelper', versionCode:5, iconUrl:'/images/helper.png'}}"));
		openLogin(543);
		// With the app not installed, the tap passes the name, URL, icon and byte size to the
		// download centre.
		Intent download = tapAdvert();
		assertEquals(DownloadCenterFragment.TAG, download.getStringExtra("module"));
		assertEquals("坦克助手", download.getStringExtra("name"));
		assertEquals("http://dl.sdk.example/tank_helper.apk", download.getStringExtra("url"));
		assertEquals("/images/helper.png", download.getStringExtra("icon"));
		assertEquals(2048000L, download.getLongExtra("size", 0));

		ShadowPackageManager packages = shadowOf(login.getPackageManager());
		install(packages, "com.example.tankhelper", 5);
		// Installed at version 5, equal to the advert's versionCode, the app itself is launched.
		assertEquals("com.example.tankhelper", tapAdvert().getComponent().getPackageName());

		// Replacing it with version 4, below the advert's 5, sends the tap to the download centre
		// again.
		install(packages, "com.example.tankhelper", 4);
		assertEquals(DownloadCenterFragment.TAG, tapAdvert().getStringExtra("module"));
	}
}
