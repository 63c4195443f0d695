/*
 * An image button that opens a drop-down list under another view and reports picks and end-of-list
 * scrolls to the adapter's listener. setAdapter builds a fresh ListView, wires item clicks and
 * scroll callbacks, and shows the button only when the adapter has rows. It also makes the
 * button's own click open the popup. The PopupWindow is built lazily at the first show, and the
 * button icon switches between its down and up drawables as the popup opens and closes. Scrolling
 * to the last row while idle asks for more data until the list has more than MaxDateNum rows.
 */
package cn.selrilor.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.selrilor.common.utils.AppHelper;
import cn.selrilor.common.utils.DisplayUtils;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.view.adapter.HucnListAdapter;

public class DropView extends ImageButton implements View.OnClickListener, AbsListView.OnScrollListener {

    private HucnListAdapter<?> adapter;
    private PopupWindow pop;
    private View view;
    private Context context;
    private ListView listView;
    /**
     * Index of the last row on screen; onScroll updates it and onScrollStateChanged reads it when
     * scrolling stops.
     */
    private int lastVisibleIndex;
    /**
     * Set once the list passes MaxDateNum rows and never cleared, so load-more requests stop for
     * good after that.
     */
    private boolean unload;
    /**
     * Limit of 5000 rows, checked against totalItemCount in onScroll.
     */
    private int MaxDateNum = 1000 * 5;

    public DropView(Context context) {
        super(context);
        init(context);
    }

    public DropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setBackgroundResource(RP.drawable(context, "hucn_btn_drop"));
        // Stays hidden until setAdapter gives it a non-empty adapter.
        setVisibility(View.GONE);
    }

    /**
     * 设置adapter
     * 
     * @param view 被依附的视图
     * @param adapter 适配器
     */
    public void setAdapter(View view, final HucnListAdapter<?> adapter) {
        this.view = view;
        this.adapter = adapter;
        listView = new ListView(context);
        // A popup built for an earlier list is built again for this one at the next show.
        pop = null;
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 点击回调
                if (adapter.getListener() != null) {
                    adapter.getListener().click(position);
                }
                // Every pick closes the popup after the listener has run.
                dismiss();
            }
        });

        if (adapter == null || adapter.getCount() == 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
        setOnClickListener(this);
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * 消失
     */
    public void dismiss() {
        if (pop != null) {
            pop.dismiss();
        }
    }

    public boolean isShowing() {
        return pop != null ? pop.isShowing() : false;
    }

    /**
     * 创建下拉弹窗
     */
    private void createPopWindow() {
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // More than three rows caps the list at 180dp and lets it scroll; three or fewer rows wrap
        // their content.
        if (adapter != null && adapter.getCount() > 3) {
            height = DisplayUtils.dp2Px(180);
        }
        // Width matches the anchor view as measured at the first show; the popup is built once per
        // adapter and reused.
        pop = new PopupWindow(listView, view.getWidth(), height, true);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // On close, the down-arrow icon comes back if rows remain; an emptied adapter hides the
        // button.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                if (adapter.getCount() > 0) {
                    setBackgroundResource(RP.drawable(context, "hucn_btn_drop"));
                } else {
                    setVisibility(View.GONE);
                }
            }
        });

        pop.setAnimationStyle(RP.style(context, "HUCNAnimationFade"));
    }

    public void show() {
        if (pop == null) {
            createPopWindow();
        }
        // Anchored below the view given to setAdapter, not below this button.
        pop.showAsDropDown(view);
        setBackgroundResource(RP.drawable(context, "hucn_btn_drop_up"));
    }

    @Override
    public void onClick(View v) {
        // The cast requires this view to be created with an Activity context.
        AppHelper.hideSoftInput((Activity) context);
        show();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible row 10 with 6 rows on screen gives 15; with 16 rows in the
        // adapter, the next idle state triggers loadMoreDate.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
        if (totalItemCount > MaxDateNum) {
            unload = true;
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (!unload) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // Fires only when the last adapter row is on screen as the scroll settles, and
                // again at each such stop until new rows arrive.
                if ((lastVisibleIndex + 1) == adapter.getCount()) {
                    if (adapter.getListener() != null) {
                        adapter.getListener().loadMoreDate();
                    }
                }
            }
        }

    }
}
