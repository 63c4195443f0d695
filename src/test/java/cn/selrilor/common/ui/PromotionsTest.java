/*
 * Exercises the promotions page reached from the welfare page: its ongoing and ended lists, the
 * detail page that turns HTML content into text and picture views, and the refresh button that
 * appears when a detail fails or is empty. Activities are seeded through the PagesApi on
 * game.server.platform before the pages open, and each new page is taken with game.next(). List
 * fills and detail loads arrive asynchronously, so they are awaited with Wait.until.
 */
package cn.selrilor.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.selrilor.common.controller.PageManager;
import cn.selrilor.sdk.DataCenter;

import com.ixdevel.hjgl.lff.R;
import com.telderia.tank.Game;
import com.telderia.tank.Wait;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.PagesApi;

@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {
	private Game game;
	private PagesApi pages;

	@Before
	public void setUp() throws Exception {
		game = Game.start();
		pages = game.server.platform.pages;
		game.startMain();
		game.login("promo01", "secret1", 811);
	}

	@After
	public void tearDown() {
		game.stop();
	}

	/** The activities, opened from the welfare page as the floating menu's gift entry opens it. */
	private Activity openPromotions() throws Exception {
		Bundle bundle = new Bundle();
		// The game id comes from the app config and is cast to int for the bundle.
		bundle.putInt("gameId", (int) DataCenter.getInstance(game.main).getAppConfig().getGameId());
		bundle.putBoolean("portrait", true);
		bundle.putString("title", "福利");
		PageManager.go2Activity(game.main, bundle, WelfareFragment.TAG);
		// The welfare page opens first; clicking its activities entry opens the promotions page,
		// which is returned.
		game.next().findViewById(R.id.hucn_layout_activity).performClick();
		return game.next();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits until the list shows the activities the stand-in answered. */
	private static void waitUntilFilled(final ListView list) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				// All three must hold, so a list that is hidden, has no adapter yet, or is empty
				// keeps the wait going.
				return list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getCount() > 0;
			}
		});
	}

	private static void waitUntilShown(final View view) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return view.getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void theTabsListOngoingAndEndedActivitiesAndAnItemShowsItsTextAndPictures() throws Exception {
		// The spring activity's last argument is false, so it lands in the ongoing list. Its
		// content is a paragraph, an img of its own imgURL, and a paragraph; the activity given
		// true lands in the ended list.
		PagesApi.Activity spring = pages.addActivity("春节充值返利", "充值即送钻石", "", false);
		spring.content = "<p>活动期间充值返利10%</p><img src=\"" + spring.imgURL + "\" /><p>详情见游戏公告</p>";
		pages.addActivity("国庆登录送礼", "登录即送体力", "<p>已结束</p>", true);
		Activity promotions = openPromotions();
		final ListView ongoing = (ListView) promotions.findViewById(R.id.hucn_lv1);
		waitUntilFilled(ongoing);
		assertEquals(1, ongoing.getCount());
		View card = ongoing.getAdapter().getView(0, null, ongoing);
		assertEquals("春节充值返利", text(card, R.id.hucn_tv_special_offer_game_title));
		assertEquals("充值即送钻石", text(card, R.id.hucn_tv_special_offer_game_description));

		// Clicking the view with id 5 swaps the visible list from hucn_lv1 to hucn_lv2.
		promotions.findViewById(5).performClick();
		ListView ended = (ListView) promotions.findViewById(R.id.hucn_lv2);
		assertEquals(View.VISIBLE, ended.getVisibility());
		assertEquals(View.GONE, ongoing.getVisibility());
		assertEquals("国庆登录送礼", text(ended.getAdapter().getView(0, null, ended), R.id.hucn_tv_special_offer_game_title));

		ongoing.performItemClick(card, 0, 0);
		Activity detail = game.next();
		// The detail builds one child per content part, so paragraph, picture and paragraph give
		// three.
		final LinearLayout content = (LinearLayout) ((LinearLayout) detail.findViewById(R.id.hucn_ll_pv)).getChildAt(0);
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return content.getChildCount() == 3;
			}
		});
		// The detail request sent the activity's id as activityId.
		assertEquals(String.valueOf(spring.id), game.server.platform.received.get("GET /benefitActivity/content").get("activityId"));
		assertEquals("春节充值返利", text(detail.findViewById(android.R.id.content), R.id.hucn_tv_title));
		assertEquals("活动期间充值返利10%", ((TextView) content.getChildAt(0)).getText().toString().trim());
		assertEquals("详情见游戏公告", ((TextView) content.getChildAt(2)).getText().toString().trim());
		final ImageView picture = (ImageView) content.getChildAt(1);
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				// From the list's fetch (kept in memory) or a fetch of its own.
				return picture.getDrawable() instanceof BitmapDrawable || picture.getDrawable() instanceof TransitionDrawable;
			}
		});
		assertTrue(game.server.asked("GET " + spring.imgURL));
		// With content loaded, the refresh button stays hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.hucn_btn_refresh).getVisibility());
	}

	@Test
	public void aFailedOrEmptyDetailShowsTheRefreshButtonWhichRetries() throws Exception {
		// Empty content makes the first detail load show refresh and hide the content area.
		PagesApi.Activity coming = pages.addActivity("周末双倍经验", "敬请期待", "", false);
		long id = coming.id;
		Activity promotions = openPromotions();
		ListView ongoing = (ListView) promotions.findViewById(R.id.hucn_lv1);
		waitUntilFilled(ongoing);
		ongoing.performItemClick(ongoing.getAdapter().getView(0, null, ongoing), 0, 0);
		Activity detail = game.next();
		View refresh = detail.findViewById(R.id.hucn_btn_refresh);
		waitUntilShown(refresh);
		assertEquals(View.GONE, detail.findViewById(R.id.hucn_ll_content).getVisibility());

		// The page still asks for the original id. With the stored activity's id moved by 100,
		// that request finds nothing: a toast says so and refresh stays visible.
		coming.id = id + 100;
		refresh.performClick();
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return "活动不存在".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(View.VISIBLE, refresh.getVisibility());

		// Restoring the id and giving one paragraph lets the retry succeed: content shows, refresh
		// hides, and one child view is built.
		coming.id = id;
		coming.content = "<p>周六周日经验翻倍</p>";
		refresh.performClick();
		waitUntilShown(detail.findViewById(R.id.hucn_ll_content));
		assertEquals(View.GONE, refresh.getVisibility());
		final LinearLayout content = (LinearLayout) ((LinearLayout) detail.findViewById(R.id.hucn_ll_pv)).getChildAt(0);
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return content.getChildCount() == 1;
			}
		});
		assertEquals("周六周日经验翻倍", ((TextView) content.getChildAt(0)).getText().toString().trim());
	}
}
