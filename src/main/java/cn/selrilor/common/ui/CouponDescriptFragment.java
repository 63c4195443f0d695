/*
 * Displays the description texts from the wallet's coupon response in a WebView with scroll bars,
 * zoom controls and focus turned off. initView picks the title, sets up the WebView and calls
 * getData, which asks WalletService for the response. When the cache is filled, the content can
 * load before initView returns. The two description strings are joined and wrapped by
 * HtmlUtils.getHtml, or a no-data message is shown when both are empty.
 */
package cn.selrilor.common.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.selrilor.common.model.CouponResponse;
import cn.selrilor.common.model.Coupons;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.service.WalletService;
import cn.selrilor.common.ui.base.HucnFragment;
import cn.selrilor.common.utils.HtmlUtils;
import cn.selrilor.common.utils.RP;

import java.util.List;

/**
 * 优惠券说明
 */
public class CouponDescriptFragment extends HucnFragment {
	public static final String TAG = CouponDescriptFragment.class.getName();

	public WebView tvContent;// 说明

	@Override
	protected View initView() {
		// The hidepromo flag in the arguments selects a fixed red packet/coupon title instead of
		// the string resource.
		if (mBundle != null && mBundle.getBoolean("hidepromo")) {
			setTitle("红包/优惠券说明");
		} else {
			setTitle(getString(RP.string(context, "hucn_coupons_about")));
		}

		setLeftButton(RP.drawable(context, "hucn_btn_back"), goBack);
		containerView = LayoutInflater.from(context).inflate(
				RP.layout(context, "hucn_coupon_descript_layout"), null);
		tvContent = (WebView) containerView.findViewById(RP.id(context, "hucn_hb_page"));
		tvContent.setHorizontalScrollBarEnabled(false);
		tvContent.setVerticalScrollBarEnabled(false);
		tvContent.getSettings().setBuiltInZoomControls(false);
		tvContent.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		tvContent.setFocusable(false);
		getData();
		return containerView;
	}

	/**
	 * These are overwritten on each load and keep the last descriptions received.
	 */
	public String hbDescire = "";
	public String cpDescire = "";

	public List<Coupons> getData() {
		// 添加钱包数据相关
		WalletService.getService().getInfos(context, true,
				new AjaxCallBack() {
					@Override
					public void onFailure(String msg) {
						super.onFailure(msg);
					}

					@Override
					public <T> void updateView(T value) {
						// 在这里需要把钱包里面的优惠充信息和红包传来了..
						CouponResponse response = (CouponResponse) value;
						// A null response leaves the WebView unchanged.
						if (response != null) {
							hbDescire = response.getHbDescire();
							cpDescire = response.getCpDescire();
							if (TextUtils.isEmpty(hbDescire)
									&& TextUtils.isEmpty(cpDescire)) {
								StringBuilder bf = new StringBuilder();
								bf.append("暂无数据");
								tvContent.loadDataWithBaseURL(null, HtmlUtils
										.getHtml(bf.toString()), "text/html",
										"utf-8", null);
							} else {
								StringBuilder bf = new StringBuilder();
								// The red packet text comes first with no separator, so "A" and
								// "B" load as "AB"; an empty string adds nothing.
								bf.append(hbDescire);
								bf.append(cpDescire);
								tvContent.loadDataWithBaseURL(null, HtmlUtils
										.getHtml(bf.toString()), "text/html",
										"utf-8", null);
							}
						}
						super.updateView(value);
					}
				});
		// This returns null; the content reaches the user only through the WebView.
		return null;
	}

}
