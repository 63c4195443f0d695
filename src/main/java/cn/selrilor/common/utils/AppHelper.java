package cn.selrilor.common.utils;

import java.io.File;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * App-level helpers: installed packages, installing and opening apks, clipboard, soft keyboard,
 * and background work followed by work on the main thread.
 */
@SuppressWarnings("deprecation")
public class AppHelper {

	/** Whether the package is installed. */
	public static boolean checkApkInstall(Context context, String packageName) {
		return getPackageInfo(context, packageName) != null;
	}

	/** The installed package's info, or null if it is not installed. */
	public static PackageInfo getPackageInfo(Context context, String packageName) {
		try {
			// Any failure, not only NameNotFoundException, reads as not installed.
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (Exception e) {
			return null;
		}
	}

	/** The package name inside an apk file, or null if it cannot be read. */
	public static String getPackNameFromApk(Context context, String apkPath) {
		// getPackageArchiveInfo returns null for a file that is missing or cannot be parsed as a
		// package.
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
		return info == null ? null : info.packageName;
	}

	/** Opens the system installer for an apk file. */
	public static void install(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// NEW_TASK lets a non-Activity context start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Launches an installed app; does nothing if there is no such app. */
	public static void openApk(Context context, String packageName) {
		if (packageName == null) {
			return;
		}
		// Null for a package that is not installed or has no launcher activity.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static void copyToBoard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}

	public static void hideSoftInput(Activity activity) {
		// The window token comes from the focused view, so with no focus there is nothing to hide.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * On a new thread: waits delay ms, runs inThread, then hands onMain to the activity's UI
	 * thread. Either runnable may be null.
	 */
	public static void doInThreadForMain(final Activity activity, final Runnable onMain, final Runnable inThread, final int delay) {
		new Thread() {
			@Override
			public void run() {
				// delay must not be negative, since Thread.sleep throws for a negative value.
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					// If the thread is interrupted while waiting, neither runnable runs.
					return;
				}
				if (inThread != null) {
					// If inThread throws, the thread ends and onMain never runs.
					inThread.run();
				}
				if (onMain != null) {
					activity.runOnUiThread(onMain);
				}
			}
		}.start();
	}
}
