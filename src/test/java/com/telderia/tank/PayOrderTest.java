/*
 * Checks Lua's pay call from the game to the platform's recharge centre, against the harness's
 * test server. That server logs each request and keeps the channel's placed orders in
 * game.server.channel.orders. Each test starts a fresh Game with Main running and empties the
 * TalkingData call log. PayFlow logs a player in and enters the game; SDKHelper.pay then shows a
 * progress dialog, places the channel order and on success starts the recharge centre with the
 * order in its intent extras. Refusals are shown by what does not happen: no new activity, no
 * order and no request.
 */
package com.telderia.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;

import cn.selrilor.common.ui.recharge.RechargCenter;

import com.tendcloud.tenddata.TalkingDataGA;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Lua's pay call: the channel's order, then the platform's recharge centre for it. */
@RunWith(RobolectricTestRunner.class)
public class PayOrderTest {
	private Game game;
	private PayFlow player;

	@Before
	public void setUp() throws Exception {
		game = Game.start();
		game.startMain();
		player = new PayFlow(game);
		// calls is a static list kept for the whole run, so it is cleared here; counts and
		// contains checks then see only this test's calls.
		TalkingDataGA.calls.clear();
	}

	@After
	public void tearDown() {
		game.stop();
	}

	@Test
	public void luaPayPlacesTheChannelOrderAndOpensTheRechargeCentreForIt() throws Exception {
		player.enter("payer91", 901);
		SDKHelper.pay(PayFlow.order(null), 902);
		// The progress dialog is already showing when pay returns, so it is the latest dialog.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("正在提交支付请求...", shadowOf(progress).getMessage());

		// By the time the recharge centre has started, the progress dialog is gone.
		Activity centre = game.next();
		assertFalse(progress.isShowing());
		// Exactly one order is placed here, so the first entry holds it: the key goes to the
		// centre as extraInfo and the value is the order number.
		Map.Entry<String, String> order = game.server.channel.orders.entrySet().iterator().next();
		// Zone, role id, then digits: zone 5 and role 88 come from PayFlow.enterGame, so for
		// example 5_88_1234 matches.
		assertTrue(order.getValue().matches("5_88_[0-9]+"));
		String insert = "";
		// The loop keeps the last InsertOrder request in the log, not the first.
		for (String request : game.server.requests) {
			insert = request.startsWith("GET /Api/Api.ashx?act=InsertOrder") ? request : insert;
		}
		// order(null) carries amount 6, coin 60, rechargeId 2 and serverid 5, which must appear in
		// the request as PayMoney, GMoney, ProductID and ServerNo.
		for (String param : new String[] { "PayMoney=6", "GMoney=60", "ProductID=2", "ServerNo=5",
				"OutOrderNo=" + order.getValue() }) {
			assertTrue(insert, insert.contains(param));
		}
		// The channel's order number goes through SLFFSDK.sdkPay into HUCNSdk.Recharge.
		Bundle extras = centre.getIntent().getExtras();
		assertEquals(RechargCenter.TAG, extras.getString("module"));
		assertEquals(order.getKey(), extras.getString("extraInfo"));
		// serverId is stored as an Integer, so it is read with get and compared boxed.
		assertEquals(Integer.valueOf(5), extras.get("serverId"));
		assertEquals("6", extras.getString("amount"));
		assertEquals("payer91", extras.getString("username"));
		assertTrue(extras.getBoolean("once") && extras.getBoolean("hideunit"));
		// The string amounts "6" and "60" arrive as doubles and print as 6.0 and 60.0.
		assertTrue(TalkingDataGA.calls.contains("onChargeRequest(" + order.getValue() + ",gold60,6.0,CNY,60.0,sdk)"));
	}

	@Test
	public void aProductNameWithAnAmpersandReachesTheChannelWhole() throws Exception {
		player.enter("payer93", 908);
		// The name becomes "60金币 & 礼包=1". '&' and '=' would split a plain query string, so the
		// centre opening with a single order shows the name stayed whole.
		SDKHelper.pay(PayFlow.order(null).replace("60金币", "60金币 & 礼包=1"), 909);
		assertEquals(RechargCenter.TAG, game.next().getIntent().getExtras().getString("module"));
		assertEquals(1, game.server.channel.orders.size());
	}

	@Test
	public void theChannelsRefusalsShowTheLockedMessageOrNothingAndAnIncompleteOrderIsNotSent() throws Exception {
		// Logged in but not in the game: the channel places no order ("0") and nothing shows.
		game.login("payer92", "secret88", 903);
		SDKHelper.pay(PayFlow.order(null), 904);
		final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Waiting for the progress dialog to close and then finding it still the latest dialog
		// shows that no alert followed.
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShowing();
			}
		});
		assertSame(progress, ShadowDialog.getLatestDialog());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		player.enterGame();
		// With locked set, the test server's channel refuses the order.
		game.server.channel.locked = true;
		SDKHelper.pay(PayFlow.order(null), 906);
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return !(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			}
		});
		AlertDialog locked = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("渠道充值已被锁定!", shadowOf(locked).getMessage());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(game.server.channel.orders.isEmpty());

		// Counts are taken first, so the next call can be shown to add no server request and no
		// TalkingData call.
		int asked = game.server.requests.size();
		int calls = TalkingDataGA.calls.size();
		// order("productId") leaves out the productId key.
		SDKHelper.pay(PayFlow.order("productId"), 907);
		// One idle runs anything pay posted to the main looper before the counts are compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(asked, game.server.requests.size());
		assertEquals(calls, TalkingDataGA.calls.size());
	}
}
