/*
 * Tests the welfare page and what its rows open: the gift list and gift detail, the promotions
 * page, the lottery web page and the wallet. setUp starts the game, keeps the server's gift
 * catalogue in pages and starts main; each test logs a user in with game.login before openWelfare
 * and adds any gifts before that. Requests are checked through the parameters the server last got
 * on a path, and started screens through the application's queue of started intents.
 */
package cn.selrilor.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.selrilor.common.controller.PageManager;
import cn.selrilor.common.db.AppDBUtils;
import cn.selrilor.common.logic.MarketAppLogic;
import cn.selrilor.common.model.AppInfo;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PagesApi;
import standin.PlatformApi;

@RunWith(RobolectricTestRunner.class)
public class WelfareTest {
	private Game game;
	/**
	 * The server's gift catalogue; the gifts added here are what the gift list loads.
	 */
	private PagesApi pages;

	@Before
	public void setUp() throws Exception {
		game = Game.start();
		pages = game.server.platform.pages;
		game.startMain();
	}

	@After
	public void tearDown() {
		game.stop();
	}

	/** The welfare page, opened as the floating menu's gift entry opens it. */
	private Activity openWelfare() throws Exception {
		Bundle bundle = new Bundle();
		// gameId comes from the app config; the gift list later sends it to /gamecard/list, as "7"
		// in these tests.
		bundle.putInt("gameId", (int) DataCenter.getInstance(game.main).getAppConfig().getGameId());
		bundle.putBoolean("portrait", true);
		bundle.putString("title", "福利");
		PageManager.go2Activity(game.main, bundle, WelfareFragment.TAG);
		return game.next();
	}

	/** A parameter the stand-in last received on the path. */
	private String asked(String path, String key) {
		// Gives the parameters of the latest request on the path; a key that request lacked reads
		// null.
		return game.server.platform.received.get(path).get(key);
	}

