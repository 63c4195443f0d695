/*
 * Builds the Alipay recharge page on BaseRecharge. One button asks the server for an ALIPAY_APP
 * order and passes the PayResult message to pay. The other builds a WAPPAY form and opens it
 * through go2PayByWeb. Both act only when checkMoney passes and isPayByCoupon returns false for
 * the total. initBtn then hides one button according to the bundle's type.
 */
package cn.selrilor.common.ui.recharge;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import cn.selrilor.common.model.PayResult;
import cn.selrilor.common.model.RechargeForm;
import cn.selrilor.common.model.domain.SDK_PayApi;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.ui.base.BaseRecharge;
import cn.selrilor.common.utils.L;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ToastUtil;

/** 支付宝充值：客户端支付（ALIPAY_APP）和网页支付（WAPPAY），bundle 的 type 决定显示哪个按钮。 */
public class RechargeAlipay extends BaseRecharge {
	public final static String TAG = RechargeAlipay.class.getName();

	@Override
	protected View initView() {
		setTitle();
		initLayout();
		initViewAndValue();
		initPayForClientBtn(getString(RP.string(context, "hucn_recharge_by_client")), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String money = getTotalPay();
				// isPayByCoupon is reached only after checkMoney passes.
				if (checkMoney() && !isPayByCoupon(money)) {
					rechargeByClient();
				}
			}
		});
		initPayForWebBtn(getString(RP.string(context, "hucn_recharge_by_web")), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String money = getTotalPay();
				if (checkMoney() && !isPayByCoupon(money)) {
					RechargeForm form = initRechargeForm(money, SDK_PayApi.WAPPAY, null, null, null);
					go2PayByWeb(form, TAG);
				}
			}
		});
		initBtn();
		initCouponsView();
		return containerView;
	}

	/**
	 * type 0 两种都显示，1 仅客户端，2 仅WAP
	 */
	private void initBtn() {
		int type = mBundle.getInt("type");
		// Any other type, including a missing key that reads as 0, leaves both buttons visible.
		if (type == 1) {
			((Button) containerView.findViewById(RP.id(context, "hucn_recharg_by_wap_btn"))).setVisibility(View.GONE);
		} else if (type == 2) {
			((Button) containerView.findViewById(RP.id(context, "hucn_recharg_by_client_btn"))).setVisibility(View.GONE);
		}
	}

	private void rechargeByClient() {
		String money = getTotalPay();
		initRechargeForm(money, SDK_PayApi.ALIPAY_APP, null, null, new AjaxCallBack() {
			@Override
			public <T> void updateView(T t) {
				super.updateView(t);
				// Replies of any other type go only through the base updateView and start no
				// payment.
				if (t instanceof PayResult) {
					pay(((PayResult) t).getMessage());
				}
			}
		});
	}

	/**
	 * The order reply is meant for the Alipay payment SDK, which this build does not include, so
	 * the order cannot be paid in the app.
	 */
	private void pay(String payInfo) {
		L.i("====================payInfo=" + payInfo);
		ToastUtil.showMessage(context, getString(RP.string(context, "hucn_pay_fail")));
	}

	@Override
	protected void activityResult(int requestCode, int resultCode, Intent data) {
		super.activityResult(requestCode, resultCode, data);
		// The base handling runs first, then onResult gets the same request code, result code and
		// data.
		onResult(requestCode, resultCode, data);
	}
}
