/*
 * Drives the game's main activity and the SDK end to end under Robolectric. A test logs in through
 * Game, binds the user, sends a role with SDKHelper.setUserInfo, and then watches the server
 * login, the HUCNService heartbeat, the floating icon and its menu, timed adverts, the exit
 * dialogs and web pages. Windows added through WindowManager, started activities and services,
 * dialogs and the main looper are read through Robolectric shadows, while private SDK state
 * (FloatView.popView and timer, HUCNService.executor) is read by reflection. Timers reads and
 * fires the SDK's pending delays so that no test waits minutes. Started services only run when
 * runServices is called.
 */
package cn.selrilor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.selrilor.common.controller.PageManager;
import cn.selrilor.common.ui.MessageDetailsFragment;
import cn.selrilor.common.ui.MessageListFragment;
import cn.selrilor.common.ui.WebFragment;
import cn.selrilor.common.ui.WelfareFragment;
import cn.selrilor.sdk.ui.AccountFragment;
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
import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.GameApi;
import standin.PlatformApi;

@RunWith(RobolectricTestRunner.class)
public class InGameTest {
	/**
	 * Role JSON in zone 5 that includes vip; a role sent without vip does not reach the server,
	 * and the zone name is kept as "Zone5" in uEntity.ServerName.
	 */
	private static final String ROLE = "{roleId:61, roleName:'Tom', roleLevel:3, zoneId:5, zoneName:'Zone 5', vip:0, coin:10}";
	private Game game;
	private GameApi server;
	private PlatformApi.Account account;
	/**
	 * Built from the first started intent and reused, so every later intent reaches the same
	 * service instance; null until runServices sees an intent.
	 */
	private ServiceController<HUCNService> service;
	/**
	 * Start id given to each startCommand, counting up from 1.
	 */
	private int starts;

	@Before
	public void setUp() throws Exception {
		game = Game.start();
		// Clears windows left in the shadow window manager, since window() searches all of them
		// and would find a stale icon.
		ShadowWindowManagerImpl.reset();
		server = game.server.platform.game;
		game.startMain();
	}

	/** The game leaves the foreground, and the heartbeat this test started stops with the process. */
	@After
	public void tearDown() {
		CHSDKInstace.CH_SDKPause();
		// Only set when this test ran the service; stopping the beat here keeps its executor from
		// outliving the test.
		if (service != null) {
			service.get().stopHeartBeat();
		}
		game.stop();
	}

	private void login() throws Exception {
		account = game.login("player6", "secret6", 601);
		// The second '|'-separated field is the account's user id.
		SDKHelper.userInfoBind("x|" + account.userId + "|r6|player6");
	}

	/** Logs in, enters the game, and waits until the SDK made its floating icon after the server login. */
	private void enter() throws Exception {
		login();
		SDKHelper.setUserInfo(ROLE);
		awaitFloatView();
	}

