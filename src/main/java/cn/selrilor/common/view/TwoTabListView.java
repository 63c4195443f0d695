/*
 * Puts two tabs over a shared content area that shows the first list, the second list or a no-data
 * panel, and can put a loading dialog over it. It inflates a layout and adds a RadioGroup with two
 * equal-width CustomRadioButtons and a divider. show() hides every panel, then makes the requested
 * one visible or opens the dialog. On a tab change the selected list's adapter count, not counting
 * the spacing header when one was added, decides between the list and the no-data panel with that
 * tab's hint. The TabListener is told of the change and, the first time tab 2 is picked, asked to
 * load tab 2's data. currentTab remembers the last tab so hasDataView can return to it.
 */
package cn.selrilor.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.selrilor.common.utils.DisplayUtils;
import cn.selrilor.common.utils.RP;

/**
 * 包含两个Tab的listview
 */
public class TwoTabListView extends FrameLayout {

	/**
	 * Opened only by show(SHOW_LOADING); any other show call dismisses it.
	 */
	private LoadingDialog loadingDialog;
	private RadioGroup rgTab;
	private CustomRadioButton rbTab1;
	private CustomRadioButton rbTab2;
	private LayoutInflater mInflater;
	private ListView lv1;
	private ListView lv2;
	private View llNodata;
	private TextView tvNodata;
	private ImageView ivNodata;

	private String nodataHintTab1;
	private String nodataHintTab2;

	private Drawable nodataImage1;
	private Drawable nodataImage2;
	/**
	 * Holds SHOW_TAB1 or SHOW_TAB2, the tab whose list hasDataView shows again.
	 */
	private int currentTab;
	
	/**
	 * When a spacing header was added, the list's adapter count includes that header, so at least
	 * one real row means a count above 1.
	 */
	private boolean isSetMarginTabList2 = false;
	private boolean isSetMarginTabList1 = false;

	/**
	 * Fixed view ids for the two buttons; onCheckedChanged tells the tabs apart by comparing
	 * checkedId with them.
	 */
	private static final int ID_TAB1 = 4;
	private static final int ID_TAB2 = 5;

	private static final int SHOW_LOADING = 0;
	private static final int SHOW_TAB1 = 1;
	private static final int SHOW_TAB2 = 2;
	private static final int SHOW_NODATA = 3;

	/**
	 * tab改变的监听
	 */
	public interface TabListener {
		/**
		 * tab改变的监听
		 * 
		 * @param isTab1
		 *            tab1被选中？
		 * @param hasData
		 *            被选中的tab是否有数据？
		 */
		void onTabChange(boolean isTab1, boolean hasData);

		/**
		 * 获取tab2的数据
		 */
		void getDataOfTab2();

	}

	private TabListener tabListener;

	public void setTabListener(TabListener tabListener) {
		this.tabListener = tabListener;
	}

	public TwoTabListView(Context context) {
		this(context, null);
	}

