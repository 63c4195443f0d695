package cn.selrilor.common.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import cn.selrilor.common.utils.RP;

/**
 * Full-screen popup holding a menu (the login page's "forgot password" choices); a tap beside the menu closes it.
 */
public class PopupView extends PopupWindow {

	private Context mContext;
	private ViewGroup mMenuLayout;

	public PopupView(Context context) {
		// Not focusable, so Back still reaches the page, which closes the popup itself.
		super(LayoutInflater.from(context).inflate(RP.layout(context, "hucn_pop_menu_layout"), null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mContext = context;
		mMenuLayout = (ViewGroup) getContentView().findViewById(RP.id(context, "hucn_menu_layout"));
		// Taps on the menu's own background must not reach the root, which closes the popup.
		mMenuLayout.setClickable(true);
		getContentView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The root fills the screen, so any tap outside the menu lands here.
				dismiss();
			}
		});
	}

	public void setMenuView(View view) {
		// One menu view at a time: a new one replaces the old.
		mMenuLayout.removeAllViews();
		mMenuLayout.addView(view);
	}

	/**
	 * Shows the popup over the window of parent, the menu sliding in.
	 */
	public void show(View parent) {
		// Gravity.TOP with no offsets puts the popup's top edge at the top of parent's window.
		showAtLocation(parent, Gravity.TOP, 0, 0);
		mMenuLayout.startAnimation(AnimationUtils.loadAnimation(mContext,
				RP.anim(mContext, "hucn_slide_in_top")));
	}

	/**
	 * For a menu entry's click: closes the popup, then runs click (null only closes).
	 */
	public void setClick(IClick click) {
		dismiss();
		if (click != null) {
			click.doSomeThing();
		}
	}

	/**
	 * Lets go of the menu view; the popup is not shown again.
	 */
	public void destroy() {
		mMenuLayout.removeAllViews();
		// show needs mContext, so it cannot be used after this.
		mContext = null;
	}

	public interface IClick {
		void doSomeThing();
	}
}