	/** Waits for the server login's delayed step, which makes the floating icon (shown or not). */
	private static FloatView awaitFloatView() throws Exception {
		// Read with a null target because the field is static; the returned instance exists even
		// when the app config hides the icon.
		final Field made = FloatView.class.getDeclaredField("popView");
		made.setAccessible(true);
		Wait.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return made.get(null) != null;
			}
		});
		return (FloatView) made.get(null);
	}

	/** Hands the service intents the app started so far to HUCNService, as Android does. */
	private void runServices() {
		Intent intent;
		// Drains the pending start intents in order; the first creates the service, and each one
		// is then delivered with a new start id.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(HUCNService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, ++starts);
		}
	}

	/** HUCNService's heartbeat schedule, or null before it starts and once stopped. */
	private ScheduledThreadPoolExecutor heartbeats() throws Exception {
		runServices();
		if (service == null) {
			return null;
		}
		Field field = HUCNService.class.getDeclaredField("executor");
		field.setAccessible(true);
		// Null before the heartbeat starts and after stopHeartBeat.
		Object scheduler = field.get(service.get());
		if (scheduler == null) {
			return null;
		}
		// The value read from this superclass field is cast to ScheduledThreadPoolExecutor, which
		// exposes the queue holding the scheduled beat.
		Field inner = scheduler.getClass().getSuperclass().getDeclaredField("e");
		inner.setAccessible(true);
		return (ScheduledThreadPoolExecutor) inner.get(scheduler);
	}

	/** Checks that the heartbeat beats every minute, then lets it beat once now. */
	private void heartbeat() throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return heartbeats() != null;
			}
		});
		ScheduledThreadPoolExecutor executor = heartbeats();
		// The head of the queue is the periodic beat; its remaining delay must be 60 s within 2 s,
		// so 58 or 62 pass and 57 fails.
		Runnable beat = executor.getQueue().peek();
		assertEquals(60, ((Delayed) beat).getDelay(TimeUnit.SECONDS), 2);
		// Removed from the queue first so the executor does not also run it; running it here makes
		// one beat happen now, and idling the main looper delivers the UI work it posted.
		executor.remove(beat);
		beat.run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private GameApi.Player player() {
		return server.players.get(account.userId);
	}

	/** The window the app added through WindowManager that holds the view, or null. */
	private static View window(int id) {
		// "window" is the WindowManager service name; returning the root rather than the view
		// gives callers the window's LayoutParams.
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService("window");
		for (View root : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (root.findViewById(id) != null) {
				return root;
			}
		}
		return null;
	}

	private static View awaitWindow(final int id) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return window(id) != null;
			}
		});
		return window(id);
	}

	private static Intent page(String module) {
		// Consumes the next started activity, so successive calls read pages in the order they
		// were opened.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(module, intent.getStringExtra("module"));
		return intent;
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time and event time are both now; the last argument is the meta state.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	private static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
		// Idling runs the click handling posted to the main looper before the caller checks the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int drawn(View v) {
		// The drawable resource the background came from tells the icon's states apart.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void luaEnterGameLogsIntoTheServerWithTheHeartbeatAndTheFloatingIcon() throws Exception {
		login();
		// A role without vip goes first; the EnterGame count below shows that only the complete
		// role reached the server.
		SDKHelper.setUserInfo("{roleId:62, roleName:'Bob', roleLevel:3, zoneId:5, zoneName:'Z5', coin:10}");
		SDKHelper.setUserInfo(ROLE);
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return player() != null && player().inGame;
			}
		});
		// The role's zoneId became the player's server id.
		assertEquals(5, player().serverId);
		assertEquals(61, CHSDKInstace.uEntity.GRoleID);
		assertEquals("Zone5", CHSDKInstace.uEntity.ServerName);
		assertNull("the nickname waits for the first heartbeat", player().nickName);

		// The role name only reaches the server with the first beat.
		heartbeat();
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return "Tom".equals(player().nickName);
			}
		});
		View icon = awaitWindow(R.id.hucn_float_icon);
		// The icon starts at the left edge.
		assertEquals(0, ((WindowManager.LayoutParams) icon.getLayoutParams()).x);
		int enters = 0;
		for (String request : game.server.requests) {
			enters += request.startsWith("GET /Api/Api.ashx?act=EnterGame&") ? 1 : 0;
		}
		assertEquals("the role without vip was not sent", 1, enters);

		ScheduledThreadPoolExecutor beats = heartbeats();
		service.destroy();
		assertTrue("the heartbeat ends with its service", beats.isShutdown());
	}

	@Test
	public void theAppConfigCanHideTheFloatingIcon() throws Exception {
		// With hideIcon set, the FloatView is still built, since enter waits for it, but no icon
		// window is added.
		game.server.platform.appConfig.put("hideIcon", true);
		enter();
		assertNull(window(R.id.hucn_float_icon));
	}

	@Test
	public void luaLevelUpReachesThePlatformOnlyWhenTheChannelAgrees() throws Exception {
		login();
		// A level-up sent before the server login is asked for as LevelUp but refused, so neither
		// the player's level nor uEntity.Level takes the 4; uEntity keeps the role's level 3.
		SDKHelper.userLevelUp("{roleId:61, roleName:'Tom', roleLevel:4, zoneId:5, zoneName:'Z5', vip:0, coin:10}");
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return game.server.asked("GET /Api/Api.ashx?act=LevelUp&");
			}
		});
		SDKHelper.setUserInfo(ROLE);
		awaitFloatView();
		heartbeat();
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return "Tom".equals(player().nickName);
			}
		});
		assertEquals("the refused level was not kept for the heartbeat", 0, player().level);
		assertEquals(3, CHSDKInstace.uEntity.Level);

		// After the server login a level-up reaches the platform and uEntity alike.
		SDKHelper.userLevelUp("{roleId:61, roleName:'Tom', roleLevel:9, zoneId:5, zoneName:'Z5', vip:0, coin:10}");
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return player().level == 9;
			}
		});
		assertEquals(9, CHSDKInstace.uEntity.Level);
	}

	@Test
	public void unreadMessagesShowTheToastAndTheRedDotUntilTheToastIsTapped() throws Exception {
		enter();
		View icon = awaitWindow(R.id.hucn_float_icon);
		// The next beat reports 3 unread messages for this user.
		server.unread.put(account.userId, 3);
		heartbeat();
		View toast = awaitWindow(R.id.hucn_toast_tip_tv);
		TextView text = (TextView) toast.findViewById(R.id.hucn_toast_tip_tv);
		assertEquals("你有3条新消息！", text.getText().toString());
		assertEquals(View.VISIBLE, icon.findViewById(R.id.hucn_float_left_flag_ic).getVisibility());

		// Tapping the toast hides the red dot and opens the message list for this user.
		text.performClick();
		assertEquals(View.GONE, icon.findViewById(R.id.hucn_float_left_flag_ic).getVisibility());
		assertEquals(account.userId, page(MessageListFragment.TAG).getLongExtra("uid", 0));
		// Five seconds of main-looper time is enough for the toast window to be removed on its
		// own.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(window(R.id.hucn_toast_tip_tv));
	}

	@Test
	public void unreadMessagesForACcWithNoIdPrefixOpenTheUsersMessages() throws Exception {
		// The account gets a cc that does not begin with its user id, so the uid cannot be read
		// off the cc; the message list must still open for the account's id.
		game.server.platform.register("player6", "secret6", null).cc = "c0ffee";
		enter();
		server.unread.put(account.userId, 2);
		heartbeat();
		TextView text = (TextView) awaitWindow(R.id.hucn_toast_tip_tv).findViewById(R.id.hucn_toast_tip_tv);
		assertEquals("你有2条新消息！", text.getText().toString());
		text.performClick();
		assertEquals(account.userId, page(MessageListFragment.TAG).getLongExtra("uid", 0));
	}

	@Test
	public void floatingIconSettlesAtTheNearerSideFadesFoldsAndOpensItsMenu() throws Exception {
		enter();
		FloatView floatView = awaitFloatView();
		View icon = awaitWindow(R.id.hucn_float_icon);
		int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		// Dragging from x 5 to width − 30, nearer the right edge, settles the window at x = width
		// on release, so a 480-pixel display gives x 480.
		touch(icon, MotionEvent.ACTION_DOWN, 5, 100);
		touch(icon, MotionEvent.ACTION_MOVE, width - 30, 150);
		touch(icon, MotionEvent.ACTION_UP, width - 30, 150);
		assertEquals(width, ((WindowManager.LayoutParams) icon.getLayoutParams()).x);

		// After release a fade countdown of about 3 s (within 0.5 s) is pending; firing it
		// switches the icon to its default drawable.
		assertEquals(3000, Timers.delay(floatView), 500);
		Timers.fire(floatView);
		final View image = icon.findViewById(R.id.hucn_float_icon);
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return drawn(image) == R.drawable.hucn_icon_float_default;
			}
		});
		// The countdown object is compared by identity: an outside touch must not replace it,
		// which would restart the delay before folding.
		Field timer = FloatView.class.getDeclaredField("timer");
		timer.setAccessible(true);
		Object countdown = timer.get(floatView);
		touch(icon, MotionEvent.ACTION_OUTSIDE, 0, 0);
		assertSame("a touch on the game underneath leaves the countdown to the fold", countdown, timer.get(floatView));
		assertEquals(3000, Timers.delay(floatView), 500);
		// Firing the second countdown folds the icon: it is hidden and a tab window with view id 1
		// is added, whose first child shows the right-pointing image because the icon sits on the
		// right.
		Timers.fire(floatView);
		View tab = awaitWindow(1);
		assertEquals(View.GONE, icon.getVisibility());
		View fold = ((android.view.ViewGroup) tab).getChildAt(0);
		assertEquals(R.drawable.hucn_icon_right, drawn(fold));

		// Tapping the tab removes it, shows the icon again and opens the menu towards the screen
		// middle, using the left_menu ids, and a 5 s countdown then closes it.
		fold.performClick();
		assertNull(window(1));
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertNotNull("the menu opens towards the middle", window(R.id.hucn_left_menu_btn1));
		assertEquals(5000, Timers.delay(floatView), 500);
		Timers.fire(floatView);
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return window(R.id.hucn_left_menu_btn1) == null;
			}
		});
	}

	@Test
	public void eachMenuEntryOpensItsPageWithTheExtrasTheSdkGives() throws Exception {
		enter();
		View icon = awaitWindow(R.id.hucn_float_icon);
		// With the icon at the left edge the menu uses the right_menu ids, listed in menu order.
		int[] entries = { R.id.hucn_right_menu_btn1, R.id.hucn_right_menu_btn2, R.id.hucn_right_menu_btn3,
				R.id.hucn_right_menu_btn4, R.id.hucn_right_menu_btn5 };
		Intent[] pages = new Intent[entries.length];
		for (int i = 0; i < entries.length; i++) {
			// Each pass reopens the menu, since clicking an entry closes it.
			tap(icon, 10, 10);
			window(entries[i]).findViewById(entries[i]).performClick();
			assertNull("the menu closes", window(entries[i]));
			// pages[i] is the activity opened by entry i, read right after each click.
			pages[i] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals(WelfareFragment.TAG, pages[0].getStringExtra("module"));
		assertEquals(7, pages[0].getIntExtra("gameId", 0));
		assertEquals("福利", pages[0].getStringExtra("title"));
		assertEquals(AccountFragment.TAG, pages[1].getStringExtra("module"));
		assertTrue(pages[1].getBooleanExtra("portrait", false));
		assertEquals(MessageDetailsFragment.TAG, pages[2].getStringExtra("module"));
		assertEquals(1, pages[2].getLongExtra("touid", 0));
		assertEquals(account.userId, pages[2].getLongExtra("uid", 0));
		assertEquals("客服", pages[2].getStringExtra("username"));
		assertTrue(pages[2].getBooleanExtra("showTip", false));
		assertEquals(MessageListFragment.TAG, pages[3].getStringExtra("module"));
		assertEquals(account.userId, pages[3].getLongExtra("uid", 0));
		assertEquals(WebFragment.TAG, pages[4].getStringExtra("module"));
		assertEquals("http://bbs.sdk.example/topic/1/1?cc=" + account.cc, pages[4].getStringExtra("url"));
	}

	@Test
	public void fiveMinutesAfterTheServerLoginTheTimedAdvertShowsAtTheTop() throws Exception {
		enter();
		// The timed advert fires about 300 s after the server login (within 5 s); the advert is
		// put on the server only now, so the fetch that the firing triggers sees it.
		assertEquals(300000, Timers.delay(HUCNSdk.getInstance()), 5000);
		server.adverts.put(7, new JSONObject("{url:'', popAdv:{id:21, type:2, allowClose:false, title:'周末双倍经验',"
				+ " advUrl:'http://bbs.sdk.example/topic/1/88'}}"));
		Timers.fire(HUCNSdk.getInstance());
		View banner = awaitWindow(R.id.hucn_toast_tip_tv);
		TextView title = (TextView) banner.findViewById(R.id.hucn_toast_tip_tv);
		assertEquals("周末双倍经验", title.getText().toString().trim());
		// allowClose false hides the close control; tapping the title removes the banner and opens
		// advUrl with the user's cc appended.
		assertEquals(View.GONE, banner.findViewById(R.id.hucn_toast_close_layout).getVisibility());
		title.performClick();
		assertNull(window(R.id.hucn_toast_tip_tv));
		assertEquals("http://bbs.sdk.example/topic/1/88?cc=" + account.cc, page(WebFragment.TAG).getStringExtra("url"));

		// A real image file is served so the image advert can load.
		game.server.platform.pages.files.put("/files/week.png", Files.readAllBytes(new File("src/main/res/drawable/welcome.png").toPath()));
		server.adverts.put(7, new JSONObject("{url:'', popAdv:{id:22, type:2, allowClose:true, title:'周末活动',"
				+ " imageUrl:'/files/week.png', advUrl:'http://bbs.sdk.example/topic/1/89'}}"));
		// Pausing removes the icon, and a new setUserInfo brings it back before the advert timer
		// is fired again.
		CHSDKInstace.CH_SDKPause();
		assertNull(window(R.id.hucn_float_icon));
		SDKHelper.setUserInfo(ROLE);
		awaitWindow(R.id.hucn_float_icon);
		Timers.fire(HUCNSdk.getInstance());
		banner = awaitWindow(R.id.hucn_toast_iv);
		// With an image the text view is hidden; closing the banner opens no page.
		assertEquals(View.GONE, banner.findViewById(R.id.hucn_toast_tip_tv).getVisibility());
		banner.findViewById(R.id.hucn_toast_close_layout).performClick();
		assertNull(window(R.id.hucn_toast_iv));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void exitAsksFirstThenLeavesTheServerAndTellsTheGame() throws Exception {
		enter();
		awaitWindow(R.id.hucn_float_icon);
		// The first dialog's OK button is labelled to keep playing: it only dismisses the dialog,
		// so the activity stays and the heartbeat keeps running.
		CHSDKInstace.CH_UserLogout();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog question = ShadowDialog.getLatestDialog();
		assertEquals("您确定要退出游戏吗", ((TextView) question.findViewById(R.id.hucn_dialog_msg_tv)).getText().toString());
		assertEquals("继续游戏", ((TextView) question.findViewById(R.id.hucn_dialog_button_ok)).getText().toString());
		question.findViewById(R.id.hucn_dialog_button_ok).performClick();
		assertFalse(question.isShowing());
		assertFalse(game.main.isFinishing());
		assertNotNull(heartbeats());

		// The cancel button quits: the activity finishes, a toast shows, the heartbeat stops, the
		// icon window goes and the process is killed.
		CHSDKInstace.CH_UserLogout();
		shadowOf(Looper.getMainLooper()).idle();
		question = ShadowDialog.getLatestDialog();
		assertEquals("退出游戏", ((TextView) question.findViewById(R.id.hucn_dialog_button_cancel)).getText().toString());
		question.findViewById(R.id.hucn_dialog_button_cancel).performClick();
		assertTrue(game.main.isFinishing());
		assertEquals("退出游戏", ShadowToast.getTextOfLatestToast());
		assertNull("the heartbeat stopped", heartbeats());
		assertNull(window(R.id.hucn_float_icon));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/** The exit with the advert also sends the nickname still waiting for the first heartbeat. */
	@Test
	public void exitAdvertOffersItsLinksAndTellsThePlatformOnExit() throws Exception {
		game.server.platform.pages.files.put("/files/exit.png", Files.readAllBytes(new File("src/main/res/drawable/welcome.png").toPath()));
		// An advert stored under key 6 with an image, an advUrl and a top-level url feeds the exit
		// dialog, which then shows the image in place of the plain layout.
		server.adverts.put(6, new JSONObject("{url:'http://bbs.sdk.example/act/6', popAdv:{id:31, type:2, imageUrl:'/files/exit.png',"
				+ " advUrl:'http://bbs.sdk.example/topic/1/6'}}"));
		enter();
		CHSDKInstace.CH_UserLogout();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, exit.findViewById(R.id.hucn_exit_iv).getVisibility());
		assertEquals(View.GONE, exit.findViewById(R.id.hucn_exit_layout).getVisibility());
		// Each link opens a WebFragment with the cc appended: the image opens advUrl, the forum
		// entry the fixed topic page, the activity entry the advert's top-level url.
		exit.findViewById(R.id.hucn_exit_iv).performClick();
		assertEquals("http://bbs.sdk.example/topic/1/6?cc=" + account.cc, page(WebFragment.TAG).getStringExtra("url"));
		exit.findViewById(R.id.hucn_enter_bbs_tv).performClick();
		assertEquals("http://bbs.sdk.example/topic/1/1?cc=" + account.cc, page(WebFragment.TAG).getStringExtra("url"));
		exit.findViewById(R.id.hucn_join_activity_tv).performClick();
		assertEquals("http://bbs.sdk.example/act/6?cc=" + account.cc, page(WebFragment.TAG).getStringExtra("url"));
		exit.findViewById(R.id.hucn_exit_continue_btn).performClick();
		assertFalse(exit.isShowing());

		CHSDKInstace.CH_UserLogout();
		shadowOf(Looper.getMainLooper()).idle();
		exit = ShadowDialog.getLatestDialog();
		// Exiting reaches the server through a started service intent, so runServices must hand it
		// over before the server counts the exit.
		exit.findViewById(R.id.hucn_exit_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		runServices();
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return player().exits == 1 && "Tom".equals(player().nickName);
			}
		});
		assertEquals("退出游戏", ShadowToast.getTextOfLatestToast());
		assertNull(heartbeats());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void openWebsiteOpensTheGamePageWithTheUsersCc() throws Exception {
		login();
		// OpenWebsite appends the page name to the server address under /game/7 and adds ?cc= with
		// the logged-in account's cc.
		HUCNSdk.getInstance().OpenWebsite("news");
		Intent web = page(WebFragment.TAG);
		assertEquals(game.server.address() + "/game/7/news?cc=" + account.cc, web.getStringExtra("url"));
		assertEquals("游戏中心", web.getStringExtra("title"));
	}

	@Test
	public void openWebsiteBeforeTheAccountLoginOpensTheGamePageWithoutCc() throws Exception {
		// SDKHelper.login opens the login page and game.next() takes it, but no account logs in,
		// so the url carries no cc.
		SDKHelper.login(601);
		game.next();
		HUCNSdk.getInstance().OpenWebsite("news");
		assertEquals(game.server.address() + "/game/7/news", page(WebFragment.TAG).getStringExtra("url"));
	}

	@Test
	public void theServiceNumberShowsTheUsersIdCodeAndDials() throws Exception {
		login();
		// The account centre, as the floating menu opens it: one of the pages with the bottom bar.
		Bundle bundle = new Bundle();
		bundle.putBoolean("portrait", true);
		PageManager.go2Activity(game.main, bundle, AccountFragment.TAG);
		// The dialog only appears once the user's id code is there, so the test waits for a
		// showing dialog holding the code view.
		game.next().findViewById(R.id.hucn_service_num_no_tv).performClick();
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.hucn_idcode_code_tv) != null;
			}
		});
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals(server.idCodes.get(account.userId), ((TextView) call.findViewById(R.id.hucn_idcode_code_tv)).getText().toString());
		// The call button starts an ACTION_DIAL intent for the service number; the close button
		// dismisses the dialog.
		call.findViewById(R.id.hucn_idcode_call_btn).performClick();
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());
		call.findViewById(R.id.hucn_idcode_close_btn).performClick();
		assertFalse(call.isShowing());
	}
}