	public TwoTabListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		init();
	}

	private void init() {
		// Inflated without a parent and added to this frame as the last step of init.
		View root = mInflater.inflate(
				RP.layout(getContext(), "hucn_tab_listview"), null);
		initRadioGroup(root);
		lv1 = (ListView) root.findViewById(RP.id(getContext(), "hucn_lv1"));
		lv2 = (ListView) root.findViewById(RP.id(getContext(), "hucn_lv2"));
		tvNodata = (TextView) root.findViewById(RP
				.id(getContext(), "hucn_tv_hint"));
		llNodata = root.findViewById(RP.id(getContext(), "hucn_ll_hint"));
		ivNodata = (ImageView) root
				.findViewById(RP.id(getContext(), "hucn_iv_hint"));
		loadingDialog = new LoadingDialog(getContext(), RP.style(getContext(),
				"HUCNCommonDialog"));

		rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			// Per-listener state: the tab 2 data request fires only once, and currentId starts at
			// 0, which matches neither button id, so the first check is always handled.
			private boolean firstCheckedTab2 = true;
			private int currentId;
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Skips a repeated callback for the tab that is already selected.
				if (currentId == checkedId) {
					return;
				}

				if (rbTab1.getId() == checkedId) {
					// e.g. a header plus one row gives count 2, so there is data; a header and no
					// rows gives count 1, so there is none.
					boolean hasData = (isSetMarginTabList1 && lv1.getAdapter() != null
							&& lv1.getAdapter().getCount() > 1)|| (!isSetMarginTabList1 && lv1.getAdapter() != null
									&& lv1.getAdapter().getCount() > 0);
					if (hasData) {
						show(SHOW_TAB1);
					} else {
						// The no-data panel is shared, so its text and image are switched to this
						// tab's values before it is shown.
						setNodataHint(nodataHintTab1, nodataImage1);
						show(SHOW_NODATA);
					}
					if (tabListener != null) {
						tabListener.onTabChange(true, hasData);
					}
					currentTab = SHOW_TAB1;
				} else {

					// Data is requested before the check below, which therefore sees whatever
					// adapter lv2 holds at this moment.
					if (firstCheckedTab2) {
						if (tabListener != null) {
							tabListener.getDataOfTab2();
						}
						firstCheckedTab2 = false;
					}

					boolean hasData = (isSetMarginTabList2 && lv2.getAdapter() != null
							&& lv2.getAdapter().getCount() > 1)|| (!isSetMarginTabList2 && lv2.getAdapter() != null
									&& lv2.getAdapter().getCount() > 0);
					if (hasData) {
						show(SHOW_TAB2);
					} else {
						setNodataHint(nodataHintTab2, nodataImage2);
						show(SHOW_NODATA);
					}
					if (tabListener != null) {
						tabListener.onTabChange(false, hasData);
					}
					currentTab = SHOW_TAB2;
				}
				currentId = checkedId;
			}
		});
		rbTab1.setChecked(true);
		rbTab2.setChecked(false);
		currentTab = SHOW_TAB1;
		// Shows the first list directly, whatever the checked-change callback chose for the
		// initial check.
		show(SHOW_TAB1);
		addView(root);
	}

	public void initRadioGroup(View root) {
		LinearLayout linearLayout = (LinearLayout) root.findViewById(RP
				.id(getContext(), "hucn_ll_tab"));
		rgTab = new RadioGroup(getContext());
		rgTab.setOrientation(LinearLayout.HORIZONTAL);
		rgTab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		rbTab1 = getRadioButton(ID_TAB1);
		rbTab2 = getRadioButton(ID_TAB2);
		rgTab.addView(rbTab1);
		// Added between the two buttons, so the divider sits in the middle of the tab bar.
		rgTab.addView(getLine());
		rgTab.addView(rbTab2);
		linearLayout.addView(rgTab);
	}

	private View getLine() {
		View view = new View(getContext());
		// A 1 dp wide divider, inset 10 dp at top and bottom.
		view.setBackgroundColor(Color.parseColor("#dedede"));
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(DisplayUtils.dp2Px(1),
				RadioGroup.LayoutParams.MATCH_PARENT);
		params.bottomMargin = DisplayUtils.dp2Px(10);
		params.topMargin = DisplayUtils.dp2Px(10);
		view.setLayoutParams(params);
		return view;
	}

	private CustomRadioButton getRadioButton(int id) {
		CustomRadioButton rb = new CustomRadioButton(getContext());
		rb.setId(id);
		rb.setGravity(Gravity.CENTER);
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
				RadioGroup.LayoutParams.MATCH_PARENT);
		// Equal weights split the width between the two buttons once the fixed 1 dp divider is
		// placed.
		params.weight = 1.0f;
		rb.setPadding(0, 0, 0, 0);
		rb.setLayoutParams(params);
		// A transparent button drawable hides the radio mark, so each tab shows only its text.
		rb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
		rb.setTextColor(getContext().getResources().getColorStateList(
				RP.drawable(getContext(), "hucn_selector_text_414141_ff6100")));
		return rb;
	}
	
	/*
	 * 给列表1添加顶部透明的header作为间距
	 */
	public void setMarginTabList1() {
		// Sets the flag that makes the tab-change check discount the header row added below.
		isSetMarginTabList1 = true;
		View header = new View(getContext());
		header.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtils.dp2Px(10)));
		header.setBackgroundColor(Color.TRANSPARENT);
		lv1.addHeaderView(header);
	}
	
	/*
	 * 给列表2添加顶部透明的header作为间距
	 */
	public void setMarginTabList2() {
		isSetMarginTabList2 = true;
		View header = new View(getContext());
		header.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtils.dp2Px(10)));
		header.setBackgroundColor(Color.TRANSPARENT);
		lv2.addHeaderView(header);
	}
	
	public void setMarginTabList(){
		setMarginTabList1();
		setMarginTabList2();
	}

	private void show(int whichView) {
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// Every view is hidden first, so at most one panel is visible after the switch.
		llNodata.setVisibility(View.GONE);
		lv1.setVisibility(View.GONE);
		lv2.setVisibility(View.GONE);
		switch (whichView) {
		case SHOW_LOADING:
			loadingDialog.show();
			break;
		case SHOW_TAB1:
			lv1.setVisibility(View.VISIBLE);
			break;
		case SHOW_TAB2:
			lv2.setVisibility(View.VISIBLE);
			break;

		case SHOW_NODATA:
			llNodata.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void initTab(String startTab1, String endTab1, String startTab2,
			String endTab2) {
		// Each tab's hint is built from a start and an end string.
		rbTab1.setHintText(startTab1, endTab1);
		rbTab2.setHintText(startTab2, endTab2);
	}

	public void setTabData(String tab1, String tab2) {
		rbTab1.setButtonText(tab1);
		rbTab2.setButtonText(tab2);
	}

	public void setTabData1(String tab1) {
		rbTab1.setButtonText(tab1);
	}

	public void setTabData2(String tab2) {
		rbTab2.setButtonText(tab2);
	}

	public void init(String titleTab1, String titleTab2) {
		init(titleTab1, titleTab2, null, null);
	}

	public void init(String titleTab1, String titleTab2, String nodataHintTab1,
			String nodataHintTab2) {
		init(titleTab1, titleTab2, nodataHintTab1, nodataHintTab2, null, null);
	}

	public void init(String titleTab1, String titleTab2, String nodataHintTab1,
			String nodataHintTab2, Drawable nodataImage1, Drawable nodataImage2) {
		// Sets hint texts only, with empty end strings, then stores and applies the no-data hints
		// and images.
		setTabHint(titleTab1, titleTab2);
		initNodata(nodataHintTab1, nodataHintTab2, nodataImage1, nodataImage2);
	}

	private void setHintTab2(String titleTab2) {
		rbTab2.setHintText(titleTab2, "");
	}

	private void setHintTab1(String titleTab1) {
		rbTab1.setHintText(titleTab1, "");
	}

	public void setTabHint(String hintTab1, String hintTab2) {
		setHintTab1(hintTab1);
		setHintTab2(hintTab2);
	}

	public void initNodata(String nodataHintTab1, String nodataHintTab2) {
		initNodata(nodataHintTab1, nodataHintTab2, null, null);
	}

	public void initNodata(String nodataHintTab1, String nodataHintTab2,
			Drawable nodataImage1, Drawable nodataImage2) {
		this.nodataHintTab1 = nodataHintTab1;
		this.nodataHintTab2 = nodataHintTab2;
		this.nodataImage1 = nodataImage1;
		this.nodataImage2 = nodataImage2;
		// Stored values are used on later tab changes; tab 1's values are applied at once, since
		// tab 1 is the default.
		setNodataHint(nodataHintTab1, nodataImage1);
	}

	private void setNodataHint(String nodataHintTab, Drawable nodataImage) {
		if (nodataImage == null) {
			// INVISIBLE rather than GONE keeps the image's space, so the hint text stays in the
			// same place.
			ivNodata.setVisibility(View.INVISIBLE);
		} else {
			ivNodata.setVisibility(View.VISIBLE);
			ivNodata.setImageDrawable(nodataImage);
		}
		// A null or empty hint leaves the previous text shown, e.g. the other tab's hint.
		if (!TextUtils.isEmpty(nodataHintTab)) {
			tvNodata.setText(nodataHintTab);
		}
	}

	public void loadingView() {
		show(SHOW_LOADING);
	}

	public void hasDataView() {
		// Shows the remembered tab's list without checking whether it has rows.
		show(currentTab);
	}

	public void nodataView() {
		show(SHOW_NODATA);
	}

	public void setAdapter(ListAdapter tabAdapter1, ListAdapter tabAdapter2) {
		// A null adapter leaves that list's current adapter in place; the same applies to click
		// listeners below.
		if (tabAdapter1 != null) {
			lv1.setAdapter(tabAdapter1);
		}
		if (tabAdapter2 != null) {
			lv2.setAdapter(tabAdapter2);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener tabListener1,
			AdapterView.OnItemClickListener tabListener2) {
		if (tabListener1 != null) {
			lv1.setOnItemClickListener(tabListener1);
		}
		if (tabListener2 != null) {
			lv2.setOnItemClickListener(tabListener2);
		}
	}
}