	/**
	 * Takes the next intent from the application's queue of started activities; each call consumes
	 * one.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a fresh row with no view to reuse, so the row reflects the adapter's current data.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Waits until the adapter holds exactly count rows, that is, until the list request has been
	 * answered.
	 */
	private static void waitFor(final ListView list, final int count) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == count;
			}
		});
	}

	@Test
	public void welfareRowsOpenActivitiesAndLotteryAndTheWalletOffersTheMarket() throws Exception {
		// With fuliURL in the app config the lottery row is shown, and the lottery URL is this
		// address plus "?cc=" and the user's cc.
		game.server.platform.appConfig.put("fuliURL", "http://lottery.example/draw");
		PlatformApi.Account account = game.login("welfare1", "secret1", 801);
		Activity welfare = openWelfare();
		assertEquals("福利", text(welfare.getWindow().getDecorView(), R.id.hucn_title_tv));

		welfare.findViewById(R.id.hucn_layoug_my_gift).performClick();
		final Activity gifts = game.next();
		// A game with no gifts shows the empty-state view and an empty list.
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return gifts.findViewById(R.id.hucn_tv_nodata).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(0, ((ListView) gifts.findViewById(R.id.hucn_lv_gift)).getCount());

		welfare.findViewById(R.id.hucn_layout_activity).performClick();
		// The activities row starts a page whose module extra is PromotionsFragment.TAG.
		assertEquals(PromotionsFragment.TAG, started().getStringExtra("module"));

		assertEquals(View.VISIBLE, welfare.findViewById(R.id.hucn_layout_choujiang).getVisibility());
		welfare.findViewById(R.id.hucn_layout_choujiang).performClick();
		Intent lottery = started();
		assertEquals(WebFragment.TAG, lottery.getStringExtra("module"));
		assertEquals("http://lottery.example/draw?cc=" + account.cc, lottery.getStringExtra("url"));
		assertEquals("抽奖", lottery.getStringExtra("title"));

		// Without the market app the wallet offers a download; accepting starts it in the
		// background, and the wait ends once the database holds the market APK's URL with flag 1.
		welfare.findViewById(R.id.hucn_layout_my_wallet).performClick();
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertEquals("此功能需要安装星河应用才能使用", text(offer.getWindow().getDecorView(), R.id.hucn_dialog_msg_tv));
		assertEquals("立即下载", text(offer.getWindow().getDecorView(), R.id.hucn_dialog_button_ok));
		offer.getWindow().getDecorView().findViewById(R.id.hucn_dialog_button_ok).performClick();
		assertEquals("正在后台下载，请稍后", ShadowToast.getTextOfLatestToast());
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				AppInfo app = AppDBUtils.getAppInfoByUrl(game.main, MarketAppLogic.MARKET_APK_DOWNLOAD_URL);
				return app != null && app.getFlag() == 1;
			}
		});
	}

	@Test
	public void aGiftIsClaimedOnItsDetailCopiedAndShownClaimedInTheList() throws Exception {
		// The first argument is the game id and the third the type a claim sends; the last is the
		// number of cards, so 4 cards show "剩 100%" and 0 cards "已领完".
		PagesApi.Gift starter = pages.addGift(7, 0, 1, "新手礼包", "金币x1000", "进入游戏后在礼包中心兑换", 4);
		pages.addGift(7, 0, 2, "至尊礼包", "钻石x100", "进入游戏后在礼包中心兑换", 0);
		// A gift of game 8, which the game-7 list leaves out, so only two rows load.
		pages.addGift(8, 0, 1, "别的游戏的礼包", "", "", 4);
		PlatformApi.Account account = game.login("gift01", "secret1", 802);
		Activity welfare = openWelfare();
		assertEquals(View.GONE, welfare.findViewById(R.id.hucn_layout_choujiang).getVisibility());
		welfare.findViewById(R.id.hucn_layoug_my_gift).performClick();
		final Activity gifts = game.next();
		ListView list = (ListView) gifts.findViewById(R.id.hucn_lv_gift);
		waitFor(list, 2);
		assertEquals("7", asked("GET /gamecard/list", "gameId"));
		View first = row(list, 0);
		assertEquals("新手礼包", text(first, R.id.hucn_gift_item_name_tv));
		assertEquals("剩 100%", text(first, R.id.hucn_gift_item_percent_tv));
		assertEquals("领取", text(first, R.id.hucn_gift_item_get_tv));
		assertEquals("已领完", text(row(list, 1), R.id.hucn_gift_item_get_tv));
		assertEquals(View.GONE, gifts.findViewById(R.id.hucn_tv_nodata).getVisibility());

		list.performItemClick(first, 0, 0);
		final Activity detail = game.next();
		assertEquals("新手礼包", text(detail.findViewById(android.R.id.content), R.id.hucn_gift_particulars_text));
		assertEquals("金币x1000", text(detail.findViewById(android.R.id.content), R.id.hucn_gift_particulars_content));
		final TextView button = (TextView) detail.findViewById(R.id.hucn_gift_particulars_get);
		assertEquals("领取", button.getText().toString());
		// Claiming turns the button into "复制"; the card the server gave this user is then read
		// from starter.given by userId.
		button.performClick();
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return button.getText().toString().equals("复制");
			}
		});
		String card = starter.given.get(account.userId);
		// The claim sends the gift's type, 1 for this gift.
		assertEquals("1", asked("GET /gamecard/give", "type"));
		assertEquals("卡号：" + card, text(detail.findViewById(android.R.id.content), R.id.hucn_gift_particulars_card_text));
		// A second click on the same button copies the card number to the clipboard.
		button.performClick();
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(card, clipboard.getText().toString());
		assertEquals("卡号已复制到剪贴板", ShadowToast.getTextOfLatestToast());

		// Finishing the detail and returning its result to the list redraws the first row as
		// claimed: card shown, copy visible, claim button gone.
		detail.finish();
		Game.returnResult(detail, gifts);
		View claimed = row(list, 0);
		assertEquals("卡号：" + card, text(claimed, R.id.hucn_gift_item_content_tv));
		assertEquals(View.VISIBLE, claimed.findViewById(R.id.hucn_gift_item_copy_tv).getVisibility());
		assertEquals(View.GONE, claimed.findViewById(R.id.hucn_gift_item_get_tv).getVisibility());
		// Four cards less the one given leave three.
		assertEquals(3, starter.cards.size());
	}

	@Test
	public void theListClaimsByItselfAndAGiftWithNoneLeftCannotBeClaimed() throws Exception {
		// Type 3 with two cards; the second gift is added with none.
		PagesApi.Gift daily = pages.addGift(7, 0, 3, "每日礼包", "体力x50", "每日可领一次", 2);
		pages.addGift(7, 0, 4, "限量礼包", "钻石x500", "先到先得", 0);
		PlatformApi.Account account = game.login("gift02", "secret2", 803);
		openWelfare().findViewById(R.id.hucn_layoug_my_gift).performClick();
		Activity gifts = game.next();
		final ListView list = (ListView) gifts.findViewById(R.id.hucn_lv_gift);
		waitFor(list, 2);

		// The row's own claim button claims without opening the detail.
		row(list, 0).findViewById(R.id.hucn_gift_item_get_tv).performClick();
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return row(list, 0).findViewById(R.id.hucn_gift_item_copy_tv).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("卡号：" + daily.given.get(account.userId), text(row(list, 0), R.id.hucn_gift_item_content_tv));
		assertEquals("3", asked("GET /gamecard/give", "type"));

		View soldOut = row(list, 1);
		assertEquals("剩 0%", text(soldOut, R.id.hucn_gift_item_percent_tv));
		// The claimed row's view, scrolled away and reused for the sold-out gift.
		View reused = list.getAdapter().getView(1, row(list, 0), list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.hucn_gift_item_get_tv).getVisibility());
		assertEquals("已领完", text(reused, R.id.hucn_gift_item_get_tv));
		assertEquals(View.GONE, reused.findViewById(R.id.hucn_gift_item_copy_tv).getVisibility());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.hucn_gift_item_percent_tv).getVisibility());
		list.performItemClick(soldOut, 1, 1);
		Activity detail = game.next();
		TextView button = (TextView) detail.findViewById(R.id.hucn_gift_particulars_get);
		assertEquals("已领完", button.getText().toString());
		// A sold-out gift's button cannot be clicked; the click after it sends no claim, so type
		// stays "3" from the earlier claim and no card text appears.
		assertFalse(button.isClickable());
		button.performClick();
		assertEquals("3", asked("GET /gamecard/give", "type"));
		assertEquals("", text(detail.findViewById(android.R.id.content), R.id.hucn_gift_particulars_card_text));
	}

	@Test
	public void theWalletOpensOnlyInTheMarketAppWithTheUser() throws Exception {
		PlatformApi.Account account = game.login("welfare2", "secret2", 804);
		// A package with the market's name at its minimum action version makes the wallet start
		// the market's wallet action, carrying the userId.
		PackageInfo market = new PackageInfo();
		market.packageName = MarketAppLogic.MARKET_PACKAGE_NAME;
		market.versionCode = MarketAppLogic.MARKET_MIN_ACTION_VERSIONCODE;
		shadowOf(game.main.getPackageManager()).installPackage(market);
		openWelfare().findViewById(R.id.hucn_layout_my_wallet).performClick();
		Intent wallet = started();
		assertEquals(MarketAppLogic.MARKET_WALLET_ACTION, wallet.getAction());
		assertEquals(MarketAppLogic.MARKET_PACKAGE_NAME, wallet.getPackage());
		assertEquals(account.userId, wallet.getLongExtra("userId", 0));
	}
}
