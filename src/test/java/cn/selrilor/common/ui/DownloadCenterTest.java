/*
 * Tests the download centre against files served by the platform server. Each test logs in, opens
 * HucnActivity on the download page as an advert would, and runs the download service's intents by
 * hand, because Robolectric only records started services. The first test follows one file fetched
 * in two ranged parts through progress, pause, resume, install and the finished list. The second
 * installs finished files, downloads one again, and deletes them with and without their files.
 */
package cn.selrilor.common.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.selrilor.common.controller.PageManager;
import cn.selrilor.common.db.AppDBUtils;
import cn.selrilor.common.download.DownloadService;
import cn.selrilor.common.model.AppInfo;
import cn.selrilor.sdk.HUCNService;
import cn.selrilor.ui.HucnActivity;

import com.ixdevel.hjgl.lff.R;
import com.telderia.tank.Game;
import com.telderia.tank.Wait;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.PagesApi;

@RunWith(RobolectricTestRunner.class)
public class DownloadCenterTest {
	/**
	 * Every served file, and the size the page is told, is 400 KB, so the percent text ends in
	 * 400.00KB.
	 */
	private static final int SIZE = 400 * 1024;
	private Game game;
	private PagesApi pages;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		game = Game.start();
		pages = game.server.platform.pages;
		game.startMain();
		game.login("down01", "secret1", 831);
	}

	@After
	public void tearDown() {
		game.stop();
	}

	/** A file of random bytes the stand-in serves; returns its URL. */
	private String serve(String name, byte[] bytes) {
		// Seeding with the name's hash makes each file's bytes repeatable. The server keeps this
		// same array, so a saved file can be compared with it.
		new Random(name.hashCode()).nextBytes(bytes);
		pages.files.put("/files/" + name, bytes);
		return game.server.address() + "/files/" + name;
	}

	/** The download centre, opened as a login or pop-up advert opens it for the file at url. */
	private ActivityController<HucnActivity> openCenter(String name, String url) throws Exception {
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putString("icon", "");
		bundle.putString("url", url);
		bundle.putLong("size", SIZE);
		PageManager.go2Activity(game.main, bundle, DownloadCenterFragment.TAG);
		// PageManager only asks for the activity to start. Robolectric records the intent, so the
		// test builds and sets up the activity from it.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<HucnActivity> controller = Robolectric.buildActivity(HucnActivity.class, started).setup();
		runDownloadService();
		// The page attaches its progress listeners to the running downloads 800 ms after it shows.
		idleFor(800);
		return controller;
	}

	/** Runs what was asked of HUCNService's download module, as Android starts the service. */
	private void runDownloadService() {
		Intent intent;
		// Drains every started service intent and runs a start command only for those aimed at the
		// download module.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if ("download".equals(intent.getStringExtra("module"))) {
				Robolectric.buildService(HUCNService.class, intent).create().startCommand(0, 1);
			}
		}
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A click after the page's double-click guard (500 ms). */
	private static void click(View view) throws InterruptedException {
		// This sleeps in real time rather than idling the looper, so the page's 500 ms guard sees
		// the gap.
		Thread.sleep(510);
		view.performClick();
	}

	private AppInfo record(String url) {
		return AppDBUtils.getAppInfoByUrl(app, url);
	}

	private void waitUntilFinished(final String url) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				// Flag 1 in the stored record marks a finished download.
				return record(url).getFlag() == 1;
			}
		});
	}

	/** Waits for the system installer to be asked to install a downloaded file. */
	private static void waitForInstaller() throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll takes one started activity off the queue, so intents before the APK
				// one are thrown away.
				Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return started != null && "application/vnd.android.package-archive".equals(started.getType());
			}
		});
	}

	/** The bytes of the downloaded parts the record keeps. */
	private static long done(AppInfo info) {
		long done = 0;
		// The record keeps one comma-separated entry per part, with fields split by "|"; fields 1
		// to 3 are start, end and bytes done. For example, parts with 51200 and 30000 done add up
		// to 81200.
		for (String thread : info.getDownloadInfo().split(",")) {
			done += Long.parseLong(thread.split("\\|")[3]);
		}
		return done;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Picks the server's recorded range requests for one file and strips the path and space in
	 * front, leaving values such as bytes=0-204799.
	 */
	private static List<String> ranges(List<String> asked, String prefix) {
		List<String> list = new ArrayList<String>();
		for (String range : asked) {
			if (range.startsWith(prefix)) {
				list.add(range.substring(prefix.length()));
			}
		}
		return list;
	}

	private static String latestNotificationText() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// Returns the text of the first posted notification, or null when there is none.
		return all.isEmpty() ? null : String.valueOf(all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void aDownloadComesInPartsWithProgressPausesContinuesAndFinishes() throws Exception {
		final byte[] bytes = new byte[SIZE];
		final String url = serve("tank.apk", bytes);
		// A slow network (40 KB/s a part) until the pause, so both parts are under way then.
		pages.pace = 100;
		ActivityController<HucnActivity> controller = openCenter("坦克大战", url);
		final Activity center = controller.get();
		assertEquals("下载管理", text(center.getWindow().getDecorView(), R.id.hucn_title_tv));
		final LinearLayout row = (LinearLayout) ((LinearLayout) center.findViewById(R.id.hucn_downloading_layout))
				.getChildAt(0);
		assertEquals("坦克大战", text(row, R.id.hucn_app_down_name));
		assertEquals("正在下载：(1)", text(center.findViewById(android.R.id.content), R.id.hucn_downloading_count_tv));
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((ProgressBar) row.findViewById(R.id.hucn_download_pb)).getProgress() > 0;
			}
		});
		assertEquals(View.VISIBLE, row.findViewById(R.id.hucn_pause_tv).getVisibility());
		assertTrue(text(row, R.id.hucn_download_percent_tv).endsWith("/400.00KB"));
		assertNotNull(latestNotificationText());
		// Two range requests show the file is being fetched as two parts.
		assertEquals(2, ranges(pages.ranges, "/files/tank.apk ").size());

		click(row.findViewById(R.id.hucn_pause_tv));
		// The pause tap also goes through the service, so its intent must run before the row shows
		// the paused state.
		runDownloadService();
		assertEquals("继续", text(row, R.id.hucn_start_tv));
		assertEquals("已暂停", text(row, R.id.hucn_download_speed_tv));
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return "已暂停".equals(latestNotificationText());
			}
		});
		// Lets the double-click guard lapse, because the next tap uses performClick directly.
		Thread.sleep(510);
		// Each part goes on from where the record says it stopped.
		List<String> rest = new ArrayList<String>();
		for (String part : record(url).getDownloadInfo().split(",")) {
			String[] p = part.split("\\|");
			// For example, a part from 0 to 204799 with 51200 done resumes at bytes=51200-204799.
			rest.add("bytes=" + (Long.parseLong(p[1]) + Long.parseLong(p[3])) + "-" + p[2]);
		}
		long paused = done(record(url));
		assertTrue(paused > 0 && paused < SIZE);

		// Faster pacing lets the rest finish quickly.
		pages.pace = 10;
		row.findViewById(R.id.hucn_start_tv).performClick();
		runDownloadService();
		// The page attaches its listeners again 800 ms after the tap.
		idleFor(800);
		waitUntilFinished(url);
		// The open page moves the finished download to its finished section by itself.
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((LinearLayout) center.findViewById(R.id.hucn_downloaded_layout)).getChildCount() == 1;
			}
		});
		List<String> asked = ranges(pages.ranges, "/files/tank.apk ");
		// There are two first requests plus two resumed ones, and the resumed pair must match
		// exactly the ranges worked out from the paused record.
		assertEquals(4, asked.size());
		assertTrue(asked.subList(2, 4).containsAll(rest));
		File file = new File(DownloadService.getInstance().getSavePath(app), "tank.apk");
		assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
		// The finished download asks the system to view the saved file with the APK type, which
		// starts the installer.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(file.getPath(), install.getData().getPath());

		// Back from the installer the page shows the file as finished, as it does when opened again.
		controller.pause().resume();
		for (Activity page : new Activity[] { center, openCenter("坦克大战", url).get() }) {
			assertEquals(0, ((LinearLayout) page.findViewById(R.id.hucn_downloading_layout)).getChildCount());
			View done = ((LinearLayout) page.findViewById(R.id.hucn_downloaded_layout)).getChildAt(0);
			assertEquals("安装", text(done, R.id.hucn_start_tv));
			assertEquals("已下载", text(done, R.id.hucn_download_speed_tv));
			assertEquals("已下载：(1)", text(page.findViewById(android.R.id.content), R.id.hucn_downloaded_count_tv));
		}
	}

	@Test
	public void aFinishedFileInstallsDownloadsAgainAndIsDeletedWithOrWithoutItsFile() throws Exception {
		// The files are downloaded one after another. Each opening starts one download, and the
		// last controller is kept for the checks.
		String[] urls = { serve("map.apk", new byte[SIZE]), serve("sound.apk", new byte[SIZE]) };
		ActivityController<HucnActivity> controller = null;
		for (String url : urls) {
			controller = openCenter(url.substring(url.lastIndexOf('/') + 1), url);
			waitUntilFinished(url);
		}
		// Pausing and resuming refreshes the page so both finished rows are listed, each tagged
		// with its URL.
		controller.pause().resume();
		Activity center = controller.get();
		final LinearLayout finished = (LinearLayout) center.findViewById(R.id.hucn_downloaded_layout);
		assertEquals(2, finished.getChildCount());
		View map = finished.findViewWithTag(urls[0]);
		// Drains earlier started activities, including both install intents, so waitForInstaller
		// only sees what comes next.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}

		click(map.findViewById(R.id.hucn_start_tv));
		runDownloadService();
		waitForInstaller();

		// Tapping the row shows its bottom bar, which holds re-download and delete.
		map.findViewById(R.id.hucn_download_layout).performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.hucn_download_task_item_bottom_layout).getVisibility());
		map.findViewById(R.id.hucn_download_tast_redown_tv).performClick();
		assertEquals("确定重新下载吗？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.hucn_dialog_title_tv));
		ShadowDialog.getLatestDialog().findViewById(R.id.hucn_dialog_button_ok).performClick();
		// Requests are counted before the download starts again, so exactly two new ranges can be
		// picked out, one of them starting at byte 0, which shows the file is fetched from the
		// start.
		int before = ranges(pages.ranges, "/files/map.apk ").size();
		runDownloadService();
		waitForInstaller();
		List<String> again = ranges(pages.ranges, "/files/map.apk ");
		assertEquals(before + 2, again.size());
		assertTrue(again.get(before).startsWith("bytes=0-") || again.get(before + 1).startsWith("bytes=0-"));
		File mapFile = new File(DownloadService.getInstance().getSavePath(app), "map.apk");
		assertArrayEquals(pages.files.get("/files/map.apk"), Files.readAllBytes(mapFile.toPath()));

		File soundFile = new File(DownloadService.getInstance().getSavePath(app), "sound.apk");
		for (int i = 0; i < 2; i++) {
			View row = finished.findViewWithTag(urls[i]);
			row.findViewById(R.id.hucn_download_layout).performClick();
			row.findViewById(R.id.hucn_download_tast_delete_tv).performClick();
			((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.hucn_download_check_box)).setChecked(i == 1);
			ShadowDialog.getLatestDialog().findViewById(R.id.hucn_dialog_button_ok).performClick();
			runDownloadService();
			assertEquals(null, record(urls[i]));
		}
		assertTrue(mapFile.exists());
		assertFalse(soundFile.exists());
		assertEquals(0, finished.getChildCount());
		// With no rows left, the empty-list background shows.
		assertEquals(View.VISIBLE, center.findViewById(R.id.hucn_download_bg_iv).getVisibility());
	}
}
