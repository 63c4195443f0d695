/*
 * Shows a draggable floating icon over other apps through WindowManager. Tapping it opens a
 * five-button menu beside it, and it can carry red-dot badges. One static instance is built by
 * create(), attached and detached by show() and hide(), and given its button callbacks through
 * initListener(). A single java.util.Timer drives an idle cycle through the handler: after 3 s the
 * icon takes a faded drawable, after 3 s more it is swapped for a small tab at the screen edge,
 * and an open menu closes after 5 s. TouchListener drags the icon, snaps it to the nearer side on
 * release, and treats a short release as a tap; status, isShowMenu and isAddToWindow are shared by
 * all of these paths.
 */
package cn.selrilor.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selrilor.common.utils.DateUtils;
import cn.selrilor.common.utils.DisplayUtils;
import cn.selrilor.common.utils.HucnHandler;
import cn.selrilor.common.utils.L;
import cn.selrilor.common.utils.RP;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer messages are acted on only while the static reference is set and the icon is shown, so
 * destroy() or hide() silences any countdown still pending.
 */
@SuppressWarnings("deprecation")
public class FloatView {
	/** 浮动菜单对象 */
	private static FloatView popView;
	/** 资源 */
	private RelativeLayout iconLayout, smallIconLayout;
	private LinearLayout leftLayout, rightLayout;
	/**
	 * icon's background alternates between the normal and faded drawables; smallIcon is the edge
	 * tab that sleep() shows in place of the whole icon.
	 */
	private ImageView icon, smallIcon;
	/** 浮动菜单参数 */
	private WindowManager.LayoutParams iconParams, smallIconParams;
	private WindowManager windowManager;
	/** 屏幕宽度的一半 */
	private float mx;
	/** 桌面图标高度 */
	private int iconHeight;
	/**
	 * Raw screen coordinates of the latest touch, written by TouchListener on every event and read
	 * by refreshView during a drag.
	 */
	private float mTouchX, mTouchY;
	/** true:已经添加到窗口上了 */
	private boolean isAddToWindow;
	/** true:显示菜单按钮 */
	private boolean isShowMenu;
	/** 浮动图标的状态：0 正常，1 淡出，-1 缩为小图标 */
	private byte status;
	/** 延时时间 */
	private final int deleyTime = 3000;
	/** 定时器 */
	private Timer timer;
	/** 实例化单例对象 */
	private FloatView(Context ctx) {
		// Holding the application context keeps the static instance from holding on to an
		// activity.
		mContext = ctx.getApplicationContext();
		// initIconView must run before initIconLayoutParams because it sets iconHeight, which
		// becomes the icon window's width and height; in the other order both would be 0.
		initIconView(mContext);
		initSmalIconlLayout(mContext);
		initIconLayoutParams(mContext);
		L.i("》》》实例化浮动菜单");
	}
	/**
	 * If an instance already exists, the context passed here is ignored; after destroy() the next
	 * call builds a new instance.
	 */
	public static FloatView create(Context context) {
		if (popView == null) {
			popView = new FloatView(context);
		}
		L.i("》》》返回已经实例化的浮动菜单");
		return popView;
	}
	// 初始化小图标
	private void initSmalIconlLayout(Context context) {
		smallIcon = new ImageView(context);
		smallIconLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The tab's red dot is a 10 dp square placed 8 dp from the left and 6 dp from the top,
		// hidden until showFlagView().
		int size = DisplayUtils.dp2Px(10);
		RelativeLayout.LayoutParams flagParams = new RelativeLayout.LayoutParams(size, size);
		ImageView flagView = new ImageView(context);
		// The fixed id 1 is how hideFlagView() and showFlagView() find this dot again, since it is
		// not inflated from a layout.
		flagView.setId(1);
		flagParams.leftMargin = DisplayUtils.dp2Px(8);
		flagParams.topMargin = DisplayUtils.dp2Px(6);
		flagView.setBackgroundResource(RP.drawable(context, "hucn_bg_red_dot"));
		flagView.setVisibility(View.GONE);
		smallIconLayout.addView(smallIcon, params);
		smallIconLayout.addView(flagView, flagParams);
		// Tapping the tab restores the full icon and opens the menu in one step.
		smallIcon.setOnClickListener(new MenuListener());
	}
	// 初始化浮动窗口参数
	private void initIconLayoutParams(Context context) {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Neither window takes focus. The icon window also watches outside touches, so a press
		// elsewhere reaches TouchListener as ACTION_OUTSIDE.
		iconParams = new WindowManager.LayoutParams(iconHeight, iconHeight, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSPARENT);
		iconParams.gravity = Gravity.TOP | Gravity.LEFT;
		iconParams.x = 0;
		// TOP|LEFT gravity makes x and y offsets from the top-left corner; the icon starts on the
		// left edge, three dp2Px(30) steps above the vertical middle.
		iconParams.y = context.getResources().getDisplayMetrics().heightPixels / 2 - DisplayUtils.dp2Px(30) * 3;
		// 初始化小图标参数
		int smallWidth = DisplayUtils.dp2Px(25);
		// The tab is 25 by 45 dp; sleep() sets its position each time it is shown.
		int smallHeight = DisplayUtils.dp2Px(45);
		smallIconParams = new WindowManager.LayoutParams(smallWidth, smallHeight, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSPARENT);
		smallIconParams.gravity = Gravity.TOP | Gravity.LEFT;
	}
	// 初始化显示的View
	private void initIconView(Context context) {
		// iconHeight sizes the icon window in both directions, sets the menu height, and sets the
		// gap between the menu and the screen edge.
		iconHeight = (int) context.getResources().getDimension(RP.dimen(context, "hucn_float_menu_size"));
		// The width is halved with integer division before widening: a 1081 px screen gives 540,
		// so mx * 2 yields 1080 as the right edge used for snapping.
		mx = context.getResources().getDisplayMetrics().widthPixels / 2;
		// 菜单的监听对象
		leftLayout = (LinearLayout) LayoutInflater.from(context).inflate(RP.layout(context, "hucn_float_view_left"), null);
		rightLayout = (LinearLayout) LayoutInflater.from(context).inflate(RP.layout(context, "hucn_float_view_right"), null);
		// One listener per action is shared by the matching button in both menus, so the two sides
		// behave alike.
		BBSListener clickBBS = new BBSListener();
		GiftListener clickGift = new GiftListener();
		AccountListener clickAccount = new AccountListener();
		MessageListener clickMessage = new MessageListener();
		ServiceListener clickService = new ServiceListener();
		// 设置左侧和右侧点击监听
		leftLayout.findViewById(RP.id(context, "hucn_left_menu_btn1")).setOnClickListener(clickGift);
		leftLayout.findViewById(RP.id(context, "hucn_left_menu_btn2")).setOnClickListener(clickAccount);
		leftLayout.findViewById(RP.id(context, "hucn_left_menu_btn3")).setOnClickListener(clickService);
		leftLayout.findViewById(RP.id(context, "hucn_left_menu_btn4")).setOnClickListener(clickMessage);
		leftLayout.findViewById(RP.id(context, "hucn_left_menu_btn5")).setOnClickListener(clickBBS);
		
		rightLayout.findViewById(RP.id(context, "hucn_right_menu_btn1")).setOnClickListener(clickGift);
		rightLayout.findViewById(RP.id(context, "hucn_right_menu_btn2")).setOnClickListener(clickAccount);
		rightLayout.findViewById(RP.id(context, "hucn_right_menu_btn3")).setOnClickListener(clickService);
		rightLayout.findViewById(RP.id(context, "hucn_right_menu_btn4")).setOnClickListener(clickMessage);
		rightLayout.findViewById(RP.id(context, "hucn_right_menu_btn5")).setOnClickListener(clickBBS);
		
		iconLayout = (RelativeLayout) LayoutInflater.from(context).inflate(RP.layout(context, "hucn_float_icon"), null);
		icon = (ImageView) iconLayout.findViewById(RP.id(context, "hucn_float_icon"));
		// 设置触摸监听
		iconLayout.setOnTouchListener(new TouchListener());
	}
	/** 隐藏菜单 */
	private void hideMenu() {
		// 如果当前是显示菜单状态就隐藏
		if (leftLayout.getParent() != null) {
			windowManager.removeView(leftLayout);
		}
		if (rightLayout.getParent() != null) {
			windowManager.removeView(rightLayout);
		}
		isShowMenu = false;
		// Closing the menu restarts the idle cycle: message 0 fades the icon 3 s later.
		startTimer(0, deleyTime);
	}
	/** 显示菜单 */
	private void showMenu() {
		// 如果当前显示的是小图标，需要还原
		if (smallIconLayout.getParent() != null) {
			// When opened from the tab, the tab window is removed and the full icon is attached
			// and made visible again; status is not changed here.
			windowManager.removeView(smallIconLayout);
		}
		if (iconLayout.getParent() == null) {
			windowManager.addView(iconLayout, iconParams);
		}
		iconLayout.setVisibility(View.VISIBLE);
		icon.setBackgroundResource(RP.drawable(mContext, "hucn_icon_float"));
		// The menu opens toward the screen centre: an icon in the left half gets the right-hand
		// menu, one in the right half the left-hand menu.
		if (iconParams.x < mx) {
			addRightMenu();
		} else {
			addLeftMenu();
		}
		isShowMenu = true;
		// The service button image is chosen again on each opening, so it follows the current
		// time.
		chooseServiceBg();
		// This replaces any pending countdown, including the fade set on ACTION_UP, so the menu
		// closes through message 3 after 5 s.
		startTimer(3, 5000);
	}
	// 添加菜单右边
	private void addRightMenu() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, iconHeight, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSPARENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		// With TOP|LEFT gravity, x = iconHeight places the menu directly to the right of an icon
		// snapped to x = 0.
		params.x = iconHeight;
		params.y = iconParams.y;
		if (rightLayout.getParent() == null) {
			windowManager.addView(rightLayout, params);
		}
	}
	// 添加菜单左边
	private void addLeftMenu() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, iconHeight, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSPARENT);
		// TOP|RIGHT gravity measures x from the right edge, so x = iconHeight ends the menu where
		// the right-snapped icon begins.
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		params.x = iconHeight;
		params.y = iconParams.y;
		if (leftLayout.getParent() == null) {
			windowManager.addView(leftLayout, params);
		}
	}
	// 浮动图标淡出
	private void fadeout() {
		// Second idle stage: the faded drawable is shown, and message 1 shrinks the icon to the
		// tab 3 s later.
		status = 1;
		icon.setBackgroundResource(RP.drawable(mContext, "hucn_icon_float_default"));
		startTimer(status, deleyTime);
	}
	/** 唤醒图标 */
	private void resume() {
		// Back to the first stage; message 0 fades the icon again after 3 s.
		status = 0;
		icon.setBackgroundResource(RP.drawable(mContext, "hucn_icon_float"));
		startTimer(status, deleyTime);
	}
	// 静止图标
	private void sleep() {
		// Last idle stage: no timer is started, so the tab stays until it is tapped or hide() is
		// called.
		iconLayout.setVisibility(View.GONE);
		if (iconParams.x < mx) {
			smallIconParams.x = 0;
			smallIcon.setBackgroundResource(RP.drawable(mContext, "hucn_icon_left"));
		} else {
			// The tab takes the edge the icon was snapped to; x = mx * 2 puts its left edge at the
			// screen width.
			smallIconParams.x = (int) (mx * 2);
			smallIcon.setBackgroundResource(RP.drawable(mContext, "hucn_icon_right"));
		}
		smallIconParams.y = iconParams.y + DisplayUtils.dp2Px(10);
		if (smallIconLayout.getParent() == null) {
			windowManager.addView(smallIconLayout, smallIconParams);
		}
		// status -1 makes show() restore the tab instead of the full icon.
		status = -1;
	}
	/** 显示 */
	public void show() {
		// show() resumes the last state: -1 runs sleep() again through message 1, 0 restarts the
		// fade countdown, and 1 restarts the countdown to the tab.
		if (status == -1) {
			handler.sendEmptyMessage(1);
		} else {
			if (iconLayout.getParent() == null) {
				windowManager.addView(iconLayout, iconParams);
			}
			iconLayout.setVisibility(View.VISIBLE);
			// 判断当前图标显示状态
			if (status == 0) {
				resume();
			} else if (status == 1) {
				fadeout();
			}
		}
		isAddToWindow = true;
		L.i("》》》显示浮动菜单");
	}
	/** 隐藏 */
	public void hide() {
		if (iconLayout.getParent() != null) {
			windowManager.removeView(iconLayout);
		}
		if (leftLayout.getParent() != null) {
			windowManager.removeView(leftLayout);
		}
		if (rightLayout.getParent() != null) {
			windowManager.removeView(rightLayout);
		}
		if (smallIconLayout.getParent() != null) {
			windowManager.removeView(smallIconLayout);
		}
		isShowMenu = false;
		// status is kept, so a later show() resumes the same stage; clearing isAddToWindow makes
		// already queued messages be ignored.
		stopTimer();
		isAddToWindow = false;
		L.i("》》》隐藏浮动菜单");
	}
	// 销毁
	public void destroy() {
		// Only the static reference and the timer are cleared; views still attached to the window
		// stay there unless hide() was called first.
		popView = null;
		stopTimer();
		L.i("》》》释放浮动菜单");
	}
	// 改变View的位置
	private void refreshView(float x, float y) {
		View rootView = iconLayout.getRootView();
		Rect r = new Rect();
		// The code takes r.top of the visible frame as the status bar height. Subtracting the
		// offsets from ACTION_DOWN keeps the grabbed point under the finger: raw (300, 800),
		// offset (20, 30) and r.top 60 give x 280 and y 710.
		rootView.getWindowVisibleDisplayFrame(r);
		int statusBarHeight = r.top;
		iconParams.x = (int) (mTouchX - x);
		iconParams.y = (int) (mTouchY - statusBarHeight - y);
		// false leaves the countdown untouched while dragging; ACTION_UP restarts it.
		refresh(false);
	}
	// 更新浮动窗口位置参数
	private void refresh(boolean deley) {
		if (iconLayout.getParent() != null) {
			windowManager.updateViewLayout(iconLayout, iconParams);
		} else {
			// If the icon is detached it is added again; when it is GONE, as in the tab state, the
			// tab is added 10 dp lower as well.
			windowManager.addView(iconLayout, iconParams);
			if (iconLayout.getVisibility() == View.GONE) {
				smallIconParams.y = iconParams.y + DisplayUtils.dp2Px(10);
				windowManager.addView(smallIconLayout, smallIconParams);
			}
		}
		if (deley) {
			// Only this path restarts the 3 s fade countdown.
			startTimer(0, deleyTime);
		}
	}
	// 取消原有定时并重新定时
	private void startTimer(final int what, int delay) {
		// The task runs on the Timer's own thread, so it only sends a message and leaves all
		// window work to the handler.
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(what);
			}
		};
		// Cancelling first keeps at most one pending message, so each call replaces the previous
		// countdown.
		stopTimer();
		timer = new Timer();
		timer.schedule(timerTask, delay);
	}
	// 停止定时器
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	// 停止图标移动
	private void stopRefresh(float x) {
		// The release point picks the edge: with mx 540, a release at rawX 700 snaps x to 1080,
		// and one at 300 snaps it to 0.
		if (x < mx) {
			iconParams.x = 0;
		} else {
			iconParams.x = (int) (mx * 2);
		}
		refresh(false);
		// The badge moves to the icon side that faces the screen centre after the snap.
		refreshFlagView(x);
	}
	/** 隐藏红点标志 */
	public void hideFlagView() {
		// Hides all five dots: two on the icon, one in each menu and the one on the tab.
		if (iconLayout != null) {
			iconLayout.findViewById(RP.id(mContext, "hucn_float_left_flag_ic")).setVisibility(View.GONE);
			iconLayout.findViewById(RP.id(mContext, "hucn_float_right_flag_ic")).setVisibility(View.GONE);
		}
		if (leftLayout != null) {
			leftLayout.findViewById(RP.id(mContext, "hucn_left_menu_flag")).setVisibility(View.GONE);
		}
		if (rightLayout != null) {
			rightLayout.findViewById(RP.id(mContext, "hucn_right_menu_flag")).setVisibility(View.GONE);
		}
		if (smallIconLayout != null) {
			smallIconLayout.findViewById(1).setVisibility(View.GONE);
		}
	}
	/** 显示红点标志 */
	public void showFlagView() {
		if (iconParams != null) {
			// Only the icon dot facing the screen centre is shown; both menu dots and the tab dot
			// are shown whatever the side.
			if (iconParams.x < mx) {
				iconLayout.findViewById(RP.id(mContext, "hucn_float_left_flag_ic")).setVisibility(View.VISIBLE);
			} else {
				iconLayout.findViewById(RP.id(mContext, "hucn_float_right_flag_ic")).setVisibility(View.VISIBLE);
			}
			leftLayout.findViewById(RP.id(mContext, "hucn_left_menu_flag")).setVisibility(View.VISIBLE);
			rightLayout.findViewById(RP.id(mContext, "hucn_right_menu_flag")).setVisibility(View.VISIBLE);
			smallIconLayout.findViewById(1).setVisibility(View.VISIBLE);
		}
	}
	/** 刷新红点标志位置 */
	private void refreshFlagView(float x) {
		// Only a dot that is already visible is moved, so a hidden badge stays hidden after a
		// drag.
		if (iconLayout.findViewById(RP.id(mContext, "hucn_float_left_flag_ic")).getVisibility() == View.VISIBLE
				|| iconLayout.findViewById(RP.id(mContext, "hucn_float_right_flag_ic")).getVisibility() == View.VISIBLE) {
			if (x < mx) {
				iconLayout.findViewById(RP.id(mContext, "hucn_float_left_flag_ic")).setVisibility(View.VISIBLE);
				iconLayout.findViewById(RP.id(mContext, "hucn_float_right_flag_ic")).setVisibility(View.GONE);
			} else {
				iconLayout.findViewById(RP.id(mContext, "hucn_float_left_flag_ic")).setVisibility(View.GONE);
				iconLayout.findViewById(RP.id(mContext, "hucn_float_right_flag_ic")).setVisibility(View.VISIBLE);
			}
		}
	}
	// 选择服务中心背景图
	private void chooseServiceBg() {
		int rid = RP.drawable(mContext, "hucn_btn_service_default"); // 当前时间是否在客服工作时间内
		TextView leftMenu = (TextView) leftLayout.findViewById(RP.id(mContext, "hucn_left_menu_btn3"));
		TextView rightMenu = (TextView) rightLayout.findViewById(RP.id(mContext, "hucn_right_menu_btn3"));
		int week = DateUtils.getWeekOfDate(new Date(System.currentTimeMillis()));
		// Week values 0 and 6 get the earlier closing time. The available image replaces the
		// default only when DateUtils reports the time is after 9:40 and before closing.
		if (week == 0 || week == 6) {
			// 周末 工作9:40~18:20
			if (DateUtils.beforeTime(18, 20) && DateUtils.afterTime(9, 40)) {
				rid = RP.drawable(mContext, "hucn_btn_service");
			}
		} else {
			// 工作日 工作9:40~21:20
			if (DateUtils.beforeTime(21, 20) && DateUtils.afterTime(9, 40)) {
				rid = RP.drawable(mContext, "hucn_btn_service");
			}
		}
		// The chosen image becomes the top drawable of button 3 in both menus, so the two sides
		// match.
		leftMenu.setCompoundDrawablesWithIntrinsicBounds(0, rid, 0, 0);
		rightMenu.setCompoundDrawablesWithIntrinsicBounds(0, rid, 0, 0);
	}
	/** 设置菜单点击的监听对象 */
	public void initListener(IClickMenu clickMenu) {
		// Until this is called, menu buttons still close the menu but forward nothing.
		this.click = clickMenu;
	}
	// 桌面浮动图标和浮动菜单的接口
	public interface IClickMenu {
		void go2Gift();
		void go2Service();
		void go2Account();
		void go2Message();
		void go2BBS();
	}
	// 触摸监听
	@SuppressLint("ClickableViewAccessibility")
	private class TouchListener implements View.OnTouchListener {
		private float mStartX, mStartY, x, y;
		private boolean isHide;
		@Override
		public boolean onTouch(View v, final MotionEvent event) {
			int eventaction = event.getAction(); // 获取事件
			mTouchX = event.getRawX();
			mTouchY = event.getRawY();
			switch (eventaction) {
				case MotionEvent.ACTION_DOWN: // 按下
					mStartX = mTouchX;
					mStartY = mTouchY;
					// Offsets of the press inside the icon, kept for the whole drag.
					x = event.getX();
					y = event.getY();
					// A press wakes a faded icon and restarts the 3 s countdown.
					if (status != 0) {
						resume();
					}
					// isHide records that this press closed the menu, so its release does not
					// reopen it.
					if (isShowMenu) {
						hideMenu();
						isHide = true;
					} else {
						isHide = false;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					refreshView(x, y);
					break;
				case MotionEvent.ACTION_UP: // 抬起
					// The countdown restarts before the snap; showMenu() below may replace it with
					// its 5 s close.
					startTimer(0, deleyTime);
					stopRefresh(event.getRawX());
					// A release within 10 px of the press on both axes counts as a tap; anything
					// larger is only a drag.
					if (Math.abs(event.getRawX() - mStartX) < 10 && Math.abs(event.getRawY() - mStartY) < 10) {
						// The menu opens only from the normal state, with no menu open, and when
						// this press did not just close one.
						if (status == 0 && !isShowMenu && !isHide) {
							// 显示菜单
							showMenu();
						}
					}
					break;
				case MotionEvent.ACTION_OUTSIDE:
					// A touch elsewhere closes an open menu; with none open it leaves the countdown
					// running.
					if (isShowMenu) {
						hideMenu();
					}
					break;
			}
			// Consuming ACTION_DOWN is what keeps ACTION_MOVE and ACTION_UP arriving at this
			// listener.
			return true;
		}
	}
	// 菜单点击回调
	private IClickMenu click;
	// 上下文
	private Context mContext;
	private class MenuListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showMenu();
		}
	}
	// 菜单按钮点击监听
	private class GiftListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Each button closes the menu first, which starts the fade countdown, then forwards to
			// the callback if one is set.
			hideMenu();
			if (click != null) {
				click.go2Gift();
			}
		}
	}
	private class AccountListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			hideMenu();
			if (click != null) {
				click.go2Account();
			}
		}
	}
	private class MessageListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			hideMenu();
			if (click != null) {
				click.go2Message();
			}
		}
	}
	private class BBSListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			hideMenu();
			if (click != null) {
				click.go2BBS();
			}
		}
	}
	private class ServiceListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			hideMenu();
			if (click != null) {
				click.go2Service();
			}
		}
	}
	// 处理定时器发送的消息：0 淡出，1 缩为小图标，2 刷新位置，3 隐藏菜单，其他唤醒
	private HucnHandler handler = new HucnHandler() {
		@Override
		protected void handleMessage(Message msg) {
			L.i("浮动菜单接受到消息：" + msg.what + "  " + isAddToWindow);
			// Nothing happens after destroy() or while hidden, so a countdown that fires after
			// hide() changes nothing.
			if (popView != null && isAddToWindow) {
				switch (msg.what) {
					// Message 0 comes from resume(), hideMenu(), refresh(true) and ACTION_UP; 1
					// from fadeout() and show(); 3 from showMenu().
					case 0:
						fadeout();
						break;
					case 1:
						sleep();
						break;
					case 2:
						refresh(true);
						break;
					case 3:
						hideMenu();
						break;
					default:
						resume();
						break;
				}
			}
		}
	};
}
