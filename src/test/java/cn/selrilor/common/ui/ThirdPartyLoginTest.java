/*
 * Tests sign-in through third parties from the login screen. openLogin must run first, since it
 * sets login and ss, the session id that the sign-in URLs and the Alipay request carry. The two
 * web ways go through signIn, which drives the WebView's client and its JavaScript handler by hand
 * with pages fetched from the test server; Alipay goes through AlipaySDK and the activity that
 * receives its redirect. A success puts the userId at index 3 of the Lua value and finishes the
 * login screen.
 */
package cn.selrilor.common.ui;

import static cn.selrilor.common.ui.Screens.awaitLua;
import static cn.selrilor.common.ui.Screens.awaitToast;
import static cn.selrilor.common.ui.Screens.click;
import static cn.selrilor.common.ui.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.selrilor.common.logic.DataCacheSharepreference;
import cn.selrilor.sdk.URLs;
import cn.selrilor.ui.HucnDialogActivity;

import com.alipay.sdk.auth.AlipaySDK;
import com.ixdevel.hjgl.lff.R;
import com.telderia.tank.Game;
import com.telderia.tank.SDKHelper;
import com.telderia.tank.Wait;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.Callable;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
	private Game game;
	private Activity login;
	/**
	 * Session id read when the login screen opens; the expected sign-in URLs and the state sent
	 * with Alipay's code must equal it.
	 */
	private String ss;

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
		ss = DataCacheSharepreference.getSessionId(login);
	}

	/**
	 * Depth-first search for the first WebView under the given view; returns null when there is
	 * none.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		// The instanceof test sits in the loop condition, so a view that is not a ViewGroup ends
		// the loop at once and the cast never runs.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Reads the whole response one byte at a time and decodes it as UTF-8, so the Chinese page
	 * text comes through intact.
	 */
	private static String fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0; b = in.read()) {
			out.write(b);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/**
	 * Plays the WebView and the third party: the sign-in page, the third party's authorisation
	 * page, its return to the callback page with the user's code (none: refused), which the
	 * WebView reports loaded twice; then what the code's injected script hands to the page's
	 * handler, the callback page's body.
	 */
	private void signIn(Activity web, String code) throws Exception {
		WebView view = webView(web.getWindow().getDecorView());
		ShadowWebView shadow = shadowOf(view);
		WebViewClient client = shadow.getWebViewClient();
		String url = shadow.getLastLoadedUrl();
		String page = fetch(url);
		// Takes the first link of the sign-in page, from just after href=" (6 characters) to the
		// first ">; for <a href="X">go</a> that gives X.
		String authorize = page.substring(page.indexOf("href=\"") + 6, page.indexOf("\">"));
		// The callback is the redirect_uri value after its 13-character key, URL-decoded; a code
		// is appended as "&code=" plus the code, and a null code leaves the callback without one.
		String callback = URLDecoder.decode(authorize.substring(authorize.indexOf("redirect_uri=") + 13), "UTF-8")
				+ (code == null ? "" : "&code=" + code);
		// The object the code registered under the JavaScript name "handler".
		WebFragment.HtmlHandler bridge = (WebFragment.HtmlHandler) shadow.getJavascriptInterface("handler");
		// Each page is reported started and then finished, in the order the WebView would see
		// them.
		for (String loaded : new String[] { url, authorize, callback, callback }) {
			client.onPageStarted(view, loaded, null);
			client.onPageFinished(view, loaded);
			if (loaded.equals(authorize)) {
				// The third party's page calls a handler.show of its own: that is no answer.
				bridge.show("<p>授权</p>");
				shadowOf(Looper.getMainLooper()).idle();
				assertFalse(web.isFinishing());
			}
		}
		// After the callback page finishes, the code loads this javascript: URL to pass the page
		// body to handler.show.
		assertEquals("javascript:window.handler.show(document.body.innerHTML);", shadow.getLastLoadedUrl());
		String html = fetch(callback);
		// Passes only the text between <body> and </body>, what document.body.innerHTML would
		// give; that answer is what finishes the web screen.
		bridge.show(html.substring(html.indexOf("<body>") + 6, html.indexOf("</body>")));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(web.isFinishing());
		Game.returnResult(web, login);
	}

	@Test
	public void qqSignInLogsTheUserIntoLuaThroughTheCallbackPage() throws Exception {
		openLogin(521);
		click(login, R.id.hucn_qq_login_btn);
		Activity web = game.next();
		// The web screen opens the platform page with type=3 for this way and the session id as
		// ss.
		assertEquals(URLs.SERVER + "/openplatform/platform?type=3&ss=" + ss, web.getIntent().getStringExtra("url"));
		assertEquals("QQ登录", text(web, R.id.hucn_title_tv));
		signIn(web, "openid521");
		// The server keys accounts made this way as "qq_" plus the code, here "qq_openid521".
		String userId = String.valueOf(game.server.platform.accounts.get("qq_openid521").userId);
		assertEquals(userId, awaitLua(521).split(",")[3]);
		assertTrue(login.isFinishing());
	}

	@Test
	public void aRefusedSinaSignInShowsTheFailureAndLogsNobodyIn() throws Exception {
		openLogin(522);
		click(login, R.id.hucn_sina_login_btn);
		Activity web = game.next();
		assertEquals(URLs.SERVER + "/openplatform/platform?type=4&ss=" + ss, web.getIntent().getStringExtra("url"));
		assertEquals("新浪微博登录", text(web, R.id.hucn_title_tv));
		// With no code the failure toast shows, the login screen stays open and Lua receives
		// nothing.
		signIn(web, null);
		awaitToast("授权登录失败，请重试");
		assertFalse(login.isFinishing());
		assertEquals(null, Cocos2dxLuaJavaBridge.valueOf(522));
	}

	/** Android opens the sign-in's redirect in the activity that handles it, over the login screen. */
	private Activity alipayAnswer() {
		// The redirect intent must resolve to HucnDialogActivity; the login screen is paused as a
		// covered screen would be, then that activity is built and set up with the intent.
		Intent redirect = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HucnDialogActivity.class.getName(),
				login.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
		getInstrumentation().callActivityOnPause(login);
		return Robolectric.buildActivity(HucnDialogActivity.class, redirect).setup().get();
	}

	private static Instrumentation getInstrumentation() {
		return ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
	}

	/**
	 * Resuming the login screen and running the main looper lets its resume work finish before the
	 * checks.
	 */
	private void resumeLogin() {
		getInstrumentation().callActivityOnResume(login);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void alipayLogsInOnlyWithAnAuthorisation() throws Exception {
		openLogin(523);
		click(login, R.id.hucn_ali_login_btn);
		// With no auth code set, the answer screen closes by itself, no request reaches
		// /openplatform/ali and the login screen stays open.
		assertTrue(alipayAnswer().isFinishing());
		resumeLogin();
		assertFalse(game.server.asked("GET /openplatform/ali"));
		assertFalse(login.isFinishing());

		// The next sign-in returns this code, which the answer screen sends to the server.
		AlipaySDK.setNextAuthCode("2088000523");
		click(login, R.id.hucn_ali_login_btn);
		final Activity answer = alipayAnswer();
		// The answer screen finishes only after sending the code, so the check waits for it.
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return answer.isFinishing();
			}
		});
		Map<String, String> asked = game.server.platform.received.get("GET /openplatform/ali");
		assertEquals("2088000523", asked.get("code"));
		// state carries the session id read in openLogin.
		assertEquals(ss, asked.get("state"));
		resumeLogin();
		// Accounts made this way are keyed "ali_" plus the code.
		String userId = String.valueOf(game.server.platform.accounts.get("ali_2088000523").userId);
		assertEquals(userId, awaitLua(523).split(",")[3]);
		assertTrue(login.isFinishing());
	}
}
