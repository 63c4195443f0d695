package cn.selrilor.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size, orientation and dp to pixel conversion.
 */
public class DisplayUtils {

	/** dp in pixels, by the system's display density. */
	public static int dp2Px(int dp) {
		// Uses the system resources, so no Context is needed. Adding 0.5f rounds, e.g. 3 dp at
		// density 1.5 is 4.5 + 0.5 = 5 rather than 4.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int dp2Px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The screen's {width, height} in pixels. */
	@SuppressWarnings("deprecation")
	public static int[] getScreenWH(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Measured in the current orientation, so width and height swap on rotation.
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static int getScreenW(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Whether the activity is in landscape. */
	public static boolean isLandscape(Activity activity) {
		// Square or undefined orientations also count as not landscape.
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
