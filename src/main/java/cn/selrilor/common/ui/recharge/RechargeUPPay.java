/*
 * Lets the user submit an amount and pay it through the UnionPay plugin. The button checks the
 * amount and coupons, then recharge sends a CHINAPAY_APP form. The server's message is passed to
 * UPPayAssistEx to start the plugin's payment activity, and activityResult reports success when
 * the plugin returns "success".
 */
package cn.selrilor.common.ui.recharge;

import android.content.Intent;
import android.view.View;

import cn.selrilor.common.model.PayResult;
import cn.selrilor.common.model.domain.SDK_PayApi;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.ui.base.BaseRecharge;
import cn.selrilor.common.utils.L;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public class RechargeUPPay extends BaseRecharge {
	public final static String TAG = RechargeUPPay.class.getName();
	
	@Override
	protected View initView() {
		setTitle();
		initLayout();
		initPayForClientBtn("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String money = getTotalPay();
				boolean b = checkMoney();
				// The request is sent only when checkMoney passes and isPayByCoupon returns false.
				if (b && !isPayByCoupon(money))
				{
					recharge();
				}
			}
		});
		initViewAndValue();
		initCouponsView();
		return containerView;
	}

	private void recharge() {
		String money = getTotalPay();
		initRechargeForm(money, SDK_PayApi.CHINAPAY_APP, null, null, new AjaxCallBack(){
			@Override
			public <T> void updateView(T t) {
				super.updateView(t);
				if(t instanceof PayResult){
					PayResult pr = (PayResult) t;
					L.i("message=" + pr.getMessage());
					// The server message is handed to the plugin as its payment argument, together
					// with the mode string "00".
					UPPayAssistEx.startPayByJAR(context, PayActivity.class, null, null, pr.getMessage(), "00");
				}
			}
		});
	}

	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {
		super.activityResult(requestCode, resultCode, data);
		// With no result data nothing happens; any "pay_result" other than "success",
		// case-insensitive, is only logged.
		if (data == null) {
			return;
		}
		String payResult = data.getStringExtra("pay_result");
		L.i("pay_result=" + payResult);
		if ("success".equalsIgnoreCase(payResult)) {
			rechargeSuccess();
		}
	}
}
