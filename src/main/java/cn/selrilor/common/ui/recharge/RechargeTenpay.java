/*
 * Shows the base amount form with a web-pay button that sends the total as a TENPAY_WAP form to
 * the web payment screen, but only when checkMoney passes and isPayByCoupon returns false.
 */
package cn.selrilor.common.ui.recharge;

import android.content.Intent;
import android.view.View;

import cn.selrilor.common.model.RechargeForm;
import cn.selrilor.common.model.domain.SDK_PayApi;
import cn.selrilor.common.ui.base.BaseRecharge;
import cn.selrilor.common.utils.RP;

public class RechargeTenpay extends BaseRecharge {
	public final static String TAG = RechargeTenpay.class.getName();

	@Override
	protected View initView() {
		setTitle();
		initLayout();
		initViewAndValue();
		initPayForWebBtn(getString(RP.string(context, "hucn_recharge_by_web")), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String money = getTotalPay();
				boolean b = checkMoney();
				if (b && !isPayByCoupon(money))
				{
					RechargeForm form = initRechargeForm(money, SDK_PayApi.TENPAY_WAP, null, null, null);
					go2PayByWeb(form, TAG);
				}
			}
		});
		initCouponsView();
		return containerView;
	}

	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {
		super.activityResult(requestCode, resultCode, data);
		// Results are handed to the base onResult after the base activityResult.
		onResult(requestCode, resultCode, data);
	}
}
