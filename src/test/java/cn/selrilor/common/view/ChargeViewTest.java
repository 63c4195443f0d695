/*
 * Exercises the pay screen under Robolectric. setUp starts a Game with its fake server and logs
 * payer95 in through PayFlow. Each test seeds that wallet or a promo code on `pay`, opens the
 * Tenpay screen, acts on it, then checks the screen's TextViews and the form of the last order the
 * server received. The helpers share `tenpay` and `chooser`, so openTenpay must run before text,
 * choose, tapSwitch or awaitPaid, and choose must run before `chooser` is read.
 */
package cn.selrilor.common.view;

import static com.telderia.tank.PayFlow.awaitDialog;
import static com.telderia.tank.PayFlow.awaitToast;
import static com.telderia.tank.PayFlow.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.selrilor.common.service.WalletService;

import com.ixdevel.hjgl.lff.R;
import com.telderia.tank.Game;
import com.telderia.tank.PayFlow;
import com.telderia.tank.Wait;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import standin.PayApi;

/**
 * The wallet, coupons and promo codes on a pay screen (ChargeView): what /hb/data gives, the
 * choices, the totals, and an amount they cover paid through /pay/recharge with no channel.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeViewTest {
	/**
	 * The running game and its fake server, started fresh in setUp and stopped in tearDown.
	 */
	private Game game;
	private PayFlow player;
	private PayApi pay;
	/**
	 * Set by openTenpay and null before it, so any helper that reads it before then throws a
	 * NullPointerException.
	 */
	private Activity tenpay;
	/**
	 * The dialog the last choose call opened, kept so tests can read its counts after the next
	 * screen is up.
	 */
	private Dialog chooser;

	@Before
	public void setUp() throws Exception {
		game = Game.start();
		game.startMain();
		// The fake platform's payment side: tests seed wallets and promo codes on it and read back
		// the orders it recorded.
		pay = game.server.platform.pay;
		// Every test pays as payer95, so the wallet seeded under that name is the one the screen
		// loads.
		player = new PayFlow(game).enter("payer95", 951);
	}

	@After
	public void tearDown() {
		// Runs even when a test fails, so a broken test still stops its game.
		game.stop();
	}

	/** Tenpay's pay screen for the game's 6 yuan, once the wallet is loaded. */
	private void openTenpay(int luaPay) throws Exception {
		// Tests read wallet figures right after this, so the poll holds them until WalletService
		// has a response.
		tenpay = player.channel(player.centre(luaPay, 8), "财付通");
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return WalletService.getService().getResponse() != null;
			}
		});
	}

	/**
	 * The cast requires `id` to name a TextView on the Tenpay screen.
	 */
	private String text(int id) {
		return ((TextView) tenpay.findViewById(id)).getText().toString();
	}

	private Map<String, String> lastOrder() {
		// Takes the last entry in the map's iteration order. With no orders, size - 1 is -1 and
		// get throws IndexOutOfBoundsException.
		List<PayApi.Order> orders = new ArrayList<PayApi.Order>(pay.orders.values());
		return orders.get(orders.size() - 1).form;
	}

	/** Opens the coupon chooser and takes coupons or a promo code; returns that screen. */
	private Activity choose(int row) throws Exception {
		// `row` is both the view the dialog is awaited by and the one clicked. The coupon-ticket
		// row leads to the coupon list, and the code row leads to promo-code entry.
		click(tenpay, R.id.hucn_rl_coupon_item);
		chooser = awaitDialog(row);
		chooser.findViewById(row).performClick();
		return game.next();
	}

	private void tapSwitch() {
		// The switch itself is the first child of its layout.
		tap(((LinearLayout) tenpay.findViewById(R.id.hucn_layout_switch_charge)).getChildAt(0));
	}

	private static void tap(View sb) {
		// A real DOWN/UP pair at (5,5) goes through the view's own touch handling, which
		// performClick would bypass.
		sb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		sb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** A settled payment's toast, then, half a second on, the game's order closes the screen. */
	private void awaitPaid() throws Exception {
		awaitToast("支付成功");
		// Runs the main looper's delayed tasks for half a second, which is when the closing order
		// lands.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(tenpay.isFinishing());
	}

	@Test
	public void switchedOnRedPacketsPayTheWholeAmountWithNoChannel() throws Exception {
		pay.wallet("payer95").redPackets = 30;
		openTenpay(952);
		// 30 in the wallet against 6.0 to pay, before the switch is on.
		assertEquals("30.0", text(R.id.hucn_tv_red_packge_num));
		assertEquals("6.0元", text(R.id.hucn_tv_recharge_total_pay));
		tapSwitch();
		assertEquals("您已开启红包支付", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, tenpay.findViewById(R.id.hucn_layout_redpacket_result).getVisibility());
		// 30 covers the 6, so the discount is the whole 6 and the total drops to 0.0.
		assertEquals("-￥6.0", text(R.id.hucn_tv_redpacket_discount));
		assertEquals("0.0元", text(R.id.hucn_tv_recharge_total_pay));
		tapSwitch();
		assertEquals("您已关闭红包支付", ShadowToast.getTextOfLatestToast());
		assertEquals("6.0元", text(R.id.hucn_tv_recharge_total_pay));
		// A third tap turns payment from the wallet back on before paying.
		tapSwitch();

		click(tenpay, R.id.hucn_recharg_by_wap_btn);
		awaitPaid();
		assertEquals("16", lastOrder().get("payApiId"));
		assertEquals("6.0", lastOrder().get("origAmount"));
		assertEquals("0.0", lastOrder().get("amount"));
		// 30 - 6 spent = 24 left.
		assertEquals(24.0, pay.wallet("payer95").redPackets, 0.001);
	}

	@Test
	public void redPacketsSetWhileSwitchedOffShowOnceSwitchedOnAndTheSwitchDraws() throws Exception {
		pay.wallet("payer95").redPackets = 30;
		openTenpay(955);
		View sb = ((LinearLayout) tenpay.findViewById(R.id.hucn_layout_switch_charge)).getChildAt(0);
		// Drawing onto a 200x100 bitmap runs the switch's drawing code once.
		sb.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));

		// A second ChargeView built on the same activity and fed its figures directly, so the
		// order set-then-update is tested apart from the screen's own load.
		ChargeView view = new ChargeView(tenpay);
		view.setTotalPay(6, "元", 10);
		view.setRedMoney(30, 6);
		view.updateDisplayView();
		tap(((LinearLayout) view.findViewById(R.id.hucn_layout_switch_charge)).getChildAt(0));
		// Switching on with 30 against 6 brings the total to 0.
		assertEquals(0.0, view.getTotalPay(), 0.001);
		assertEquals("-￥6.0", ((TextView) view.findViewById(R.id.hucn_tv_redpacket_discount)).getText().toString());
	}

	@Test
	public void onlyCouponsTheAmountReachesCanBeChosenAndTheChosenOneLowersTheTotal() throws Exception {
		pay.wallet("payer95").coupon(11, 3, 5, 2);
		pay.wallet("payer95").coupon(12, 3, 50, 10);
		openTenpay(953);
		Activity coupons = choose(R.id.hucn_ll_coupon_ticket);
		assertEquals("1张可用", ((TextView) chooser.findViewById(R.id.hucn_tv_coupon_ticket_can_use)).getText().toString());
		ListView list = (ListView) coupons.findViewById(R.id.hucn_lv1);
		// Position 1 is the first coupon and position 2 the second.
		assertEquals(3, list.getCount()); // a spacer row, then the two coupons
		// The amount does not reach the second coupon, so clicking it only raises this refusal
		// toast and picks nothing.
		list.performItemClick(null, 2, 0);
		assertEquals("当前充值额度不满足优惠券使用条件", ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 1, 0);
		click(coupons, R.id.hucn_btn_ok);
		assertTrue(coupons.isFinishing());
		// Hands the coupon screen's result back to Tenpay, as onActivityResult would.
		Game.returnResult(coupons, tenpay);
		assertEquals(View.VISIBLE, tenpay.findViewById(R.id.hucn_layout_coupons_result).getVisibility());
		assertEquals("-￥2.0", text(R.id.hucn_tv_coupon_discount));
		// 6.0 - 2.0 = 4.0.
		assertEquals("4.0元", text(R.id.hucn_tv_recharge_total_pay));

		// Not covered, so the rest goes through the channel's page with the coupon.
		click(tenpay, R.id.hucn_recharg_by_wap_btn);
		// posts the channel page the click opened, which is what puts the order on the server.
		player.post(game.next());
		assertEquals("8", lastOrder().get("payApiId"));
		assertEquals("11", lastOrder().get("couponId"));
		assertEquals("4.0", lastOrder().get("amount"));
		assertEquals("6.0", lastOrder().get("origAmount"));

		click(tenpay, R.id.hucn_tv_expain);
		Activity rules = game.next();
		assertEquals("红包/优惠券/优惠码说明", ((TextView) rules.findViewById(R.id.hucn_title_tv)).getText().toString());
		String page = shadowOf((WebView) rules.findViewById(R.id.hucn_hb_page)).getLastLoadDataWithBaseURL().data;
		// The rules page must hold both texts joined in this order.
		assertTrue(page, page.contains(pay.hbDescire + pay.cpDescire));
	}

	@Test
	public void aCouponTheAmountNoLongerReachesDoesNotCountTowardsPayingFromTheWallet() throws Exception {
		pay.wallet("payer95").redPackets = 3;
		pay.wallet("payer95").coupon(11, 3, 5, 2);
		openTenpay(955);
		Activity coupons = choose(R.id.hucn_ll_coupon_ticket);
		((ListView) coupons.findViewById(R.id.hucn_lv1)).performItemClick(null, 1, 0);
		click(coupons, R.id.hucn_btn_ok);
		Game.returnResult(coupons, tenpay);
		// Lowering the amount to 4 takes it under what the chosen coupon needs, so that coupon
		// drops out of the sums.
		PayFlow.type(tenpay, R.id.hucn_recharge_money_ed, "4");
		tapSwitch();
		// The switch's thumb slides across in its own time, which passes before anything runs.
		ShadowSystemClock.advanceBy(Duration.ofMillis(300));

		// 3 from the wallet leaves 1 of the 4 to pay, through the channel's page.
		click(tenpay, R.id.hucn_recharg_by_wap_btn);
		player.post(game.next());
		assertEquals("8", lastOrder().get("payApiId"));
		// Only the wallet's 3 went toward the 4.
		assertEquals("3.0", lastOrder().get("redPacket"));
	}

	@Test
	public void aPromoCodeOfAnyLettersIsCheckedAndOneCoveringTheAmountPaysIt() throws Exception {
		pay.promo("ML6RV9", 1, 6, 6);
		openTenpay(954);
		final Activity codes = choose(R.id.hucn_tv_coupon_code);
		// HucnEditText wraps the real EditText, which is the first child of hucn_ll_ev.
		EditText field = ((HucnEditText) ((LinearLayout) codes.findViewById(R.id.hucn_ll_ev)).getChildAt(0))
				.getEditText();
		// An input connection stands in for the keyboard, so text goes through the field's input
		// path rather than setText.
		InputConnection keyboard = field.onCreateInputConnection(new EditorInfo());
		keyboard.commitText("ML6", 1);
		click(codes, R.id.hucn_btn_ok);
		// Three characters fail the 6-15 length check, which runs before any request since the
		// toast is read at once.
		assertEquals("请输入6-15位数字或字母的优惠码", ShadowToast.getTextOfLatestToast());
		// This appends to the field, making "ML6XYZ": long enough to be sent, but unknown to the
		// server, so its toast is awaited and the screen stays open.
		keyboard.commitText("XYZ", 1);
		click(codes, R.id.hucn_btn_ok);
		awaitToast("优惠码不存在");
		assertFalse(codes.isFinishing());

		// Cleared so the next commit is the whole code.
		field.setText("");
		keyboard.commitText("ML6RV9", 1);
		assertEquals("ML6RV9", field.getText().toString());
		click(codes, R.id.hucn_btn_ok);
		// The screen closes only after the server accepts the code, so this is polled.
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return codes.isFinishing();
			}
		});
		Game.returnResult(codes, tenpay);
		assertEquals("-￥6.0", text(R.id.hucn_tv_coupon_discount));
		// The code's 6.0 off 6.0 leaves 0.0, so the payment settles without a channel page.
		assertEquals("0.0元", text(R.id.hucn_tv_recharge_total_pay));

		click(tenpay, R.id.hucn_recharg_by_wap_btn);
		awaitPaid();
		assertEquals("19", lastOrder().get("payApiId"));
		assertEquals("ML6RV9", lastOrder().get("promoCode"));
	}
}
