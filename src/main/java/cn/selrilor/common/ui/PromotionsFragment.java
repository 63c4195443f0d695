/*
 * Lists promotions in two tabs, ongoing and finished, each backed by its own PromotionsAdapter
 * inside a TwoTabListView that serves as the whole page. One request fills both adapters. Tapping
 * a row in either tab opens PromotionsDetailFragment with the promotion id under "data", the key
 * that fragment reads as a long.
 */
package cn.selrilor.common.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.selrilor.common.controller.PageManager;
import cn.selrilor.common.model.Promotions;
import cn.selrilor.common.model.PromotionsResponse;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.ui.base.HucnFragment;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.view.TwoTabListView;
import cn.selrilor.common.view.adapter.PromotionsAdapter;
import cn.selrilor.sdk.DataCenter;

import java.util.List;

public class PromotionsFragment extends HucnFragment {

	public static final String TAG = PromotionsFragment.class.getName();

	private TwoTabListView tabListView;
	private PromotionsAdapter ingAdapter;
	private PromotionsAdapter finishAdapter;

	@Override
	protected View initView() {
		setTitle(getString(RP.string(context, "hucn_activity")));
		setLeftButton(RP.drawable(context, "hucn_btn_back"), goBack);

		tabListView = new TwoTabListView(context);
		containerView = tabListView;

		ingAdapter = new PromotionsAdapter(context);
		finishAdapter = new PromotionsAdapter(context);

		tabListView.init("进行中", "已结束");
		tabListView.initNodata("当前没有优惠活动，去别处逛逛吧~", "没有历史活动，去别处逛逛吧~");

		tabListView.setAdapter(ingAdapter, finishAdapter);
		// 初始化动画
		tabListView.loadingView();

		// One listener serves both tabs; it takes the item from whichever adapter backs the tapped
		// list.
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Promotions promotions = (Promotions) parent.getAdapter().getItem(position);
				Bundle bundle = new Bundle();
				bundle.putBoolean("portrait", true);
				bundle.putLong("data", promotions.getId());

				PageManager.go2Activity(context, bundle, PromotionsDetailFragment.TAG);
			}
		};
		tabListView.setOnItemClickListener(itemClickListener, itemClickListener);

		getData();

		return containerView;
	}

	private void getData() {
		DataCenter.getInstance(context).getPromotions(context, new AjaxCallBack() {
			@Override
			public void onFailure(String errorMsg) {
				super.onFailure(errorMsg);
				tabListView.nodataView();
			}

			@Override
			public <T> void updateView(T t) {
				PromotionsResponse result = (PromotionsResponse) t;
				if (result != null) {
					setData(ingAdapter, result.getIngList());
					setData(finishAdapter, result.getFinishList());

					// The choice between the data and no-data views depends only on the ongoing
					// list, so the no-data view shows even when the finished tab has items; a null
					// result leaves the loading view in place.
					if (ingAdapter.getCount() > 0) {
						tabListView.hasDataView();
					} else {
						tabListView.nodataView();
					}
				}
			}

		});
	}

	/**
	 * A null or empty list is skipped, so the adapter keeps its previous contents rather than
	 * being cleared.
	 */
	protected void setData(PromotionsAdapter adapter, List<Promotions> list) {
		if (adapter != null && list != null && list.size() > 0) {
			adapter.setData(list);
		}
	}
}
