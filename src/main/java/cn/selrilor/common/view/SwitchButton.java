/*
 * Draws a two-state slide switch: a background drawable with a thumb drawn on top at horizontal
 * offset currentPosition, kept between minMoveLength and maxMoveLength. A touch that never moves
 * past the touch slop counts as a tap and toggles the switch. A drag moves the thumb through
 * setSlide, and on release either toggles the switch or animates the thumb back. setCheck stores
 * the new state, marks the view selected and notifies the listener. It then moves the thumb:
 * through SlidingScroller, which reposts itself on the main-thread handler until the Scroller
 * finishes, or by jumping straight there while the view has no width.
 */
package cn.selrilor.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

@SuppressLint("ClickableViewAccessibility")
public class SwitchButton extends View {

	/**
	 * Posts SlidingScroller on the main thread, so each animation step updates currentPosition and
	 * invalidates there.
	 */
	private Handler myHandle = new Handler(Looper.getMainLooper());

	// 动画时间，默认200ms
	private int duration = 200;
	// 背景图片
	private Drawable backgroundBtm;
	// 滑动图片
	private Drawable slideBtm;
	// 默认paint
	private Paint paint;
	// 滑动Scroller
	private SlidingScroller slidingScroller;
	// 当前位置
	private int currentPosition = 0;
	// 触摸模式
	private int touchMode;
	// 按下时X
	private float tempX;
	// 滑动总距离
	private int tempTotalSlideDistance;
	// 偏移量
	private int offset = 0;
	// 滑动最小位置
	private int minMoveLength = 0;
	// 滑动最大位置
	private int maxMoveLength;
	// 滑动有效的最小距离
	private int minSlideSlop;

	// 是否打开
	private boolean isCheck = false;

	// 滑动距离超过背景宽度的该比率即改变状态，否则复位。默认为0.3
	private float minChangeDistanceScale = 0.3f;

	// Listener回调
	private onSwitchCheckChangeListener onCheckChangeListener;

	// 打开位置是否在左方
	private boolean leftIsOpen = true;

