package com.telderia.tank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;

import cn.selrilor.common.model.RechargModel;

import com.ch.chsdk.core.CHSDKInstace;
import com.ixdevel.hjgl.lff.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformApi;

/**
 * A player of the pay tests: logged in and in the game the way Lua does it, paying from Lua, and
 * the web page's part when a pay screen opens one (Robolectric's WebView loads nothing).
 */
public class PayFlow {
	public final Game game;
	public PlatformApi.Account account;

	public PayFlow(Game game) {
		this.game = game;
	}

	/** Lua's login, then its entering the game. */
	public PayFlow enter(String name, int luaLogin) throws Exception {
		account = game.login(name, "secret88", luaLogin);
		enterGame();
		return this;
	}

	/** Lua enters zone 5 (act=EnterGame), which gives the role its RoleID. */
	public void enterGame() throws Exception {
		// roleId 88 and zoneId 5 match uid and serverid in order(), so the pay tests pay for this
		// same role.
		SDKHelper.setUserInfo("{\"roleId\":88,\"roleName\":\"坦克兵\",\"roleLevel\":12,\"zoneId\":5,"
				+ "\"zoneName\":\"5 区\",\"vip\":0,\"coin\":100}");
		// RoleID is filled in only when the EnterGame reply is handled, so poll for it.
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return CHSDKInstace.uEntity.RoleID > 0;
			}
		});
	}

	/** The JSON of Lua's pay call for 6 yuan, with every key SDKHelper.pay reads but the one left out. */
	public static String order(String leftOut) {
		// Keys and values alternate, so pairs[i] is a key and pairs[i + 1] is its value. Every
		// value is written as a JSON string, numbers too.
		String[] pairs = { "uid", "88", "nickName", "坦克兵", "ulevel", "12", "serverid", "5", "rechargeId", "2",
				"notifyUrl", "http://game.example/notify", "amount", "6", "coin", "60", "iapId", "gold60",
				"currencyType", "CNY", "paymentType", "sdk", "productName", "60金币", "goodsCount", "1",
				"productId", "gold60" };
		StringBuilder json = new StringBuilder();
		// A null leftOut, or a name not in the list, keeps every pair.
		for (int i = 0; i < pairs.length; i += 2) {
			if (!pairs[i].equals(leftOut)) {
				// The first pair kept opens with "{" and later ones with ",". For example,
				// order(null) begins {"uid":"88","nickName":... Values are not escaped, so none
				// may hold a quote or a backslash.
				json.append(json.length() == 0 ? "{" : ",").append('"').append(pairs[i]).append("\":\"")
						.append(pairs[i + 1]).append('"');
			}
		}
		return json.append('}').toString();
	}

	/** Lua pays 6 yuan; returns the recharge centre once its channels are shown. */
	public Activity centre(int luaPay, long... payApis) throws Exception {
		// Set before the pay call, so the centre finds these APIs when it loads its channels.
		game.server.platform.pay.payApis(payApis);
		SDKHelper.pay(order(null), luaPay);
		final Activity centre = game.next();
		// The grid gets its adapter only once the channel list has arrived.
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return grid(centre).getAdapter() != null;
			}
		});
		return centre;
	}

	public static GridView grid(Activity centre) {
		return (GridView) centre.findViewById(R.id.hucn_recharge_gv);
	}

	/** Taps the centre's entry of that name and returns the screen it opens. */
	public Activity channel(Activity centre, String name) throws Exception {
		GridView grid = grid(centre);
		// The first entry whose RechargModel name matches wins. If none matches, this throws
		// AssertionError.
		for (int i = 0; i < grid.getCount(); i++) {
			if (((RechargModel) grid.getItemAtPosition(i)).getName().equals(name)) {
				// The listener gets a null view and id 0; only the position i picks the entry.
				grid.performItemClick(null, i, 0);
				return game.next();
			}
		}
		throw new AssertionError("no channel " + name);
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// A click often posts work to the main looper. Idling runs that work before the caller
		// checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void awaitToast(final String text) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits for a dialog showing the given view, and returns it. */
	public static Dialog awaitDialog(final int viewId) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// An earlier dialog, such as a progress dialog, can still be the latest, so
				// require that it is showing and holds the view.
				return d != null && d.isShowing() && d.findViewById(viewId) != null;
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/** What the web pay page's WebView posts (the form the screen gave it); returns the page. */
	public String post(Activity web) throws Exception {
		// Without a data extra, form is null and fetch sends a GET.
		return fetch(web.getIntent().getStringExtra("url"), web.getIntent().getByteArrayExtra("data"));
	}

	/**
	 * The player is done on the pay page and returns (/pay/return): the WebView starts the page and
	 * is sent to the /pay/callback address the server answers, which RechargeWeb watches for.
	 */
	public void finishPage(Activity web, String page) throws Exception {
		// Group 1 is the return path, for example /pay/return?..., relative to the server.
		String back = find(page, "href=\"(/pay/return[^\"]*)\"");
		// The return page names the callback after "url="; the server address is put in front to
		// make it absolute.
		String callback = game.server.address() + find(fetch(game.server.address() + back, null), "url=([^\"]*)\"");
		WebView view = (WebView) web.findViewById(R.id.hucn_webView);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Robolectric's WebView loads nothing, so the client's callbacks are called by hand. The
		// first page starts first, then the move to the callback URL.
		client.onPageStarted(view, web.getIntent().getStringExtra("url"), null);
		client.shouldOverrideUrlLoading(view, callback);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String find(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		// find() matches anywhere in the text. When there is no match, the error includes the
		// whole text.
		if (!m.find()) {
			throw new AssertionError(regex + " not in " + text);
		}
		return m.group(1);
	}

	private static String fetch(String url, byte[] form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// When a form is given, it is sent as a url-encoded POST body; otherwise the request is a
		// plain GET.
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form);
			out.close();
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read() blocks for at least one byte and gives -1 at the end, so 0 never ends the loop
		// early.
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		// The body is decoded as UTF-8 whatever charset the response names.
		return body.toString("UTF-8");
	}
}
