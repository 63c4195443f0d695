/*
 * Shows a splash screen with the welcome drawable as the background of a bare layout. After a
 * 3-second timer it opens Main and finishes itself, so Back does not return to the splash.
 */
package com.ch.chsdk.sources;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.telderia.tank.Main;
import com.ixdevel.hjgl.lff.R;

import java.util.Timer;
import java.util.TimerTask;

public class WelComeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Drawable welcome = getResources().getDrawable(R.drawable.welcome);
		LinearLayout la = new LinearLayout(this);
		// 动态设置LinearLayout的背景
		la.setBackground(welcome);
		setContentView(la);
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				// 跳转到游戏主界面
				Intent intent = new Intent(WelComeActivity.this, Main.class);
				// This runs on the Timer's background thread, not the UI thread.
				startActivity(intent);
				finish();
			}
		};
		// 3000毫秒即是3秒
		timer.schedule(task, 3000);
	}
}
