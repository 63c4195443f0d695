/*
 * Offers and runs an app update: start shows a non-cancelable dialog, and confirming it opens a
 * progress dialog and downloads an APK on a background thread into the external cache directory. A
 * Timer posts message 1 every second so the Handler redraws progress from the shared downloaded
 * and length counters. When the thread ends, message 2 stops the timer, closes the dialog and,
 * only if the file's signatures equal the installed app's, opens the package installer on it.
 */
package com.ch.chsdk.core;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class UpgradeUtil {
	/**
	 * Built when the class loads, so sEntity must be set by then; GameID 3 and SourceID 7 give
	 * CH_UPDATE_3_7.apk.
	 */
	public static final String APK_NAME = "CH_UPDATE_"
			+ CHSDKInstace.sEntity.GameID + "_" + CHSDKInstace.sEntity.SourceID
			+ ".apk";
	private Context context;
	private ProgressDialog pd;

	private String savePath, downloadUrl;
	private int downloaded, length;
	private Timer timer;
	private static int MAX_PROGRESS = 100;

	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			handler.sendEmptyMessage(1);
		}
	};

	/**
	 * The Handler binds to the Looper of the thread that builds this object, so dialog updates run
	 * there; that thread needs a Looper, normally the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1: {
				// For 2500 of 10000 bytes this gives 25; the double cast avoids integer division,
				// which would stay 0 until the end.
				int progress = (int) (MAX_PROGRESS * ((double) downloaded / length));
				pd.setProgress(progress);
				System.out.println("wanchengdu: " + downloaded);
				System.out.println("下载进度:" + progress + "%");
				break;
			}

			case 2: {
				if (timer != null)
					timer.cancel();
				pd.dismiss();
				File apkFile = new File(savePath + APK_NAME);
				if (!hasSameSignature(apkFile)) {
					apkFile.delete();
					break;
				}
				Uri localUri = Uri.fromFile(apkFile);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(localUri,
						"application/vnd.android.package-archive");
				context.startActivity(intent);
				break;
			}
			default:
				break;
			}
		}
	};

	private boolean hasSameSignature(File apkFile) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(),
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			// A missing archive, such as an unparsable partial file, or missing signatures on
			// either side counts as a mismatch.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null)
				return false;
			// Arrays.equals compares the signatures pairwise in order, so an extra or reordered
			// signature counts as different.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public UpgradeUtil(Context context) {
		this.context = context;
		// The trailing slash lets the handler join savePath and APK_NAME by plain concatenation.
		this.savePath = context.getExternalCacheDir().getPath() + "/";
		System.out.println("savePath: " + savePath);
		this.downloadUrl = "http://api.gamesdk.example/gapk.ashx?gid="
				+ CHSDKInstace.sEntity.GameID + "&sid="
				+ CHSDKInstace.sEntity.SourceID;
	}

	public void start() {
		new AlertDialog.Builder(context)
				.setTitle("版本更新")
				.setMessage("已有新版本，为使您拥有更好的游戏体验，请点击确定更新!")
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (downloadUrl == null || downloadUrl.length() == 0)
									return;
								pd = new ProgressDialog(context);
								pd.setMax(MAX_PROGRESS);
								pd.setTitle("游戏更新包下载进度");
								pd.setCancelable(false);
								pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								pd.setIndeterminate(false);
								pd.show();
								downloadAPK(downloadUrl, savePath);
							}
						}).create().show();
	}

	@SuppressWarnings("unused")
	private void downloadAPK(final String downloadUrl, final String savePath) {
		new Thread() {
			public void run() {
				InputStream inputStream = null;
				FileOutputStream fileStream = null;

				try {
					URL url = new URL(downloadUrl);
					HttpURLConnection urlConnection = (HttpURLConnection) url
							.openConnection();
					urlConnection.connect();
					length = urlConnection.getContentLength();

					if (timer == null)
						timer = new Timer();
					// Polling starts only after length has been read from the response.
					timer.schedule(task, 0, 1000);

					File file = new File(savePath);
					if (!file.exists())
						file.mkdir();
					inputStream = urlConnection.getInputStream();
					fileStream = new FileOutputStream(new File(file, APK_NAME));
					int hasRead = 0;
					byte[] buffer = new byte[10240];
					while ((hasRead = inputStream.read(buffer)) > 0) {
						fileStream.write(buffer, 0, hasRead);
						// downloaded grows by each chunk's size and is what the timer-driven
						// progress reads.
						downloaded += hasRead;
					}
					sleep(100);

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				finally {
					try {
						if (fileStream != null)
							fileStream.close();
						if (inputStream != null)
							inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Also after a failed download: closes the progress dialog; a partial file
					// fails the signature check and is deleted.
					handler.sendEmptyMessage(2);
				}

			}
		}.start();
	}
}
