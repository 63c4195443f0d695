/*
 * Checks shell parts that need no Game harness: the launcher's splash screen and its timed
 * hand-off to Main, the channel type handed to Lua, and how TKGame turns Lua's JSON into
 * TalkingData calls. The Lua bridge and TalkingData are stubs that record what they receive, so
 * the tests assert on those records.
 */
package com.telderia.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.ch.chsdk.sources.WelComeActivity;
import com.ixdevel.hjgl.lff.R;
import com.tendcloud.tenddata.TalkingDataGA;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	@Test
	public void launcherShowsWelcomeThenStartsMainAfterThreeSeconds() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The manifest's launcher activity must be WelComeActivity.
		assertEquals(WelComeActivity.class.getName(), launch.getComponent().getClassName());
		WelComeActivity splash = Robolectric.buildActivity(WelComeActivity.class, launch).setup().get();
		ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
		// The first content child's background must have been created from the welcome drawable.
		assertEquals(R.drawable.welcome, shadowOf(content.getChildAt(0).getBackground()).getCreatedFromResId());
		// Nothing is started at once.
		assertNull(shadowOf(splash).getNextStartedActivity());

		// Three seconds plus 300 ms of margin, in real time, before the started activity is
		// checked.
		Thread.sleep(3300);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void luaGetTypeReceivesChannelTypeAndIsReleased() {
		SDKHelper.getType(41);
		// 41 is a Lua function id; the channel type arrives there, and the id is then released.
		assertEquals("chYh_client", Cocos2dxLuaJavaBridge.valueOf(41));
		assertTrue(Cocos2dxLuaJavaBridge.isReleased(41));
	}

	@Test
	public void luaAnalyticsReachTalkingDataWithParsedValues() throws Exception {
		TalkingDataGA.calls.clear();
		// The map value is itself a JSON string and becomes {from=menu}. An event with no map
		// records an empty map, and JSON with no event records nothing, as the expected list
		// shows.
		TKGame.onEvent("{\"event\":\"open\",\"map\":\"{\\\"from\\\":\\\"menu\\\"}\"}");
		TKGame.onEvent("{\"event\":\"close\"}");
		TKGame.onEvent("{\"noevent\":1}");
		// One call records two entries: the account, then its area as the game server.
		TKGame.setAccount("{\"account\":\"acc1\",\"area\":\"s1\"}");
		TKGame.setLevel("{\"level\":12}");
		TKGame.setAccountName("{\"accountName\":\"Tom\"}");
		TKGame.onReward("{\"amount\":50,\"origin\":\"task\"}");
		TKGame.onPurchase("{\"item\":\"tank\",\"count\":2,\"price\":3.5}");
		TKGame.onUse("{\"item\":\"tank\",\"count\":1}");
		TKGame.onBegin("{\"stage\":\"1-1\"}");
		TKGame.onCompleted("{\"stage\":\"1-1\"}");
		TKGame.onFailed("{\"stage\":\"1-2\",\"failInfo\":\"dead\"}");
		TKGame.onChargeRequest("{\"orderId\":\"o1\",\"iapId\":\"gold\",\"currencyAmount\":\"6\","
				+ "\"currencyType\":\"CNY\",\"virtualCurrencyAmount\":\"60\",\"paymentType\":\"ali\"}");
		TKGame.onChargeSuccess("{\"orderId\":\"o1\"}");
		// The list's toString keeps call order. Numbers print as the stubs format them, so reward
		// 50 shows as 50.0 and the strings "6" and "60" show as 6.0 and 60.0.
		assertEquals("[onEvent(open,{from=menu}), onEvent(close,{}), setAccount(acc1), acc1.setGameServer(s1), "
				+ "acc1.setLevel(12), acc1.setAccountName(Tom), onReward(50.0,task), onPurchase(tank,2,3.5), "
				+ "onUse(tank,1), onBegin(1-1), onCompleted(1-1), onFailed(1-2,dead), "
				+ "onChargeRequest(o1,gold,6.0,CNY,60.0,ali), onChargeSuccess(o1)]", TalkingDataGA.calls.toString());

		// Each input lacks a key its method reads: count for onUse, failInfo for onFailed and the
		// charge fields for onChargeRequest.
		String[] missing = { "{\"item\":\"tank\"}", "{\"stage\":\"1-2\"}", "{\"orderId\":\"o2\"}" };
		try {
			TKGame.onUse(missing[0]);
			// fail() is reached only if no JSONException was thrown.
			fail();
		} catch (JSONException expected) {
		}
		try {
			TKGame.onFailed(missing[1]);
			fail();
		} catch (JSONException expected) {
		}
		try {
			TKGame.onChargeRequest(missing[2]);
			fail();
		} catch (JSONException expected) {
		}
	}
}
