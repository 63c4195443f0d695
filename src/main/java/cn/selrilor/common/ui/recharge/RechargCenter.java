/*
 * Builds the recharge screen. It shows the account, the amount, the virtual-currency count that
 * amount converts to, and a grid of the payment methods the server's pay-API list allows. Payment
 * info is fetched over the network and then cached with DataCacheSharepreference, unless a copy
 * already held in the field matches the bundle's serverId. Once the info is present, initGridView
 * and then initRechargeView fill the screen. Each grid entry's listener writes its own keys into
 * the shared mBundle and opens its page for a result, most of them through goRecharge. Keys
 * written by one click stay in mBundle for later clicks.
 */
package cn.selrilor.common.ui.recharge;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selrilor.common.controller.PageManager;
import cn.selrilor.common.logic.DataCacheSharepreference;
import cn.selrilor.common.model.PaySetting;
import cn.selrilor.common.model.RechargModel;
import cn.selrilor.common.model.RechargeInfo;
import cn.selrilor.common.model.domain.SDK_PayApi;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.ui.base.BaseRecharge;
import cn.selrilor.common.utils.DisplayUtils;
import cn.selrilor.common.utils.HucnValidate;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ToastUtil;
import cn.selrilor.common.view.adapter.RechargeAdapter;
import cn.selrilor.sdk.DataCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值中心
 * 
 */
public class RechargCenter extends BaseRecharge {

	/**
	 * Passed on as the "fragment" extra so that child pages know they were opened from this
	 * screen.
	 */
	public final static String TAG = RechargCenter.class.getName();

	/**
	 * Loaded payment info. It is set by a network response or, through getInfo, read lazily from
	 * the preference cache.
	 */
	private RechargeInfo recharInfo;
	private TextView accountView;
	private TextView amountView;
	private TextView unitView;
	private TextView countView;
	private TextView countTipView;
	private TextView gameInfoView;
	private LinearLayout layout1, layout2;

	/**
	 * Stops a second info request from starting while one is out. Only a failure resets it, so
	 * after a success later calls to initRechargeInfo do nothing.
	 */
	private boolean isQuery = false;

	/**
	 * Falls back to the cached copy only while the field is null; once the field is set, the cache
	 * is not read again.
	 */
	private RechargeInfo getInfo() {
		if (recharInfo == null) {
			recharInfo = DataCacheSharepreference.getInfo(context);
		}
		return recharInfo;
	}

