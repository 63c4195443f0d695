/*
 * Shows the user's coupons in two tabs, available and unavailable, both filled from one
 * WalletService response. A previous selection index from "chargeviewSelectId" is restored before
 * the data arrives. A tap on a row toggles the selection, but only when the recharge amount in
 * "chargeviewData" reaches the coupon's unit. OK returns the selected coupon, or null, together
 * with its index through result code 1025 and finishes the activity. The OK button stays hidden
 * until the response shows at least one available coupon.
 */
package cn.selrilor.common.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.selrilor.common.model.CouponResponse;
import cn.selrilor.common.model.Coupons;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.service.WalletService;
import cn.selrilor.common.ui.base.HucnFragment;
import cn.selrilor.common.utils.AppHelper;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ToastUtil;
import cn.selrilor.common.view.TwoTabListView;
import cn.selrilor.common.view.adapter.RechargeCouponsAdapter;

import java.util.List;

/**
 * 优惠券
 */
public class UseCouponFragment extends HucnFragment {
	public static final String TAG = UseCouponFragment.class.getName();
	private TwoTabListView tabListView;
	private RechargeCouponsAdapter availableAdapter;
	private RechargeCouponsAdapter unavailableAdapter;
	/**
	 * Filled from the response's count fields, not from the list sizes.
	 */
	public int availableCount, unavailableCount;
	/**
	 * Stays 0 until initData reads the bundle.
	 */
	private double currentMoney = 0;// 当前充值金额
	private Button btnOk;
	/**
	 * -1 means no coupon is selected.
	 */
	private int selectId = -1;
	private LinearLayout llContent;

	@Override
	protected View initView() {
		setTitle(getString(RP.string(context, "hucn_recharg_center")));
		setLeftButton(RP.drawable(context, "hucn_btn_back"),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AppHelper.hideSoftInput(context);
						if (!context.isFinishing())
							context.onBackPressed();
					}
				});
		containerView = LayoutInflater.from(context).inflate(
				RP.layout(context, "hucn_recharge_coupons_layout"), null);
		llContent = (LinearLayout) containerView.findViewById(RP.id(context,
				"hucn_ll_content"));
		btnOk = (Button) containerView.findViewById(RP.id(context, "hucn_btn_ok"));

		tabListView = new TwoTabListView(context);
		llContent.addView(tabListView);

		// Placeholder tab titles with zero counts, replaced once the response arrives.
		tabListView.init("可用优惠券（0）", "不可用优惠券（0）", "没有可用的优惠券~", "暂无数据");
		btnOk.setVisibility(View.GONE);
		tabListView.setMarginTabList();
		tabListView.loadingView();
		setListener();
		initData();
		return containerView;
	}

	private void setListener() {
		ItemListener itemListener = new ItemListener();
		// Only one item listener is given; the second slot is null.
		tabListView.setOnItemClickListener(itemListener, null);
		tabListView.setTabListener(new TwoTabListView.TabListener() {

			@Override
			public void onTabChange(boolean position, boolean hasData) {
				// When the shown tab has no data, the button's visibility is left unchanged.
				if (hasData) {
					if (position) {
						btnOk.setVisibility(View.VISIBLE);
					} else {
						btnOk.setVisibility(View.GONE);
					}
				}
			}

			// Nothing to load here, because getData fills both adapters from the same response.
			@Override
			public void getDataOfTab2() {

			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An index of -1 sends back a null coupon.
				if (availableAdapter.getSelectId() != -1) {
					forResult(availableAdapter.getItem(availableAdapter.getSelectId()));
				} else {
					forResult(null);
				}
			}
		});
	}

	private void initData() {
		availableAdapter = new RechargeCouponsAdapter(context);
		availableAdapter.setAvailable(true);
		unavailableAdapter = new RechargeCouponsAdapter(context);
		tabListView.setAdapter(availableAdapter, unavailableAdapter);

		// If no amount is passed, 0 is used, so any coupon with a positive unit is refused in
		// ItemListener.
		currentMoney = mBundle.getDouble("chargeviewData", 0d);
		selectId = mBundle.getInt("chargeviewSelectId", -1);
		// The selection is restored before the data loads, so the adapter already knows the index
		// when the rows arrive.
		if (selectId != -1) {
			availableAdapter.setSelectId(selectId);
		}
		getData();
	}

	/**
	 * 获取网络数据
	 */
	private List<Coupons> getData() {
		WalletService.getService().getInfos(context, true, new AjaxCallBack() {
			@Override
			public void onFailure(String msg) {
				// On failure, shows the empty view and hides OK.
				super.onFailure(msg);
				tabListView.nodataView();
				btnOk.setVisibility(View.GONE);
			}

			@Override
			public <T> void updateView(T t) {
				CouponResponse response = (CouponResponse) t;
				if (response != null) {
					availableCount = response.getAvailableCounts();
					unavailableCount = response.getUnavailableCounts();
					tabListView.setTabHint("可用优惠券（" + availableCount + "）", "不可用优惠券（"
							+ unavailableCount + "）");
					availableAdapter.setData(response.getAvailableList());
					unavailableAdapter.setData(response.getUnavailableList());

					// OK appears only when the available list has rows; the unavailable list alone
					// keeps it hidden.
					if (availableAdapter.getCount() > 0) {
						tabListView.hasDataView();
						btnOk.setVisibility(View.VISIBLE);
					} else {
						tabListView.nodataView();
						btnOk.setVisibility(View.GONE);
					}
				} else {
					tabListView.nodataView();
					btnOk.setVisibility(View.GONE);
				}
				super.updateView(t);
			}
		});
		return null;
	}

	private void forResult(Coupons coupon) {
		Intent data = new Intent();
		if (mBundle != null && mBundle.getString("fragment") != null) {
			String tag = mBundle.getString("fragment");
			data.putExtra("fragment", tag);
		}
		// Sent even with a null coupon, in which case it is -1.
		data.putExtra("chargeviewSelectId", availableAdapter.getSelectId());
		data.putExtra("chargeviewData", coupon);
		context.setResult(1025, data);
		context.finish();
	}

	class ItemListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Coupons info = (Coupons) (parent.getAdapter()).getItem(position);
			// A null item, or an amount below the unit (for example 30 against 50), shows the
			// toast and changes nothing. An equal amount is accepted.
			if (info != null && currentMoney >= info.getUnit()) {
				// The stored index is one less than the list position. For example, tapping
				// position 3 stores 2, and OK then returns availableAdapter.getItem(2). Tapping
				// position 3 again resets it to -1.
				if (availableAdapter.getSelectId() == position - 1) {
					availableAdapter.setSelectId(-1);
				} else {
					availableAdapter.setSelectId(position - 1);
				}
			} else {
				ToastUtil.showMessage(context, "当前充值额度不满足优惠券使用条件");
			}

		}

	}

	@Override
	public boolean onKeyBack() {
		return super.onKeyBack();
	}
}
