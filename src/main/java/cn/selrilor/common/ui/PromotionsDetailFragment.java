/*
 * Shows the detail of one promotion whose id arrives in the bundle under "data", with its content
 * in a PhotoView built in code and its title above it. getData requests the detail, and show
 * switches between the content area and a refresh button that calls getData again. A failed
 * request or empty content leaves the refresh button showing.
 */
package cn.selrilor.common.ui;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrilor.common.model.Promotions;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.ui.base.HucnFragment;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.view.PhotoView;
import cn.selrilor.sdk.DataCenter;

public class PromotionsDetailFragment extends HucnFragment {
	public static final String TAG = PromotionsDetailFragment.class.getName();

	/**
	 * Id assigned to the PhotoView created in initView.
	 */
	private int hucn_pv_content = 1;

	private View llContent;
	private PhotoView pvContent;
	private Button btnRefresh;
	private TextView tvTitle;

	private long activityId;

	@Override
	protected View initView() {
		setTitle(getString(RP.string(context, "hucn_activity_detail")));
		// 显示左侧返回按钮
		setLeftButton(RP.drawable(context, "hucn_btn_back"), goBack);

		containerView = inflater.inflate(RP.layout(context, "hucn_promotions_detail"), null);
		tvTitle = (TextView) containerView.findViewById(RP.id(context, "hucn_tv_title"));

		// 内容空的时候 显示的刷新按钮
		btnRefresh = (Button) containerView.findViewById(RP.id(context, "hucn_btn_refresh"));

		// 详情容器
		llContent = containerView.findViewById(RP.id(context, "hucn_ll_content"));
		LinearLayout linearLayout = (LinearLayout) containerView.findViewById(RP.id(context, "hucn_ll_pv"));
		pvContent = new PhotoView(context);
		pvContent.setId(hucn_pv_content);
		linearLayout.addView(pvContent);
		// 获取传入的活动ID
		activityId = mBundle.getLong("data");

		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});

		getData();
		return containerView;
	}

	/**
	 * 切换显示详情内容或刷新按钮
	 * 
	 * @param hasData
	 *            是否需要显示数据
	 */
	private void show(boolean hasData) {
		// Both views are hidden first so that afterwards exactly one of the content area and the
		// refresh button is visible.
		btnRefresh.setVisibility(View.GONE);
		llContent.setVisibility(View.GONE);

		if (hasData) {
			llContent.setVisibility(View.VISIBLE);
		} else {
			btnRefresh.setVisibility(View.VISIBLE);
		}
	}

	private void getData() {
		DataCenter.getInstance(context).getPromotionsDetail(context, new AjaxCallBack() {
			@Override
			public void onFailure(String errorMsg) {
				show(false);
			}

			@Override
			public <T> void updateView(T t) {
				// A null result changes nothing, so whatever view was already showing stays.
				if (t != null) {
					final Promotions promotions = (Promotions) t;
					final String content = promotions.getContent();
					if (promotions == null || TextUtils.isEmpty(content)) {
						show(false);
					} else {
						show(true);
						// Filling the PhotoView and the title is posted to the looper of the
						// thread running this callback, so it runs after show(true) has made the
						// container visible; a missing title is shown as an empty string.
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								pvContent.setContent(content);
								String title = promotions.getTitle();
								if (title == null) {
									title = "";
								}
								tvTitle.setText(title);
							}
						});
					}
				}
			}
		}, activityId);
	}
}
