/*
 * Checks the channel SDK's device registration and its update offer. startSdk sets the host
 * context and clears the cached entity, then calls SDKControl.Init, which asks the server's Init
 * API. The device id and version land in the "DeviceInfo" preferences. When the server reports a
 * newer version, a dialog offers the update, and its positive button shows a progress dialog while
 * the download request runs. Waits cover the network threads, and idling the main looper runs work
 * posted to it.
 */
package com.ch.chsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.ch.chsdk.biz.control.SDKControl;
import com.ch.chsdk.core.CHSDKInstace;
import com.telderia.tank.Wait;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationTest {
	private StandInServer server;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		// A set-up activity can show the dialogs and own the preferences the SDK uses.
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** What CH_SDKInit does before it hands on to the channel class. */
	private void startSdk() {
		CHSDKInstace.Context = host;
		// Clearing sEntity makes each call start the SDK anew, as a fresh start would.
		CHSDKInstace.sEntity = null;
		SDKControl.Init();
	}

	@Test
	public void firstStartStoresDeviceIdThenNewerVersionOffersUpdateDownload() throws Exception {
		final SharedPreferences sf = host.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE);
		startSdk();
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				// Zero is the default when nothing is stored, so any positive value means
				// registration finished.
				return sf.getLong("DeviceID", 0) > 0;
			}
		});
		// The stored id must be the 1024 the server replied with, and the version 1.0.
		assertEquals(1024, sf.getLong("DeviceID", 0));
		assertEquals(1.0f, sf.getFloat("Version", 0), 0);
		assertTrue(server.asked("GET /Api/Api.ashx?act=Init&"));

		// Raising the server's version above the stored 1.0 makes the second start offer an update
		// while keeping id 1024.
		server.channel.version = "1.5";
		startSdk();
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新", shadowOf(update).getTitle().toString());
		assertEquals(1024, CHSDKInstace.sEntity.DeviceID);
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click's posted work so the progress dialog is showing before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				// The download asks for gid=7 and sid=3; the progress closes once it ends.
				return server.asked("GET /gapk.ashx?gid=7&sid=3") && !progress.isShowing();
			}
		});
	}

	@Test
	public void aFailedUpdateDownloadClosesItsProgress() throws Exception {
		// A stored id lets this start go straight to the version check.
		host.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE).edit().putLong("DeviceID", 1024).commit();
		server.channel.version = "1.5";
		startSdk();
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		// The network drops before the player confirms the update.
		server.stop();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// Even when the download fails, the progress dialog must close.
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShowing();
			}
		});
	}

	@Test
	public void refusedInitStoresNoDevice() throws Exception {
		// A different source key makes the server refuse Init.
		server.channel.sourceKey = "another key";
		final SharedPreferences sf = host.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE);
		startSdk();
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return server.asked("GET /Api/Api.ashx?act=Init&");
			}
		});
		// The sleep gives the refused reply time to reach the main looper, and idle runs it; the
		// stored id must stay at its default 0.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, sf.getLong("DeviceID", 0));
	}
}
