/*
 * On each global layout pass, compares the height of the visible window frame with the last height
 * seen and resizes the first child of android.R.id.content to match. assistActivity must be called
 * after the activity's content view is set, or that child is null.
 */
package com.telderia.tank;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen activity adjustResize does nothing, so the soft keyboard would cover the game's
 * input; this shrinks the content to the visible part of the window while the keyboard shows.
 */
public class AndroidBug5497Workaround {
	private View mChildOfContent;
	/**
	 * This starts at 0, so the first layout pass always goes through the resize branch.
	 */
	private int usableHeightPrevious;
	private FrameLayout.LayoutParams frameLayoutParams;

	public static void assistActivity(Activity activity) {
		new AndroidBug5497Workaround(activity);
	}

	private AndroidBug5497Workaround(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		mChildOfContent = content.getChildAt(0);
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				possiblyResizeChildOfContent();
			}
		});
		frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
	}

	private void possiblyResizeChildOfContent() {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		int usableHeightNow = r.bottom - r.top;
		if (usableHeightNow != usableHeightPrevious) {
			int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
			int heightDifference = usableHeightSansKeyboard - usableHeightNow;
			// A gap larger than a quarter of the root height counts as the keyboard. For example,
			// with a root of 1920 and 1100 visible, the gap is 820, which is more than 480, so the
			// height becomes 1100. Smaller gaps restore the full height.
			if (heightDifference > usableHeightSansKeyboard / 4) {
				// 软键盘弹出
				frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
			} else {
				frameLayoutParams.height = usableHeightSansKeyboard;
			}
			mChildOfContent.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}
}
