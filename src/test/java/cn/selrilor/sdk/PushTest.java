/*
 * Checks the push path: after login the app starts HUCNService with module "push", which asks the
 * server for the hjgl_android message, posts it as a notification and sets an alarm two hours
 * ahead. The time of the last ask is kept in the PUSHTIMESTAMP preference, so the test moves it
 * back just over two hours whenever it needs another ask. The alarm or a connectivity broadcast
 * makes the app start the service again, and runPushService hands each such start to one
 * HUCNService built on first use. Notifications and alarms are read from Robolectric's shadow
 * managers.
 */
package cn.selrilor.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import cn.selrilor.common.constans.HucnConfig;
import cn.selrilor.common.ui.WebFragment;
import cn.selrilor.ui.HucnActivity;

import com.ch.chsdk.sources.WelComeActivity;
import com.telderia.tank.Game;
import com.telderia.tank.Wait;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Game game;
	/**
	 * Robolectric gives each test a new application, so this can be read when the test object is
	 * built.
	 */
	private Application app = RuntimeEnvironment.getApplication();
	private ServiceController<HUCNService> service;
	private int starts;

	@Before
	public void setUp() throws Exception {
		game = Game.start();
		game.startMain();
	}

	@After
	public void tearDown() {
		game.stop();
	}

	/** Hands the next service intent the app started to HUCNService, which must be the push one. */
	private void runPushService() {
		// Each call consumes one started intent, so every expected restart needs its own call.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals("push", intent.getStringExtra("module"));
		if (service == null) {
			service = Robolectric.buildService(HUCNService.class, intent).create();
		}
		service.withIntent(intent).startCommand(0, ++starts);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private void awaitNotifications(final int count) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return notifications().size() == count;
			}
		});
	}

	/**
	 * Counts the push asks the server logged, 2 once the back-dated ask has run.
	 */
	private int pushAsked() {
		int n = 0;
		for (String request : game.server.requests) {
			n += request.startsWith("GET /push/hjgl_android?") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void pushMessageIsShownOnceAndAskedForAgainOnTheAlarmAndWhenTheNetworkReturns() throws Exception {
		game.server.platform.game.pushes.put("hjgl_android", new JSONObject("{title:'新版本上线', content:'快来体验新坦克',"
				+ " link:'http://bbs.sdk.example/topic/1/5', type:1}"));
		game.login("player8", "secret8", 801);
		runPushService();
		awaitNotifications(1);
		// A type 1 push opens HucnActivity on the WebFragment with the message's link.
		Notification web = notifications().get(0);
		assertEquals("新版本上线", web.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("快来体验新坦克", web.extras.getString(Notification.EXTRA_TEXT));
		Intent open = shadowOf(web.contentIntent).getSavedIntent();
		assertEquals(HucnActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(WebFragment.TAG, open.getStringExtra("module"));
		assertEquals("http://bbs.sdk.example/topic/1/5", open.getStringExtra("url"));

		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm() != null;
			}
		});
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The alarm is set 7,200,000 ms, two hours, from now, within 5 s.
		assertEquals(7200000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 5000);
		// The alarm restarts the push service, but the last ask is under two hours old, so no
		// request goes out and the alarm is set two hours ahead again.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		runPushService();
		assertEquals("within two hours of the last ask", 1, pushAsked());
		assertEquals("it waits for the next alarm", 7200000, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis(), 5000);

		// A connectivity change also starts the push service; moving PUSHTIMESTAMP back by
		// 7,200,001 ms before the service runs puts the last ask just past the two-hour limit.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		app.getSharedPreferences(HucnConfig.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit()
				.putLong("PUSHTIMESTAMP", System.currentTimeMillis() - 7200001L).commit();
		runPushService();
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return pushAsked() == 2;
			}
		});
		// The pause and idle give a second notification for the same message time to appear, had
		// one been posted.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("the same message is not shown twice", 1, notifications().size());

		// A type 2 push with an empty link opens WelComeActivity.
		game.server.platform.game.pushes.put("hjgl_android", new JSONObject("{title:'活动开始', content:'回到游戏领奖', link:'', type:2}"));
		app.getSharedPreferences(HucnConfig.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit()
				.putLong("PUSHTIMESTAMP", System.currentTimeMillis() - 7200001L).commit();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		runPushService();
		awaitNotifications(2);
		Intent play = shadowOf(notifications().get(1).contentIntent).getSavedIntent();
		assertEquals(WelComeActivity.class.getName(), play.getComponent().getClassName());

		// A web push with another link gets its own notification, which opens that link.
		game.server.platform.game.pushes.put("hjgl_android", new JSONObject("{title:'新地图', content:'沙漠地图开放',"
				+ " link:'http://bbs.sdk.example/topic/1/6', type:1}"));
		app.getSharedPreferences(HucnConfig.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit()
				.putLong("PUSHTIMESTAMP", System.currentTimeMillis() - 7200001L).commit();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		runPushService();
		awaitNotifications(3);
		// Each new message gets its own notification id, and the one with id 3 holds the third
		// message.
		Notification map = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
		assertEquals("http://bbs.sdk.example/topic/1/6", shadowOf(map.contentIntent).getSavedIntent().getStringExtra("url"));
		// The first notification still opens its own link, so the new message did not overwrite
		// it.
		assertEquals("http://bbs.sdk.example/topic/1/5", shadowOf(web.contentIntent).getSavedIntent().getStringExtra("url"));
	}
}
