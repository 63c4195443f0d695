/*
 * Tests the recharge centre that Lua's pay opens and each pay channel reached from its grid. setUp
 * enters player as "payer93"; player.centre then takes a further id and the payApiIds the server
 * offers, and player.channel opens a channel by its grid name. Orders the server receives land in
 * pay.orders and are read through lastOrder, and web channels post through player.post. The game's
 * order is for 6 yuan, which the centre shows as 60 coins, 10 coins a yuan.
 */
package cn.selrilor.common.ui.recharge;

import static com.telderia.tank.PayFlow.awaitDialog;
import static com.telderia.tank.PayFlow.awaitToast;
import static com.telderia.tank.PayFlow.click;
import static com.telderia.tank.PayFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selrilor.common.model.RechargModel;

import com.ixdevel.hjgl.lff.R;
import com.telderia.tank.Game;
import com.telderia.tank.PayFlow;
import com.telderia.tank.SDKHelper;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.PayApi;

/** The recharge centre that Lua's pay opens, and each pay channel from its grid entry. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
	private Game game;
	private PayFlow player;
	private PayApi pay;

	@Before
	public void setUp() throws Exception {
		game = Game.start();
		game.startMain();
		pay = game.server.platform.pay;
		player = new PayFlow(game).enter("payer93", 931);
	}

	@After
	public void tearDown() {
		game.stop();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The form of the order the stand-in kept last. */
	private Map<String, String> lastOrder() {
		List<PayApi.Order> orders = new ArrayList<PayApi.Order>(pay.orders.values());
		return orders.get(orders.size() - 1).form;
	}

	@Test
	public void centreShowsTheOrderAndJustTheChannelsTheServerOffers() throws Exception {
		// The order's 6 yuan show as 60 coins, 10 coins a yuan, the same rate the card and MyCard
		// screens use.
		Activity centre = player.centre(932, 1, 8, 6, 18);
		assertEquals("payer93", text(centre, R.id.hucn_recharge_account_tv));
		assertEquals("6", text(centre, R.id.hucn_recharge_price_tv));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.hucn_recharge_money_lay).getVisibility());
		assertEquals("金币", text(centre, R.id.hucn_recharge_good_union_tv));
		assertEquals("60", text(centre, R.id.hucn_recharge_good_union_num_tv));
		// The game's order hides the exchange row (hideunit).
		View exchange = (View) centre.findViewById(R.id.hucn_recharge_good_union_num_tv).getParent();
		assertEquals(View.GONE, exchange.getVisibility());
		// The server shown is the order's; the card order's form later carries it as serverId 5.
		assertEquals("区服：红警归来 5区", text(centre, R.id.hucn_recharge_game_info_tv));
		GridView grid = PayFlow.grid(centre);
		List<String> names = new ArrayList<String>();
		// Names are read in grid order, so the expected list also fixes the order of the channels.
		for (int i = 0; i < grid.getCount(); i++) {
			names.add(((RechargModel) grid.getItemAtPosition(i)).getName());
		}
		assertEquals(Arrays.asList("充值卡", "财付通", "储蓄卡", "信用卡", "微信支付"), names);

		// The platform ended the session: its refusal is shown and no channel is offered.
		player.account.cc = null;
		// PayFlow.order(null) with id 933 opens a second centre, taken with game.next.
		SDKHelper.pay(PayFlow.order(null), 933);
		Activity refused = game.next();
		awaitToast("登录已失效，请重新登录");
		assertNull(PayFlow.grid(refused).getAdapter());
	}

	@Test
	public void cardPaysTheChosenDenominationAfterConfirmingAndBackToGameClosesThePayScreens() throws Exception {
		Activity centre = player.centre(934, 1);
		Activity card = player.channel(centre, "充值卡");
		assertEquals("手机充值卡", text(card, R.id.hucn_recharge_pay_tv));
		// A 16-digit number with an 18-digit password fails the default card kind's check, and no
		// order is sent.
		type(card, R.id.hucn_recharge_card_ed, "1234567890123456");
		type(card, R.id.hucn_recharge_pass_ed, "123456789012345678");
		click(card, R.id.hucn_recharg_center_submit);
		assertEquals("请输入正确的卡号和密码", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.orders.isEmpty());

		((GridView) card.findViewById(R.id.hucn_recharg_card_gv)).performItemClick(null, 1, 0);
		type(card, R.id.hucn_recharge_card_ed, "1234567890123456789");
		click(card, R.id.hucn_recharg_center_submit);
		Dialog confirm = awaitDialog(R.id.hucn_card_recharge_denomination);
		assertEquals("电信充值卡", text(confirm, R.id.hucn_card_classes_name));
		assertEquals("20元", text(confirm, R.id.hucn_card_denomination));
		// 20 yuan at 10 coins a yuan give 200 coins.
		assertEquals("200", text(confirm, R.id.hucn_card_recharge_denomination));
		assertEquals("金币", text(confirm, R.id.hucn_recharge_denomination));
		confirm.findViewById(R.id.hucn_dialog_button_ok).performClick();

		// The order is sent only after confirming, and this dialog shows its id.
		Dialog done = awaitDialog(R.id.hucn_card_recharge_denomination_label);
		Map<String, String> form = lastOrder();
		assertEquals("1", form.get("payApiId"));
		// amount is the card's face value of 20, written as a double, not the game's 6 yuan.
		assertEquals("20.0", form.get("amount"));
		assertEquals("1234567890123456789", form.get("cardNum"));
		assertEquals("123456789012345678", form.get("cardKey"));
		assertEquals("5", form.get("serverId"));
		// extraInfo reaches the form unchanged from the centre's intent.
		assertEquals(centre.getIntent().getStringExtra("extraInfo"), form.get("extraInfo"));
		String orderId = pay.orders.keySet().iterator().next();
		assertEquals(orderId, text(done, R.id.hucn_card_denomination));
		// The game's order is paid once: there is no "continue".
		assertEquals(View.GONE, done.findViewById(R.id.hucn_dialog_button_ok).getVisibility());
		// Cancel closes the card screen, and the centre finishes once it receives that result.
		done.findViewById(R.id.hucn_dialog_button_cancel).performClick();
		assertTrue(card.isFinishing());
		Game.returnResult(card, centre);
		assertTrue(centre.isFinishing());
	}

	@Test
	public void myCardCardNeedsSixteenCharactersAndShowsTheServersAnswer() throws Exception {
		Activity card = player.channel(player.centre(935, 14), "MyCard实体卡");
		assertEquals("实体卡", text(card, R.id.hucn_recharge_pay_tv));
		// 500 points at 0.20 yuan each make 100.00 yuan, and 100 yuan at 10 coins a yuan make 1000
		// coins.
		assertEquals("500点 = 100.00元人民币，可获得1000金币", text(card, R.id.hucn_recharge_result_label));
		assertEquals("1新台币 ≈ 0.20元人民币", text(card, R.id.hucn_recharge_hint_tv));
		type(card, R.id.hucn_recharge_card_ed, "MC1234567890123");
		// Cutting a selection at the start regroups the rest.
		EditText number = (EditText) card.findViewById(R.id.hucn_recharge_card_ed);
		number.setSelection(0, 2);
		number.getText().delete(0, 2);
		// Deleting "MC" leaves 13 digits, shown in groups of four: "1234 5678 9012 3".
		assertEquals("1234 5678 9012 3", number.getText().toString());
		// Fifteen characters are refused; the sixteen typed next pass.
		type(card, R.id.hucn_recharge_card_ed, "MC1234567890123");
		type(card, R.id.hucn_recharge_pass_ed, "pass01");
		click(card, R.id.hucn_recharg_center_submit);
		assertEquals("请输入正确的卡号和密码", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.orders.isEmpty());

		type(card, R.id.hucn_recharge_card_ed, "MC12345678901234");
		click(card, R.id.hucn_recharg_center_submit);
		Dialog answer = awaitDialog(R.id.hucn_card_recharge_denomination_label);
		assertEquals("14", lastOrder().get("payApiId"));
		// amount is the card's 500 points, not yuan.
		assertEquals("500.0", lastOrder().get("amount"));
		assertEquals("MC12345678901234", lastOrder().get("cardNum"));
		assertEquals("订单已提交", text(answer, R.id.hucn_card_classes_name));
		// orders holds one entry here, so its first key is the new order's id.
		assertEquals(pay.orders.keySet().iterator().next(), text(answer, R.id.hucn_card_denomination));
		assertEquals("卡号和密码已提交，核实后到账", text(answer, R.id.hucn_card_recharge_denomination_label));
	}

	@Test
	public void myCardPointsArePaidInNtDollarsOnTheWebPageWhichReturnsItsMessage() throws Exception {
		Activity myCard = player.channel(player.centre(936, 13), "MyCard点数卡");
		assertEquals("点数卡", text(myCard, R.id.hucn_recharge_pay_tv));
		assertEquals("新台币", text(myCard, R.id.hucn_pay_yuan));
		// The game's 6 yuan in NT$, at 0.2 yuan each.
		assertEquals("30.0", text(myCard, R.id.hucn_recharge_money_ed));
		assertEquals("1新台币 ≈ 0.20元人民币", text(myCard, R.id.hucn_recharge_hint_tv));
		// The typed 100 replaces the suggested 30.0 and is what the posted order carries.
		type(myCard, R.id.hucn_recharge_money_ed, "100");
		click(myCard, R.id.hucn_recharg_by_client_btn);
		Activity web = game.next();
		assertEquals(RechargeWeb.TAG, web.getIntent().getStringExtra("module"));
		// Web channels post to the server's /pay/recharge, and player.post plays the page's side.
		assertEquals(game.server.address() + "/pay/recharge", web.getIntent().getStringExtra("url"));
		String page = player.post(web);
		assertEquals("13", lastOrder().get("payApiId"));
		assertEquals("100.0", lastOrder().get("amount"));

		// An unpaid order ends the web page with the server's "订单尚未支付", and the channel screen
		// stays open for another try.
		player.finishPage(web, page);
		assertTrue(web.isFinishing());
		Game.returnResult(web, myCard);
		assertEquals("订单尚未支付", ShadowToast.getTextOfLatestToast());
		assertFalse(myCard.isFinishing());
	}

	@Test
	public void amountsKeepTheirDecimalPointWhereTheDeviceWritesACommaInstead() throws Exception {
		// GERMANY writes decimals with a comma, yet the amounts must keep a point, "30.0" and not
		// "30,0"; the old default is put back in finally so later tests keep it.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			Activity centre = player.centre(945, 13, 14, 4);
			assertEquals("30.0", text(player.channel(centre, "MyCard点数卡"), R.id.hucn_recharge_money_ed));
			// 0.92 is what the dollar channel shows for the order's 6 yuan, as its own test also
			// expects.
			assertEquals("0.92", text(player.channel(centre, "PayPal"), R.id.hucn_recharge_money_ed));
			Activity card = player.channel(centre, "MyCard实体卡");
			assertEquals("500点 = 100.00元人民币，可获得1000金币", text(card, R.id.hucn_recharge_result_label));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void payPalPresetsFillTheDollarsThatThePagePosts() throws Exception {
		Activity payPal = player.channel(player.centre(937, 4), "PayPal");
		assertEquals("美元", text(payPal, R.id.hucn_pay_yuan));
		assertEquals("0.92", text(payPal, R.id.hucn_recharge_money_ed));
		// Opening the extension layout and its first child shows the preset popup; item 1,
		// "$49=3000", fills in 49.
		click(payPal, R.id.hucn_recharge_extend_layout);
		((ViewGroup) payPal.findViewById(R.id.hucn_recharge_extend_layout)).getChildAt(0).performClick();
		ListView presets = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView();
		assertEquals("$49=3000", presets.getItemAtPosition(1));
		presets.performItemClick(null, 1, 0);
		assertEquals("49", text(payPal, R.id.hucn_recharge_money_ed));
		// This channel's client button reads "网页支付" and opens the web page.
		assertEquals("网页支付", text(payPal, R.id.hucn_recharg_by_client_btn));
		click(payPal, R.id.hucn_recharg_by_client_btn);
		player.post(game.next());
		assertEquals("4", lastOrder().get("payApiId"));
		assertEquals("49.0", lastOrder().get("amount"));
	}

	@Test
	public void tenpayPagePaidEndsWithSuccessAndTheGamesOrderClosesThePayScreens() throws Exception {
		Activity centre = player.centre(938, 8);
		Activity tenpay = player.channel(centre, "财付通");
		// This channel pays through its wap button.
		click(tenpay, R.id.hucn_recharg_by_wap_btn);
		Activity web = game.next();
		String page = player.post(web);
		assertEquals("8", lastOrder().get("payApiId"));
		assertEquals("6.0", lastOrder().get("amount"));
		// The order id is found in the posted page and marked paid on the server before the page
		// ends, so finishing shows "支付成功".
		pay.paid(PayFlow.find(page, "orderId=([0-9]+)"));
		player.finishPage(web, page);
		Game.returnResult(web, tenpay);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// The channel screen finishes on success, and the centre finishes in turn once it gets
		// that result.
		assertTrue(tenpay.isFinishing());
		Game.returnResult(tenpay, centre);
		assertTrue(centre.isFinishing());
	}

	@Test
	public void unionPayGetsTheOrdersTnAndOnlyItsSuccessEndsThePayment() throws Exception {
		Activity centre = player.centre(939, 6);
		Activity upPay = player.channel(centre, "储蓄卡");
		click(upPay, R.id.hucn_recharg_by_client_btn);
		Activity plugIn = game.next();
		assertEquals("6", lastOrder().get("payApiId"));
		// The plug-in is started with the order's tn, "tn" plus the order id.
		assertEquals("tn" + pay.orders.keySet().iterator().next(), plugIn.getIntent().getStringExtra("tn"));
		// Returning with no result set leaves the channel screen open.
		Game.returnResult(plugIn, upPay);
		assertFalse(upPay.isFinishing());

		// Only a "success" result from the plug-in closes the channel and then the centre.
		PayActivity.setNextResult("success");
		click(upPay, R.id.hucn_recharg_by_client_btn);
		Game.returnResult(game.next(), upPay);
		assertTrue(upPay.isFinishing());
		Game.returnResult(upPay, centre);
		assertTrue(centre.isFinishing());
	}

	@Test
	public void weixinWithoutTheMarketAppOffersToInstallIt() throws Exception {
		Activity weixin = player.channel(player.centre(940, 18), "微信支付");
		click(weixin, R.id.hucn_recharg_by_client_btn);
		Dialog offer = awaitDialog(R.id.hucn_dialog_msg_tv);
		// The order is sent before the install offer shows.
		assertEquals("18", lastOrder().get("payApiId"));
		assertEquals("此功能需要安装乐非凡应用才能使用", text(offer, R.id.hucn_dialog_msg_tv));
		assertEquals("立即下载", text(offer, R.id.hucn_dialog_button_ok));
	}

	@Test
	public void alipayShowsTheButtonsOfTheWaysTheServerOffers() throws Exception {
		Activity alipay = player.channel(player.centre(941, 7), "支付宝");
		assertEquals(View.VISIBLE, alipay.findViewById(R.id.hucn_recharg_by_client_btn).getVisibility());
		assertEquals(View.GONE, alipay.findViewById(R.id.hucn_recharg_by_wap_btn).getVisibility());
		// With payApiId 7 alone only the client button shows; paying through it fails here with a
		// toast after the order was sent.
		click(alipay, R.id.hucn_recharg_by_client_btn);
		awaitToast("支付失败");
		assertEquals("7", lastOrder().get("payApiId"));

		// With 2 and 18 offered, only the wap button shows.
		Activity centre = player.centre(942, 2, 18);
		alipay = player.channel(centre, "支付宝");
		assertEquals(View.GONE, alipay.findViewById(R.id.hucn_recharg_by_client_btn).getVisibility());
		assertEquals(View.VISIBLE, alipay.findViewById(R.id.hucn_recharg_by_wap_btn).getVisibility());
		alipay.finish();
		// WeChat, chosen next on the same centre, keeps its own pay button.
		Activity weixin = player.channel(centre, "微信支付");
		assertEquals(View.VISIBLE, weixin.findViewById(R.id.hucn_recharg_by_client_btn).getVisibility());
		// With 2 and 7 offered, both buttons show.
		alipay = player.channel(player.centre(943, 2, 7), "支付宝");
		assertEquals(View.VISIBLE, alipay.findViewById(R.id.hucn_recharg_by_client_btn).getVisibility());
		assertEquals(View.VISIBLE, alipay.findViewById(R.id.hucn_recharg_by_wap_btn).getVisibility());
	}

	@Test
	public void everyAmountScreenRefusesAnEmptyTooSmallOrTooLargeAmountAndSendsNothing() throws Exception {
		// Each row holds a channel name, a too-small amount, the unit, the minimum, a too-large
		// amount and the maximum; for 财付通, "1" answers "仅支持2.0元以上金额" and "6000" answers
		// "仅支持5000.0元以下金额".
		Activity centre = player.centre(944, 8, 4, 13, 6, 18, 7);
		String[][] checks = { { "财付通", "1", "元", "2.0", "6000", "5000.0" },
				{ "PayPal", "0.5", "美元", "1.0", "900", "800.0" }, { "MyCard点数卡", "40", "新台币", "50.0", "6000", "5000.0" },
				{ "储蓄卡", "1", "元", "2.0", "6000", "5000.0" }, { "微信支付", "1", "元", "2.0", "6000", "5000.0" },
				{ "支付宝", "1", "元", "2.0", "6000", "5000.0" } };
		for (String[] c : checks) {
			Activity screen = player.channel(centre, c[0]);
			// 财付通 pays through its wap button, the others through the client button.
			int button = c[0].equals("财付通") ? R.id.hucn_recharg_by_wap_btn : R.id.hucn_recharg_by_client_btn;
			// A lone "." counts as below the minimum, not as empty.
			String[][] tries = { { "", "请输入充值金额" }, { c[1], "仅支持" + c[3] + c[2] + "以上金额" },
					{ ".", "仅支持" + c[3] + c[2] + "以上金额" }, { c[4], "仅支持" + c[5] + c[2] + "以下金额" } };
			for (String[] t : tries) {
				type(screen, R.id.hucn_recharge_money_ed, t[0]);
				// Resetting toasts first makes a missing toast read null instead of the previous
				// one.
				ShadowToast.reset();
				click(screen, button);
				// The channel name is the assertion message, so a failure names the channel.
				assertEquals(c[0], t[1], ShadowToast.getTextOfLatestToast());
			}
			// Each channel screen is finished before the next one is opened.
			screen.finish();
		}
		// None of the refused amounts sent an order, posted to the web endpoint or started a
		// screen.
		assertTrue(pay.orders.isEmpty());
		assertFalse(game.server.asked("POST /pay/recharge"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
