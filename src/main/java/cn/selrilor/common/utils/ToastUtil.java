/*
 * Shows messages either as one reused Toast or as a view added straight to the WindowManager and
 * removed later by a main-looper Handler. Text-only calls go to showMessage(Context, String). View
 * calls add the view, or reschedule an attached one, and post message 101 to remove it after the
 * given milliseconds.
 */
package cn.selrilor.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

@SuppressLint("ShowToast")
public class ToastUtil {
	private static Toast mToast;
	private static String showMsg; /* 防止Toast显示时间过长 */
	static WindowManager mWindowManager;
	static WindowManager.LayoutParams mParams;
	static Handler mHandler = new Handler(Looper.getMainLooper()) {
		// Removes the view carried in msg.obj if it is still attached, whatever the message code,
		// using the WindowManager from the latest showMessage call.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			View v = (View) msg.obj;

			if (v != null && v.getParent() != null) {
				mWindowManager.removeView(v);
			}
		};

	};

	public static void showMessage(final Context mContext, final String msg) {
		if (!TextUtils.isEmpty(msg)) {
			// Off the main thread, the whole call is posted to the main looper, where the Toast is
			// made and shown.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showMessage(mContext, msg);
					}
				});
				return;
			}
			// The same text as last time reshows the kept Toast, while new text cancels it and
			// makes a fresh one; on the very first call showMsg is still null, so the Toast just
			// made is replaced at once.
			if (mToast == null) {
				mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
			}
			if (!msg.equals(showMsg)) {
				mToast.cancel();
				mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
				showMsg = msg;
			}

			mToast.show();
		}

	}

	/**
	 * 显示动画Toast
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showAnimationToast(Context context, String msg) {
		/* 将布局文件转换成View对象 */
		View view = LayoutInflater.from(context).inflate(
				RP.layout(context,"hucn_toast_layout"), null);
		/* 获取文本显示控件并设置显示内容 */
		TextView tv = (TextView) view.findViewById(RP.id(context,"hucn_toast_msg_tv"));
		tv.setText(msg);
		/* 加载动画对象 */
		TranslateAnimation animation = new TranslateAnimation(0, 0, 200, 0);
		animation.setDuration(200); /* 动画持续时间 */
		animation.setFillAfter(true); /* 动画执行完以后停留在结束位置 */
		animation.setInterpolator(new LinearInterpolator()); /* 设置动画插播器，此为线性插播器 */
		// The text slides up from 200 pixels below its place over 200 ms, and the view stays 3000
		// ms; when mParams is null, showMessage builds default parameters.
		tv.startAnimation(animation); /* 运行动画效果 */
		/* 调用Toast工具的底层方法显示Toast效果 */

		showMessage(context, null, view, 3000, mParams);
	}

	/**
	 * 显示自定义View的Toast
	 * @param view
	 * @param time
	 */
	public static void showAnimationToast(Activity context, View view,
                                          int time, WindowManager.LayoutParams params) {

		showMessage(context, null, view, time, params);

	}

	public static void showMessage(Context context, String msg, View view,
                                   int Length, WindowManager.LayoutParams params) {
		if (view == null) {
			// A text without a view shows as a plain toast.
			showMessage(context, msg);
			return;
		}
		if (!TextUtils.isEmpty(msg) || view != null) {

			mWindowManager = (WindowManager) context.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			if (view.getParent() == null) {
				// Defaults apply only when params is null; a given params object is used as it is,
				// apart from the verticalMargin set below.
				if (params == null) {
					params = new WindowManager.LayoutParams();
					params.gravity = Gravity.BOTTOM;
					// 透明度设置
					params.alpha = 0.85f; // 外观相关的参数

					params.height = WindowManager.LayoutParams.WRAP_CONTENT;
					params.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽和高

					// A system-alert window type needs the SYSTEM_ALERT_WINDOW permission, without
					// which addView fails.
					params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

					params.flags = 2008;

					// 背景透明
					params.format = PixelFormat.TRANSLUCENT;
					// 动画相关
					params.windowAnimations = 0;
				}

				// 如果是TEXT 设置
				if (view instanceof TextView) {
					// verticalMargin is a fraction of the screen height, so a TextView sits a
					// fifth of the way up from the bottom; a caller's params object is changed
					// too.
					params.verticalMargin = 0.2f;
				} else {
					params.verticalMargin = 0;
				}

				// 调用mWindowManager 添加布局
				mWindowManager.addView(view, params);

				// 调整Toast的显示时长
				mHandler.sendMessageDelayed(
						mHandler.obtainMessage(101, view), Length);
			} else {

				// A view already shown only has its own pending removal rescheduled.
				mHandler.removeMessages(101, view);
				mHandler.sendMessageDelayed(
						mHandler.obtainMessage(101, view), Length);
			}
		}
	}

}
