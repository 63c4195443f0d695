package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for the Cocos2d-x engine's activity (not the engine). It shows an empty frame where
 * the engine would draw, and runs the work queued for the GL thread in turn on the main looper.
 */
public class Cocos2dxActivity extends Activity {
	private static Context sContext;
	private final Handler glQueue = new Handler(Looper.getMainLooper());

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		setContentView(new FrameLayout(this));
	}

	public void runOnGLThread(Runnable runnable) {
		glQueue.post(runnable);
	}
}
