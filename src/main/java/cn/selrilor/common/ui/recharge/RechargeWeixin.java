/*
 * Adds a pay-through-client button to the shared recharge screen; it pays over the WEIXIN_PAY
 * channel through a separate market app. On click, the amount is checked. Unless coupons cover it,
 * an order is created through initRechargeForm, and the returned PayResult message goes to the
 * market app when it is installed at version code 12 or later; otherwise the user is asked to
 * install or update it. The app reports back by broadcast, which the receiver forwards to mHandler
 * to act on the outcome.
 */
package cn.selrilor.common.ui.recharge;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.selrilor.common.logic.MarketAppLogic;
import cn.selrilor.common.model.PayResult;
import cn.selrilor.common.model.domain.SDK_PayApi;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.ui.base.BaseRecharge;
import cn.selrilor.common.utils.AppHelper;
import cn.selrilor.common.utils.L;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ToastUtil;

public class RechargeWeixin extends BaseRecharge{
	public static final String TAG = RechargeWeixin.class.getName();
	public static final String RECEIVE_ACTION_PAY_RESULT = "cn.selrilor.market.wxPayRespCode";
	public static final String KEY_PAY_RESULT = "wxPayRespCode";
	public static final int MESSAGE_PAYRESULT = 12;
	private MyBroadcastReceiver mReceiver;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The receiver is registered once the activity exists and is removed in onDestroy; it
		// listens only for RECEIVE_ACTION_PAY_RESULT.
		mReceiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(RECEIVE_ACTION_PAY_RESULT);
        getActivity().registerReceiver(mReceiver, filter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mReceiver!=null){
			getActivity().unregisterReceiver(mReceiver);
		}
	}
	
	@Override
	protected View initView() {
		setTitle();
		initLayout();
		initViewAndValue();
		initPayForClientBtn(getString(RP.string(context, "hucn_recharge_by_client")), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String money = getTotalPay();
				// rechargeByClient runs only when checkMoney passes and isPayByCoupon returns
				// false for the total.
				if(checkMoney()&&!isPayByCoupon(money)){
					rechargeByClient();
				}
			}
		});
		initBtn();
		initCouponsView();
		return containerView;
	}
	private void initBtn() {
		// A type of 1 hides the WAP button and 2 hides the client button; any other value, or no
		// bundle, leaves both.
		if(mBundle!=null){
			int type = mBundle.getInt("type");
			if(type==1){
				Button btn = (Button) containerView.findViewById(RP.id(context, "hucn_recharg_by_wap_btn"));
				if(btn!=null){
					btn.setVisibility(View.GONE);
				}
			}else if(type==2){
				Button btn = (Button) containerView.findViewById(RP.id(context, "hucn_recharg_by_client_btn"));
				if(btn!=null){
					btn.setVisibility(View.GONE);
				}
			}
		}
	}

	private void pay(String payInfo) {
		L.i("====================payInfo="+payInfo);
		if(AppHelper.checkApkInstall(context, "cn.selrilor.market")){
			PackageInfo packageInfo = AppHelper.getPackageInfo(context, "cn.selrilor.market");
			// Market app builds below version code 12 get the update prompt instead of the payment
			// call.
			if(packageInfo.versionCode >= 12){
				MarketAppLogic.openMarketweixinPay(context, payInfo);
			}else{
				MarketAppLogic.prompitInstallMarketApp(context, "立即更新", "需要更新乐非凡客户端才能使用，是否更新？");
			}
		}else{
			MarketAppLogic.prompitInstallMarketApp(context, "立即下载", "此功能需要安装乐非凡应用才能使用");
		}
	
	}

	private void rechargeByClient() {
		String money = getTotalPay();
		// Only a PayResult response starts the payment; its message is the pay info handed to the
		// market app.
		initRechargeForm(money,SDK_PayApi.WEIXIN_PAY,null,null,new AjaxCallBack() {
	        	@Override
	        	public <T> void updateView(T t) {
	        		super.updateView(t);
	        		if(t instanceof PayResult){
	        			PayResult result = (PayResult) t;
	        			pay(result.getMessage());
	        		}
	        	}
	        });
	}

	public class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// All extras are copied so mHandler can read KEY_PAY_RESULT from the message data.
			Message msg = new Message();
			if(intent.getExtras()!=null){
				msg.setData(intent.getExtras());
			}
			msg.what = MESSAGE_PAYRESULT;
			mHandler.sendMessage(msg);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MESSAGE_PAYRESULT:
				if(msg.getData()!=null){
					// Codes 0, -1 and -2 map to success, failure and cancel, and other codes are
					// ignored. Bundle.getInt gives 0 for a missing key, which takes the success
					// branch.
					int payResult = msg.getData().getInt(KEY_PAY_RESULT);
		    		L.i("---weixin pay result="+payResult);
		    		switch(payResult){
		    		case 0:
		    			rechargeSuccess();
		    			break;
		    		case -1:
		    			ToastUtil.showMessage(context, "支付失败");
		    			break;
		    		case -2:
		    			ToastUtil.showMessage(context, "取消支付");
		    			break;
		    		}
				}
				break;
			}
		}
	};
}