	@Override
	protected View initView() {

		setTitle(getString(RP.string(context, "hucn_recharg_center")));
		setLeftButton(RP.drawable(context, "hucn_btn_back"), goBack);

		// Portrait and landscape use different layout files. Both must contain every view id
		// looked up below.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			containerView = inflater.inflate(
					RP.layout(context, "hucn_recharge_center_layout"), null);

		} else {
			containerView = inflater.inflate(
					RP.layout(context, "hucn_recharge_center_layout_land"),
					null);
		}

		accountView = (TextView) containerView.findViewById(RP.id(context,
				"hucn_recharge_account_tv"));
		accountView
				.setText(mBundle.getString("username") == null ? "" : mBundle
						.getString("username"));

		amountView = (TextView) containerView.findViewById(RP.id(context,
				"hucn_recharge_price_tv"));
		amountView
				.setText(mBundle.getString("amount") == null ? "" : mBundle
						.getString("amount"));

		unitView = (TextView) containerView.findViewById(RP.id(context,
				"hucn_recharge_good_union_tv"));
		countView = (TextView) containerView.findViewById(RP.id(context,
				"hucn_recharge_good_union_num_tv"));

		countTipView = (TextView) containerView.findViewById(RP.id(context,
				"hucn_recharge_good_tv"));

		gameInfoView = (TextView) containerView.findViewById(RP.id(context,
				"hucn_recharge_game_info_tv"));

		layout1 = (LinearLayout) containerView.findViewById(RP.id(context,
				"hucn_recharge_good_lay"));
		layout2 = (LinearLayout) containerView.findViewById(RP.id(context,
				"hucn_recharge_money_lay"));

		// Fills in a missing amount from the cache before initRechargeView reads it. An explicit
		// "0" is not empty, so it is kept.
		if (TextUtils.isEmpty(mBundle.getString("amount"))) {
			mBundle.putString("amount", "" + DataCacheSharepreference
					.getAmount(context));
		}

		// This checks the field directly rather than getInfo(), so a copy held only in the
		// preference cache never skips the network fetch. The held copy is reused only when its
		// server matches the bundle's.
		if (recharInfo != null && inSameServer()) {
			initGridView();
			initRechargeView();
		} else {
			initRechargeInfo();
		}
		return containerView;
	}

	/**
	 * 是否是同一区服
	 * 
	 * @return
	 */
	private boolean inSameServer() {
		if (mBundle != null && recharInfo != null) {
			// getInt returns 0 when the key is absent, so a missing serverId matches only info
			// whose server id is 0.
			int serverId = mBundle.getInt("serverId");
			if (recharInfo.getServerId() == serverId)
				return true;
		}
		return false;
	}

	/**
	 * 支付信息
	 */
	private void initRechargeInfo() {
		if (!isQuery) {
			isQuery = true;

			DataCenter.getInstance(context).getRechargeInfo(context,
					mBundle.getInt("gameId"), new AjaxCallBack() {

						@SuppressWarnings("unchecked")
						@Override
						public <T> void updateView(T t) {
							super.updateView(t);

							// The response can arrive after the view is gone. The null check skips
							// the UI work, and in that case the info is not saved either.
							if (containerView != null) {
								if (t instanceof RechargeInfo) {
									recharInfo = (RechargeInfo) t;

									// Caches the info before the views are built from it.
									DataCacheSharepreference.savePay(context,
											recharInfo);

									initGridView();
									initRechargeView();
								} else {
									ToastUtil.showMessage(context, "获取充值参数错误");
								}
							}
						}

						@Override
						public void onFailure(String strMsg) {
							super.onFailure(strMsg);
							// Clearing the flag lets the next initView call retry the request.
							isQuery = false;
						}
					});
		}
	}

	/**
	 * 设置是否可以充值
	 */
	private void disableChargeView() {
		int visibility = View.VISIBLE;
		// "hideunit" hides the whole row that holds the count, not just the number.
		if (mBundle != null && mBundle.getBoolean("hideunit")) {
			visibility = View.GONE;
		}
		if (countView != null && countView.getParent() != null) {
			((ViewGroup) countView.getParent()).setVisibility(visibility);
		}
	}

	private void initRechargeView() {
		if (containerView != null) {

			if (getInfo() != null) {
				PaySetting setting = getInfo().getSetting();
				if (setting != null) {
					if (!HucnValidate.isEmpty(setting.getUnit())) {
						unitView.setText(setting.getUnit());
					}

					// "100" is used only when mBundle is null. Otherwise the bundle's value is
					// used, even when it is empty.
					String amount = "100";
					if (mBundle != null)
						amount = mBundle.getString("amount");

					if (!HucnValidate.isEmpty(amount)) {
						// The amount must parse as a number. The product is truncated by the int
						// cast: "9.99" at rate 10 gives 99.9, shown as 99, and "50" at rate 10
						// gives 500.
						int total = (int) (Double.valueOf(amount) * setting
								.getRate());
						countView.setText(total + "");
						countTipView.setText("兑换：");
					}
				}

				disableChargeView();

				// The game name comes first, then a space and the server name, each only if
				// present. For example, a game "G" with server "S1" shows "区服：G S1", and a game
				// with no names shows just "区服：".
				String serviceTip = "";
				if (!HucnValidate.isEmpty(getInfo().getGameName())) {
					serviceTip += getInfo().getGameName();
				}
				if (!HucnValidate.isEmpty(getInfo().getServerName())) {
					serviceTip += " " + getInfo().getServerName();
				}
				gameInfoView.setText("区服：" + serviceTip);
			}

			// When there is no amount to pay ("" or "0"), the goods row is moved under the account
			// row with 5 dp margins. Otherwise the money row is made visible.
			if ((mBundle != null && HucnValidate.isEmpty(mBundle
					.getString("amount")))
					|| "0".equals(mBundle.getString("amount"))) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout1
						.getLayoutParams();
				params.addRule(RelativeLayout.BELOW,
						RP.id(context, "hucn_recharge_account_lay"));
				params.addRule(RelativeLayout.ALIGN_LEFT,
						RP.id(context, "hucn_recharge_account_lay"));
				params.leftMargin = DisplayUtils.dp2Px(5);
				params.topMargin = DisplayUtils.dp2Px(5);
				layout1.setLayoutParams(params);
			} else {
				layout2.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 充值方式列表
	 */
	private void initGridView() {
		GridView gridView = (GridView) containerView.findViewById(RP.id(
				context, "hucn_recharge_gv"));
		// The grid shows the entries in the order initRechargModels adds them.
		RechargeAdapter adapter = new RechargeAdapter(context,
				initRechargModels());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter is read back from the parent, and the tapped model's own listener
				// decides where to go.
				RechargeAdapter adapter = (RechargeAdapter) parent.getAdapter();
				RechargModel model = adapter.getItem(position);
				model.getListener().OnClick();
			}
		});
	}

	/**
	 * 生成支持的充值方式列表
	 * 
	 * @return
	 */
	private List<RechargModel> initRechargModels() {
		List<RechargModel> list = new ArrayList<RechargModel>();

		// Card recharge is left out when payType is 1, even if the server allows it.
		if (mBundle.getInt("payType") != 1
				&& isInclude(SDK_PayApi.YEEPAY)) {
			list.add(getCardRecharg());
		}
		if (isInclude(SDK_PayApi.ALIPAY_APP) || isInclude(SDK_PayApi.WAPPAY)) {

			// 0双重使用， 1，仅支付宝， 2仅WAP
			int type = 1;
			if (isInclude(SDK_PayApi.ALIPAY_APP)
					&& isInclude(SDK_PayApi.WAPPAY)) {
				type = 0;
			} else if (!isInclude(SDK_PayApi.ALIPAY_APP)
					&& isInclude(SDK_PayApi.WAPPAY)) {
				type = 2;
			}
			list.add(getAlipayRecharg(type));
		}
		if (isInclude(SDK_PayApi.TENPAY_WAP)) {
			list.add(getTenpayRecharg());
		}
		if (isInclude(SDK_PayApi.PAYPAL)) {
			list.add(getPayPalRecharg());
		}
		// One pay-API id gives two grid entries, bank card and credit card. Both open
		// RechargeUPPay and differ only in name and icon.
		if (isInclude(SDK_PayApi.CHINAPAY_APP)) {
			list.add(getUPPayRecharg(getString(RP.string(context,
					"hucn_bank_card")), RP.drawable(context,
					"hucn_recharg_bank_card_img")));
			list.add(getUPPayRecharg(getString(RP.string(context,
					"hucn_credit_card")), RP.drawable(context,
					"hucn_recharg_credit_card_img")));
		}

		if (isInclude(SDK_PayApi.MY_CARD1)) {
			list.add(getMyCard1Recharg(getString(RP.string(context,
					"hucn_my_card1")), RP.drawable(context,
					"hucn_recharg_mycard_img")));
		}

		if (isInclude(SDK_PayApi.MY_CARD)) {
			list.add(getMyCard2Recharg(getString(RP.string(context,
					"hucn_my_card2")), RP.drawable(context,
					"hucn_recharg_mycard_img")));
		}

		if(isInclude(SDK_PayApi.WEIXIN_PAY)){
			list.add(getWeixinRecharg());
		}
		
		return list;
	}

	/**
	 * Scans the pay-API list for an entry whose id equals the given one. Entries with a null id
	 * are skipped, and a missing info or list gives false.
	 */
	private boolean isInclude(long id) {
		if (getInfo() != null && getInfo().getPayApiList() != null) {
			List<SDK_PayApi> list = getInfo().getPayApiList();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getId() != null
						&& list.get(i).getId() == id)
					return true;
			}
		}
		return false;
	}

	/**
	 * 易宝支付
	 * 
	 * @return
	 */
	private RechargModel getCardRecharg() {
		RechargModel item = new RechargModel();
		final String payname = getString(RP.string(context,
				"hucn_rechargeable_card"));
		item.setName(payname);
		item.setResId(RP.drawable(context, "hucn_recharg_paycard_img"));
		// This opens RechargeCard directly, not through goRecharge. Here "unit" and "rate" are put
		// as strings, and the limits are in RMB.
		item.setListener(new RechargModel.OnClickListener() {

			@Override
			public void OnClick() {

				mBundle.putString("fragment", RechargCenter.TAG);
				mBundle.putString("payunit", getVirtualCurrencyUnit());
				mBundle.putBoolean("portrait", false);

				mBundle.putString(
						"payname",
						context.getString(RP.string(context,
								"hucn_recharge_card")));

				if (getInfo() != null && getInfo().getSetting() != null) {
					mBundle.putString("unit", getInfo().getSetting().getUnit()
							+ "");
					mBundle.putString("rate", getInfo().getSetting().getRate()
							+ "");
				}
				if (getInfo() != null) {
					// These two limits are put only when info exists. Otherwise, values left by an
					// earlier click stay in the bundle.
					mBundle.putDouble("rechargeMax", getInfo().getMaxRmb());
					mBundle.putDouble("rechargeMin", getInfo().getMinRmb());
				}
				PageManager.go2ActivityForResult(context, mBundle,
						RechargeCard.TAG);
			}
		});
		return item;
	}
	
	/**
	 * 微信支付
	 * 
	 * @return
	 */
	private RechargModel getWeixinRecharg() {
		RechargModel item = new RechargModel();
		final String payname = getString(RP.string(context, "hucn_weixin"));
		item.setName(payname);
		item.setResId(RP.drawable(context,"hucn_wx_pay"));

		item.setListener(new RechargModel.OnClickListener() {

			@Override
			public void OnClick() {
				
				// Weixin goes through goRecharge with unitIsRMB true, so the RMB limits replace
				// any limits left by an earlier PayPal or MyCard click.
				mBundle.putString("payname", payname);
				mBundle.putBoolean("SOFT_INPUT_ADJUST_PAN", true);
				mBundle.putBoolean("portrait", true);
				// The Alipay entry's "type" would hide one of this page's buttons.
				mBundle.remove("type");

				goRecharge(RechargeWeixin.TAG, mBundle, true);
			}
		});
		return item;
	}
	
	/*
	 * default false 
	 * @see cn.selrilor.common.ui.base.BaseRecharge#isChangeScreen()
	 */
	@Override
	protected boolean isChangeScreen(){
		return false;
	}

	/**
	 * 所需数据
	 * 
	 * @param fragmentTag
	 */
	private void goRecharge(String fragmentTag, Bundle bundle,
			boolean unitIsRMB) {

		// Every caller passes mBundle. A null gets a fresh bundle, so nothing would be written
		// back to mBundle.
		if (bundle == null)
			bundle = new Bundle();

		// When unitIsRMB is false, the caller is expected to have put its own rechargeMax and
		// rechargeMin already.
		if (unitIsRMB && getInfo() != null) {

			bundle.putDouble("rechargeMax", getInfo().getMaxRmb());
			bundle.putDouble("rechargeMin", getInfo().getMinRmb());
		}

		bundle.putString("fragment", RechargCenter.TAG);

		// -1 marks "no double rate yet", which is then set to 1. A rate stored earlier as a double
		// is kept. For example, after a PayPal click "rate" still holds the dollar rate when
		// Alipay is picked next.
		if (bundle.getDouble("rate", -1) == -1) {
			bundle.putDouble("rate", 1);
		}

		// Promotions are shown only when allowPromo equals 1; any other value, or missing info,
		// hides them.
		if (getInfo() != null && getInfo().getAllowPromo() == 1) {
			bundle.putBoolean("hidepromo", false);
		} else {
			bundle.putBoolean("hidepromo", true);
		}

		bundle.putInt("virtualCurrencyRate", getVirtualCurrencyRate());
		bundle.putString("virtualCurrencyUnit", getVirtualCurrencyUnit());

		PageManager.go2ActivityForResult(context, bundle, fragmentTag);
	}

	/*
	 * 游戏充值虚拟币单位
	 */
	private String getVirtualCurrencyUnit() {
		// Falls back to the "金币" unit when there is no setting. A setting whose unit is null is
		// still returned as null.
		String unit = "金币";
		if (getInfo() != null && getInfo().getSetting() != null) {
			unit = getInfo().getSetting().getUnit();
		}
		return unit;
	}

	/**
	 * 支付宝充值
	 * 
	 * @param type
	 *            0双重使用， 1，仅支付宝， 2仅WAP
	 * @return
	 */
	private RechargModel getAlipayRecharg(final int type) {
		RechargModel item = new RechargModel();
		final String payname = getString(RP.string(context, "hucn_alipay"));
		item.setName(payname);
		item.setResId(RP
				.drawable(context, "hucn_recharg_alipay_img"));

		item.setListener(new RechargModel.OnClickListener() {

			@Override
			public void OnClick() {
				// Alipay is the only entry that puts "type". It stays in mBundle for later clicks
				// until the Weixin entry removes it.
				mBundle.putBoolean("SOFT_INPUT_ADJUST_PAN", true);
				mBundle.putInt("type", type);
				mBundle.putString("payname", payname);
				mBundle.putBoolean("portrait", true);

				goRecharge(RechargeAlipay.TAG, mBundle, true);
			}
		});
		return item;
	}

	/**
	 * 财付通
	 * 
	 * @return
	 */
	private RechargModel getTenpayRecharg() {
		RechargModel item = new RechargModel();
		final String payname = getString(RP.string(context, "hucn_tenpay"));
		item.setName(payname);
		item.setResId(RP
				.drawable(context, "hucn_recharg_tenpay_img"));

		item.setListener(new RechargModel.OnClickListener() {

			@Override
			public void OnClick() {
				mBundle.putString("payname", payname);

				mBundle.putBoolean("SOFT_INPUT_ADJUST_PAN", true);
				mBundle.putBoolean("portrait", false);

				goRecharge(RechargeTenpay.TAG, mBundle, true);
			}
		});
		return item;
	}

	/**
	 * paypal支付
	 * 
	 * @return
	 */
	private RechargModel getPayPalRecharg() {
		RechargModel item = new RechargModel();
		final String payname = getString(RP.string(context, "hucn_paypal"));
		item.setName(payname);
		item.setResId(RP
				.drawable(context, "hucn_recharg_paypal_img"));

		item.setListener(new RechargModel.OnClickListener() {

			@Override
			public void OnClick() {
				mBundle.putString("payname", payname);
				// Dollar rate and limits replace the RMB ones. Because unitIsRMB is false below,
				// goRecharge does not overwrite them.
				mBundle.putDouble("rate", getInfo().getRateDollor());

				mBundle.putBoolean("SOFT_INPUT_ADJUST_PAN", true);
				mBundle.putBoolean("portrait", false);
				mBundle.putDouble("rechargeMax", getInfo().getMaxDollor());
				mBundle.putDouble("rechargeMin", getInfo().getMinDollor());
				goRecharge(RechargePaypal.TAG, mBundle, false);
			}
		});
		return item;
	}

	/**
	 * 银联支付
	 * 
	 * @param name
	 * 
	 * @param icon
	 * @return
	 */
	private RechargModel getUPPayRecharg(final String name, int icon) {
		RechargModel item = new RechargModel();
		item.setName(name);
		item.setResId(icon);
		item.setListener(new RechargModel.OnClickListener() {

			@Override
			public void OnClick() {

				mBundle.putString("payname", name);

				mBundle.putBoolean("SOFT_INPUT_ADJUST_PAN", true);
				mBundle.putBoolean("portrait", false);

				goRecharge(RechargeUPPay.TAG, mBundle, true);
			}
		});
		return item;
	}

	/**
	 * mycard 实体
	 * 
	 * @param name
	 * 
	 * @param icon
	 * @return
	 */
	private RechargModel getMyCard1Recharg(final String name, int icon) {
		RechargModel item = new RechargModel();
		item.setName(name);
		item.setResId(icon);

		item.setListener(new RechargModel.OnClickListener() {

			@Override
			public void OnClick() {

				// The TWD limits, fee and rate are put only when info is loaded. Like card
				// recharge, this entry skips goRecharge and opens RechargeMyCard1 itself.
				if (getInfo() != null) {
					mBundle.putBoolean("portrait", false);
					mBundle.putDouble("rechargeMax", getInfo().getMaxTwd());
					mBundle.putDouble("rechargeMin", getInfo().getMinTwd());
					mBundle.putDouble("feeTwd", getInfo().getFeeTwd());
					mBundle.putDouble("rateTwd", getInfo().getRateTwd());
					mBundle.putString("payunit", getVirtualCurrencyUnit());

					// This puts "rate" as a string. A later goRecharge call reads "rate" with
					// getDouble, which returns its default for a non-double value, so that value
					// becomes 1.
					if (getInfo().getSetting() != null) {
						mBundle.putString("unit", getInfo().getSetting()
								.getUnit()
								+ "");
						mBundle.putString("rate", getInfo().getSetting()
								.getRate()
								+ "");
					}
				}

				mBundle.putString("payname", name);
				mBundle.putString("fragment", RechargCenter.TAG);
				mBundle.putBoolean("SOFT_INPUT_ADJUST_PAN", false);
				PageManager.go2ActivityForResult(context, mBundle,
						RechargeMyCard1.TAG);
			}
		});
		return item;
	}

	/**
	 * mycard 点数卡
	 * 
	 * @param name
	 * 
	 * @param icon
	 * @return
	 */
	private RechargModel getMyCard2Recharg(final String name, int icon) {
		RechargModel item = new RechargModel();
		item.setName(name);
		item.setResId(icon);
		item.setListener(new RechargModel.OnClickListener() {

			@Override
			public void OnClick() {
				if (getInfo() != null) {
					mBundle.putBoolean("portrait", false);
					mBundle.putDouble("rechargeMax", getInfo().getMaxTwd());
					mBundle.putDouble("rechargeMin", getInfo().getMinTwd());
					mBundle.putDouble("feeTwd", getInfo().getFeeTwd());
					// The TWD rate is stored under "rate" as a double, so goRecharge keeps it
					// instead of defaulting to 1.
					mBundle.putDouble("rate", getInfo().getRateTwd());
				}
				mBundle.putString("payname", name);

				mBundle.putBoolean("SOFT_INPUT_ADJUST_PAN", true);

				goRecharge(RechargeMyCard.TAG, mBundle, false);
			}
		});
		return item;
	}

	/**
	 * 获取游戏虚拟币兑换比例
	 * 
	 * @return
	 */
	private int getVirtualCurrencyRate() {
		// Returns 1 when there is no info or no setting, so any value computed with this rate
		// stays the same.
		return getInfo() != null && getInfo().getSetting() != null ? getInfo()
				.getSetting().getRate() : 1;
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only this pair of request and result codes, with a non-empty "finish" extra, closes the
		// hosting activity. Any other result leaves this screen open.
		if (requestCode == 987
				&& resultCode == 989 && data != null
				&& !TextUtils.isEmpty(data.getStringExtra("finish"))) {
			context.finish();
		}
	}
}