	/**
	 * <p/>
	 * 状态改变Listener，回调函数
	 */
	public interface onSwitchCheckChangeListener {
		/**
		 * 处理SwitchButton改变
		 */
		public void onCheckChange(boolean isCheck);
	}

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context mContext, AttributeSet attrs) {
		this(mContext, attrs, 0);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// When a background is set, its intrinsic size replaces whatever the measure specs would
		// give; otherwise the default View measurement stands.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (null != backgroundBtm) {
			final int width = backgroundBtm.getIntrinsicWidth();
			final int height = backgroundBtm.getIntrinsicHeight();
			setMeasuredDimension(width, height);
		}
	}

	/**
	 * 设置默认值。
	 */
	private void init() {
		final ViewConfiguration vcf = ViewConfiguration.get(getContext());
		// The finger must travel more than this many pixels from the down point before a touch
		// becomes a drag instead of a tap.
		minSlideSlop = vcf.getScaledTouchSlop();
		slidingScroller = new SlidingScroller(getContext(),
				new AccelerateDecelerateInterpolator());

		paint = new Paint();

	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (null != backgroundBtm) {

			// A thumb that is a BitmapDrawable, or a container whose current child is one, is drawn
			// as that bitmap; any other drawable yields null here and is drawn as itself.
			Bitmap slideb = getBitmapFromDrawable(slideBtm);
			// A recycled thumb bitmap cannot be drawn, so the whole frame is skipped, background
			// included.
			if (slideb != null && slideb.isRecycled()) {
				return;
			}
			canvas.save();
			backgroundBtm.draw(canvas);
			// Centres the thumb vertically, e.g. background height 40 and thumb height 30 give top
			// 5.
			final int top = (backgroundBtm.getIntrinsicHeight() - slideBtm
					.getIntrinsicHeight()) / 2;
			if (slideb != null) {
				canvas.drawBitmap(slideb, currentPosition, top, paint);
			} else {
				// A non-bitmap thumb has bounds starting at 0,0, so the canvas is shifted to place
				// it.
				canvas.translate(currentPosition, top);
				slideBtm.draw(canvas);
			}
			// 清除混合模式
			paint.setXfermode(null);
			// 绘制完，还原
			canvas.restore();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		// 按下为点击，超过最小滑动距离后转为滑动
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			tempX = event.getX();
			// touchMode reuses the MotionEvent constants as its own states: ACTION_DOWN means a
			// possible tap, ACTION_MOVE means dragging.
			touchMode = MotionEvent.ACTION_DOWN;
			tempTotalSlideDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:

			if (touchMode == MotionEvent.ACTION_DOWN) {
				float diff = tempX - event.getX();
				// tempX still holds the down position when the drag starts, so the first drag step
				// moves the thumb by the whole distance from the down point, slop included.
				if (Math.abs(diff) > minSlideSlop) {
					touchMode = MotionEvent.ACTION_MOVE;
					// 禁止父Layout拦截TouchEvent
					if (null != getParent()) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
			} else if (touchMode == MotionEvent.ACTION_MOVE) {
				// The horizontal move since the last event: tempX is reset after each
				// move, so each event adds just the increment since the last one.
				final int deltaX = (int) (event.getX() - tempX);
				final int newOffset = currentPosition + deltaX;
				// setSlide returns the clamped distance, so the total counts thumb travel, not
				// finger travel: with the thumb at 55 and max 60, a 20 px finger move adds only 5.
				tempTotalSlideDistance += setSlide(newOffset);
				tempX = event.getX();
				invalidate();
			}
			break;

		case MotionEvent.ACTION_UP:
			if (touchMode == MotionEvent.ACTION_DOWN) {
				// 自己执行CLICK事件
				toggle();
			} else if (touchMode == MotionEvent.ACTION_MOVE) {
				// With a 100 px background and the default scale 0.3, the thumb must travel more
				// than 30 px net to change state.
				if (Math.abs(tempTotalSlideDistance) > Math.abs(backgroundBtm
						.getIntrinsicWidth() * minChangeDistanceScale)) {
					toggle();
				} else {
					// A short drag leaves the state unchanged and animates the thumb back to that
					// state's position.
					slidingScroller.startScroll(isCheck());
				}
			}
			break;
		// Any other action, such as ACTION_CANCEL, also animates the thumb back to the position
		// for the current state.
		default:
			slidingScroller.startScroll(isCheck());
			break;
		}
		super.onTouchEvent(event);
		// The event stream is consumed only while the view is enabled.
		return isEnabled();
	}

	/**
	 * 描述：设置背景和滑动图片
	 * 
	 * @param backgroundDrawable
	 *            背景图片
	 * @param slideDrawable
	 *            滑动图片
	 */
	public void setDrawable(Drawable backgroundDrawable, Drawable slideDrawable) {
		backgroundBtm = backgroundDrawable;
		slideBtm = slideDrawable;
		backgroundBtm.setBounds(0, 0, backgroundBtm.getIntrinsicWidth(),
				backgroundDrawable.getIntrinsicHeight());
		// Registering as callback, together with verifyDrawable, lets animated or stateful
		// drawables invalidate this view.
		backgroundBtm.setCallback(this);

		slideBtm.setBounds(0, 0, slideBtm.getIntrinsicWidth(),
				slideBtm.getIntrinsicHeight());
		slideBtm.setCallback(this);
		// Thumb travel range, e.g. a 100 px background, a 40 px thumb and offset 0 give
		// maxMoveLength 60; offset is read only here.
		maxMoveLength = backgroundBtm.getIntrinsicWidth()
				- slideBtm.getIntrinsicWidth() - offset;
		// Puts the thumb at the current state's position at once, without animation.
		setSlide(getSlideLocation());
		requestLayout();
	}

	/**
	 * 描述：设置背景和滑动图片 在drawable资源文件夹中
	 * 
	 * @param bgdId
	 *            背景图片
	 * @param sdId
	 *            滑动图片
	 */
	public void setDrawable(int bgdId, int sdId) {
		setDrawable(getResources().getDrawable(bgdId), getResources()
				.getDrawable(sdId));
	}

	/**
	 * 设置滑动Thumb的位置，返回实际移动的距离
	 * 
	 * @param newSlideX
	 */
	private int setSlide(int newSlideX) {
		// Clamps the target into [minMoveLength, maxMoveLength] before computing how far the thumb
		// really moved.
		if (newSlideX < minMoveLength) {
			newSlideX = minMoveLength;
		} else if (newSlideX > maxMoveLength) {
			newSlideX = maxMoveLength;
		}
		int addDistance = newSlideX - currentPosition;
		currentPosition = newSlideX;
		return addDistance;
	}

	/**
	 * 取反，并设置
	 */
	public void toggle() {
		setCheck(!isCheck);
	}

	/**
	 * 设置是否选中，有动画效果
	 */
	public void setCheck(boolean isCheck) {
		// Setting the current value again does nothing, and the listener is not called.
		if (this.isCheck != isCheck) {
			this.isCheck = isCheck;
			// Selected state feeds drawableStateChanged, so stateful drawables can show the
			// checked look.
			setSelected(isCheck);
			// Before layout the width is 0, so the thumb jumps to its place instead of animating.
			if (getWidth() > 0 && slidingScroller != null) {
				slidingScroller.startScroll(isCheck);
			} else {
				setSlide(getSlideLocation());
			}
			if (null != onCheckChangeListener) {
				onCheckChangeListener.onCheckChange(isCheck());
			}
		}

	}

	@Override
	protected void drawableStateChanged() {

		super.drawableStateChanged();

		final int[] state = getDrawableState();

		if (null != backgroundBtm && backgroundBtm.isStateful()) {
			// Only stateful drawables receive the view's current drawable state, e.g. selected.
			backgroundBtm.setState(state);
		}

		if (null != slideBtm && slideBtm.isStateful()) {
			slideBtm.setState(state);
		}

		invalidate();

	}

	@Override
	protected boolean verifyDrawable(Drawable who) {

		return super.verifyDrawable(who) || (who == backgroundBtm) || (who == slideBtm);

	}

	/**
	 * 返回Thumb的位置，在动画或手指滑落的时候
	 */
	private int getSlideLocation() {
		// With leftIsOpen true, checked maps to maxMoveLength and unchecked to minMoveLength; with
		// it false the mapping is reversed.
		return isCheck() ? (leftIsOpen ? maxMoveLength : minMoveLength)
				: (leftIsOpen ? minMoveLength : maxMoveLength);
	}

	/**
	 * 返回SwitchButton是否被打开
	 */
	public boolean isCheck() {
		return isCheck;
	}

	/**
	 * <p/>
	 * 描述：设置动画时间，默认为200ms
	 * 
	 * @param duration
	 *            毫秒
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * <p/>
	 * 描述：设置未达到最小设置位置复位所需改变的比率
	 * 
	 * @param minChangeDistanceScale
	 *            比率。
	 */
	public void setMinChangeDistanceScale(float minChangeDistanceScale) {
		this.minChangeDistanceScale = minChangeDistanceScale;
	}

	/**
	 * 设置View的OnCheckChangeListener
	 * 
	 * @param onCheckChangeListener
	 *            设置checkBox的监听事件
	 */
	public void setOnCheckChangeListener(
			onSwitchCheckChangeListener onCheckChangeListener) {
		this.onCheckChangeListener = onCheckChangeListener;
	}

	/**
	 * <p/>
	 * 描述：设置打开位置为左方或右方
	 * 
	 * @param bool
	 *            true左方，反之右方
	 */
	public void setLeftOfOpenLocation(boolean bool) {
		leftIsOpen = bool;
	}

	/**
	 * Runs one animation step each time the handler runs it, and reposts itself while the Scroller
	 * is still moving.
	 */
	private class SlidingScroller implements Runnable {
		private Scroller scroller;

		public SlidingScroller(Context context, Interpolator interpolator) {
			scroller = new Scroller(context, interpolator);
		}

		/**
		 * 描述：从当前位置滚动到当前状态对应的位置
		 */
		public void startScroll(boolean toOpen) {
			// Animates from the current position to getSlideLocation(), which follows isCheck,
			// over duration milliseconds.
			scroller.startScroll(currentPosition, 0,
					getSlideLocation() - currentPosition, 0, duration);
			// 发Handler，设置下一次重绘，并回调Runnable
			myHandle.post(this);
		}

		@Override
		public void run() {
			// computeScrollOffset returns false once the scroll is done, which stops the
			// reposting.
			if (scroller.computeScrollOffset()) {
				currentPosition = scroller.getCurrX();
				invalidate();
				myHandle.post(this);
			}
		}

	}

	/**
	 * <p/>
	 * 描述：设置View的偏移量
	 * 
	 * @param offset
	 *            设置View的偏移量
	 */
	public void setOffset(int offset) {
		this.offset = offset;
		// Raises the lower bound at once; maxMoveLength takes the offset into account only at the
		// next setDrawable call.
		minMoveLength = offset;
	}

	private Bitmap getBitmapFromDrawable(Drawable drawable) {
		Bitmap bitmap = null;
		if (null != drawable) {
			// For a container such as a StateListDrawable, the currently selected child is
			// inspected instead, recursively.
			if (drawable instanceof DrawableContainer) {
				Drawable current = drawable.getCurrent();
				bitmap = getBitmapFromDrawable(current);
			} else if (drawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
			}
		}
		return bitmap;
	}

}
