/*
 * Shows floating windows over an Activity. The first kind is a lasting banner for a pop
 * advertisement, shown as either an image or a text strip. The second is a short animated message
 * toast that opens a message list when tapped. The banner's window manager, view and params are
 * kept in fields so onResume and onStop can add or detach the view along with the Activity, and
 * remove() clears all three. Both kinds use top-centred, non-focusable, translucent params from
 * initParams, and a tap on the banner removes it before calling the listener.
 */
package cn.selrilor.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrilor.common.bitmap.ImageLoader;
import cn.selrilor.common.controller.PageManager;
import cn.selrilor.common.model.domain.SDK_PopAdv;
import cn.selrilor.common.ui.MessageListFragment;
import cn.selrilor.common.utils.DisplayUtils;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ToastUtil;

public class HucnToastView {
	private Activity context;
	private View view;
	private WindowManager wm;
	private WindowManager.LayoutParams params;
	/**
	 * Set only by the message-toast show(). In the banner show(), the listener parameter hides
	 * this field inside its click handlers.
	 */
	private OnClickListener listener;
	/**
	 * Passed to the message page under the key "uid" when the toast is tapped.
	 */
	private long uid;

	public HucnToastView(Activity aty) {
		this.context = aty;
	}

	/**
	 * onResume call to method
	 */
	public void onResume() {
		if (wm != null && view != null && params != null) {
			// Adds the view only when it is detached, so calling onResume twice does not add it
			// twice. It does nothing before show() or after remove().
			if (view.getParent() == null) {
				wm.addView(view, params);
			}
		}
	}

	/**
	 * onStop call to method
	 */
	public void onStop() {
		if (wm != null && view != null) {
			if (view.getParent() != null) {
				wm.removeView(view);
			}
		}
	}

	/**
	 * Detaches the view and forgets it, so a later onResume cannot bring it back.
	 */
	private void remove() {
		onStop();
		wm = null;
		view = null;
		params = null;
	}

	/**
	 * Show a pop advertisement as a window on top of the screen
	 * 
	 * @param pop
	 * @param listener
	 * @param isAdd
	 */
	public void show(SDK_PopAdv pop, OnClickListener listener, boolean isAdd) {
		// A new banner is built only when none exists or the current one is detached. A banner
		// that is showing is kept, and the new pop is ignored.
		if (view == null || view.getParent() == null) {
			remove();
			// Fallback height for the text banner, passed through dp2Px in the else branch.
			int height = 50;
			wm = (WindowManager) context.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			view = context.getLayoutInflater().inflate(
					RP.layout(context, "hucn_toast_message_layout"), null);
			LinearLayout closeBtn = (LinearLayout) view.findViewById(RP.id(
					context, "hucn_toast_close_layout"));
			if (pop.isAllowClose()) {
				closeBtn.setVisibility(View.VISIBLE);
				closeBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						remove();
					}
				});
			}
			String message = pop.getTitle();
			String imgUrl = pop.getImageUrl();
			view.findViewById(RP.id(context, "hucn_toast_sound_iv"))
					.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(imgUrl)) {
				// Image width is the screen width less 10 dp. Height is screen height / 14 in
				// landscape and width / 8 in portrait. For example, with a screen 1080 wide and
				// dp2Px(10) = 30, the width is 1050 and the height 131.
				int widht = DisplayUtils.getScreenWH(context)[0]
						- DisplayUtils.dp2Px(10);
				if (DisplayUtils.isLandscape(context)) {
					height = DisplayUtils.getScreenWH(context)[1] / 14;
				} else {
					height = widht / 8;
				}
				ImageView iv = (ImageView) view.findViewById(RP.id(context,
						"hucn_toast_iv"));
				ImageLoader.getInstance(context).display(iv, imgUrl);
				view.findViewById(RP.id(context, "hucn_toast_tip_tv"))
						.setVisibility(View.GONE);
				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						remove();
						if (listener != null) {
							if (listener != null) {
								listener.onClick();
							}
						}
					}
				});

				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) iv.getLayoutParams();
				p.width = widht;
				p.height = height;
				iv.setLayoutParams(p);

				// With an image, the main layout's background is removed so only the image shows.
				view.findViewById(RP.id(context, "hucn_toast_main_layout"))
						.setBackgroundDrawable(null);

			} else {
				height = DisplayUtils.dp2Px(height);
				TextView tv = (TextView) view.findViewById(RP.id(context,
						"hucn_toast_tip_tv"));
				tv.setBackgroundColor(Color.parseColor("#2b2b2b"));
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tv.getLayoutParams();
				p.width = DisplayUtils.getScreenWH(context)[0]
						- DisplayUtils.dp2Px(10);
				p.height = DisplayUtils.dp2Px(43);
				tv.setLayoutParams(p);
				tv.setText(message + "       ");
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						remove();
						if (listener != null) {
							if (listener != null) {
								listener.onClick();
							}
						}
					}
				});
			}
			// The window spans the full width at the chosen height. With isAdd false, the view is
			// only prepared, and onResume adds it later.
			params = initParams(WindowManager.LayoutParams.MATCH_PARENT, height);
			if (isAdd) {
				wm.addView(view, params);
			}
		}

	}

	/**
	 * This window goes to ToastUtil with a 5000 ms duration and 200 by 130 params. The uid and
	 * listener are kept for the tap handler.
	 */
	public void show(String msg, long uid, OnClickListener listener) {
		this.uid = uid;
		this.listener = listener;
		ToastUtil.showAnimationToast(context, initToastView(msg),
				5 * 1000, initParams(DisplayUtils.dp2Px(200), DisplayUtils.dp2Px(130)));
	}

	private WindowManager.LayoutParams initParams(int width, int height) {
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.TOP | Gravity.CENTER;
		params.alpha = 0.85f;
		params.width = width;
		params.height = height;
		// TYPE_SYSTEM_ALERT places the window above application windows and needs the system
		// overlay permission.
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		// Not focusable, so key events and the keyboard stay with the Activity underneath.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		params.format = PixelFormat.TRANSLUCENT;
		params.windowAnimations = 0;
		return params;
	}

	private View initToastView(String msg) {
		final View view = context.getLayoutInflater().inflate(
				RP.layout(context, "hucn_toast_message_layout"), null);
		TextView tv = (TextView) view.findViewById(RP.id(context,
				"hucn_toast_tip_tv"));
		tv.setText(msg);
		// Slides the main layout down from 70 dp above its place over 300 ms and holds the final
		// position.
		TranslateAnimation animation = new TranslateAnimation(0, 0,
				-DisplayUtils.dp2Px(context, 70f), 0);
		animation.setDuration(300);
		animation.setFillAfter(true);
		animation.setInterpolator(new LinearInterpolator());
		view.findViewById(RP.id(context, "hucn_toast_main_layout"))
				.startAnimation(animation);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick();
				}
				// Hides the view rather than detaching its window, then opens the message list for
				// the stored uid.
				view.setVisibility(View.GONE);
				go2Message();
			}
		});
		return view;
	}

	private void go2Message() {
		Bundle bundle = new Bundle();
		bundle.putLong("uid", uid);
		PageManager.go2Activity(context, bundle,
				MessageListFragment.TAG);
	}

	public interface OnClickListener {
		void onClick();
	}

}
