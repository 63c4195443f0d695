/*
 * Logging helpers that write to android.util.Log under a fixed tag or a given one; all of them
 * except e(String, String) log only while isOpenLog is true, and it starts false.
 */
package cn.selrilor.common.utils;

import android.text.TextUtils;
import android.util.Log;

public class L {

	private static final String LOG_NAME = "edg";
	private static boolean isOpenLog ;

	public static void i(Object o) {
		if (isOpenLog) {
			if (o == null) {
				Log.i(LOG_NAME, "Object is null");
			} else {
				Log.i(LOG_NAME, o.toString());
			}
		}

	}

	public static void i(String msg) {
		if (isOpenLog) {
			// A null message becomes the text "null", so Log never receives null, while an empty
			// one stays empty.
			msg = TextUtils.isEmpty(msg) ? msg + "" : msg;
			Log.i(LOG_NAME, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (isOpenLog) {
			msg = TextUtils.isEmpty(msg) ? msg + "" : msg;
			Log.i(tag, msg);
		}

	}

	public static void e(Class<?> className, String msg) {
		if (isOpenLog) {
			msg = TextUtils.isEmpty(msg) ? msg + "" : msg;
			Log.e(className.getSimpleName(), msg);
		}

	}

	public static void e(String tag, String msg) {
		
		msg = TextUtils.isEmpty(msg) ? msg + "" : msg;
		Log.e(tag, msg);
		

	}

	public static void w(String msg) {

		if (isOpenLog) {
			msg = TextUtils.isEmpty(msg) ? msg + "" : msg;
			Log.w(LOG_NAME, msg);
		}

	}

}
