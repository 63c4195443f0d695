/*
 * Wraps one content view between a header and a footer that sit just outside its bounds and are
 * revealed by scrolling the whole layout. onInterceptTouchEvent claims a gesture from the finger's
 * direction and whether the content is at its top or end. onTouchEvent then scrolls by half the
 * finger's travel, and on release past the header or footer height it starts a refresh and calls
 * its listener. mRefreshing holds the layout open until onHeaderRefreshComplete or
 * onFooterRefreshComplete resets it, and while it is set no new pull begins.
 */
package cn.selrilor.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.selrilor.common.utils.RP;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Vertical layout around one list or scroll view: pulled down at its top it refreshes through the
 * header (hucn_refresh_header), pulled up at its end it loads more through the footer
 * (hucn_refresh_footer).
 */
public class PullToRefreshView extends LinearLayout {

	private static final int NONE = 0;
	private static final int DOWN = 1;
	private static final int UP = 2;

	private View mContentView, mHeaderView, mFooterView;
	private TextView mHeaderText, mHeaderUpdatedAt, mFooterText;
	private View mHeaderProgress, mFooterProgress;
	/**
	 * Used both as the pull distance that triggers a refresh and as the scroll offset held while
	 * it runs.
	 */
	private int mHeaderHeight, mFooterHeight;
	private boolean pullRefreshEnable = true, pullLoadEnable = true, onlyProgress;
	/** The pull under way, and the refresh running (NONE, DOWN or UP). */
	private int mPulling = NONE, mRefreshing = NONE;
	/**
	 * Raw screen Y of the last down event; pull distances are measured from it.
	 */
	private float mDownY;
	private int mTouchSlop;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		onInflateFinish();
	}

	/**
	 * Puts the header above and the footer below the content (the first child). Runs by itself
	 * when inflated from a layout; built in code, call it once after adding the content.
	 */
	public void onInflateFinish() {
		Context context = getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		// Read before the header is added at index 0, which shifts the content to index 1.
		mContentView = getChildAt(0);

		mHeaderView = inflater.inflate(RP.layout(context, "hucn_refresh_header"), this, false);
		mHeaderText = (TextView) mHeaderView.findViewById(RP.id(context, "hucn_pull_to_refresh_text"));
		mHeaderUpdatedAt = (TextView) mHeaderView.findViewById(RP.id(context,
				"hucn_pull_to_refresh_updated_at"));
		mHeaderProgress = mHeaderView.findViewById(RP.id(context, "hucn_pull_to_refresh_progress"));
		mHeaderHeight = measureHeight(mHeaderView);
		// Header and footer sit just outside the view; pulling scrolls them in.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// A negative margin equal to its height places the header just above the visible area;
		// scrolling to -height shows it.
		params.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, params);

		mFooterView = inflater.inflate(RP.layout(context, "hucn_refresh_footer"), this, false);
		mFooterText = (TextView) mFooterView.findViewById(RP.id(context, "hucn_pull_to_load_text"));
		mFooterProgress = mFooterView.findViewById(RP.id(context, "hucn_pull_to_load_progress"));
		mFooterHeight = measureHeight(mFooterView);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight);
		params.bottomMargin = -mFooterHeight;
		addView(mFooterView, params);

		resetHeader();
		resetFooter();
	}

	/**
	 * The header shows only its spinner, no texts.
	 */
	public void onlyShowProgress() {
		onlyProgress = true;
		mHeaderText.setVisibility(View.GONE);
		mHeaderUpdatedAt.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/**
	 * Ends a header refresh and hides the header; does nothing when none is running.
	 */
	public void onHeaderRefreshComplete() {
		if (mRefreshing == DOWN) {
			mRefreshing = NONE;
			scrollTo(0, 0);
			resetHeader();
		}
	}

	/**
	 * Ends a footer refresh and hides the footer; does nothing when none is running.
	 */
	public void onFooterRefreshComplete() {
		if (mRefreshing == UP) {
			mRefreshing = NONE;
			scrollTo(0, 0);
			resetFooter();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While a refresh runs, the content gets every touch, so it can still scroll.
		if (mRefreshing != NONE || mContentView == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getRawY();
			mPulling = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getRawY() - mDownY;
			// Only movement past the touch slop counts, and only toward an edge the content has
			// reached: down at the top, up at the end.
			if (dy > mTouchSlop && pullRefreshEnable && isContentAtTop()) {
				mPulling = DOWN;
			} else if (dy < -mTouchSlop && pullLoadEnable && isContentAtEnd()) {
				mPulling = UP;
			}
			break;
		}
		// Returning true hands this and the rest of the gesture to onTouchEvent.
		return mPulling != NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mPulling == NONE) {
			return false;
		}
		// Half the finger's travel in the pull's direction, so the pull feels heavy.
		float half = (event.getRawY() - mDownY) / 2;
		// Movement against the pull's direction clamps to 0. For example, a finger 300 px below
		// mDownY gives 150, and with a 120 px header the text switches to the release prompt.
		int distance = (int) Math.max(mPulling == DOWN ? half : -half, 0);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (mPulling == DOWN) {
				scrollTo(0, -distance);
				if (!onlyProgress) {
					mHeaderText.setText(distance >= mHeaderHeight ? "松开立即刷新" : "下拉刷新");
				}
			} else {
				scrollTo(0, distance);
				mFooterText.setText(distance >= mFooterHeight ? "松开加载更多" : "上拉加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The direction is kept locally because mPulling is cleared before the refresh starts.
			int pulled = mPulling;
			mPulling = NONE;
			if (pulled == DOWN && distance >= mHeaderHeight) {
				startHeaderRefresh();
			} else if (pulled == UP && distance >= mFooterHeight) {
				startFooterRefresh();
			} else {
				// Released short of the full height, the layout springs back and no listener is
				// called.
				scrollTo(0, 0);
			}
			break;
		}
		return true;
	}

	private void startHeaderRefresh() {
		// Set before the listener runs, so a listener that completes at once ends this refresh
		// normally.
		mRefreshing = DOWN;
		// Holds the header fully open until onHeaderRefreshComplete.
		scrollTo(0, -mHeaderHeight);
		if (!onlyProgress) {
			mHeaderText.setText("正在刷新...");
		}
		startSpinning(mHeaderProgress);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void startFooterRefresh() {
		mRefreshing = UP;
		scrollTo(0, mFooterHeight);
		mFooterText.setText("正在加载...");
		startSpinning(mFooterProgress);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void startSpinning(View progress) {
		progress.setVisibility(View.VISIBLE);
		progress.startAnimation(AnimationUtils.loadAnimation(getContext(),
				RP.anim(getContext(), "hucn_refresh_rotate")));
	}

	private void resetHeader() {
		// With onlyShowProgress, the spinner stays visible and only stops turning; otherwise it
		// hides and the texts return, with the update time set to now.
		mHeaderProgress.clearAnimation();
		if (!onlyProgress) {
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderText.setText("下拉刷新");
			mHeaderUpdatedAt.setText("更新于：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		}
	}

	private void resetFooter() {
		mFooterProgress.clearAnimation();
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText("上拉加载更多");
	}

	private boolean isContentAtTop() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mContentView;
			View first = list.getChildAt(0);
			// An empty list counts as at the top; otherwise the first item must be shown and not
			// cut by the top padding.
			return first == null
					|| (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
		}
		return mContentView.getScrollY() <= 0;
	}

	private boolean isContentAtEnd() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mContentView;
			View last = list.getChildAt(list.getChildCount() - 1);
			// Likewise, the last item must be shown and must end within the bottom padding.
			return last == null || (list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight() - list.getPaddingBottom());
		}
		// Content other than an AdapterView is taken to be a ScrollView here; any other view fails
		// the cast.
		View child = ((ScrollView) mContentView).getChildAt(0);
		// For example, with a child 1000 px tall, a view 400 px tall and scrollY 600, 1000 ≤ 1000,
		// so the end is reached.
		return child == null || child.getHeight() <= mContentView.getScrollY() + mContentView.getHeight();
	}

	private int measureHeight(View view) {
		// A fixed height from the inflated layout params is used as is; otherwise the view is
		// measured without limits.
		int height = view.getLayoutParams().height;
		if (height > 0) {
			return height;
		}
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		return view.getMeasuredHeight();
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
