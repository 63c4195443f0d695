/*
 * Runs a recharge screen: it reads the amount typed into moneyText, lets the user apply a coupon
 * ticket, a promo code or the red packet wallet through a ChargeView, and keeps that view's
 * discounts and total in step with every edit. Amount checks go from checkMoney to isMoreThanMin
 * and isLessThanMax. A payment goes from initRechargeForm to either a direct DataCenter.recharge
 * call or a web page opened by go2PayByWeb. initViewAndValue and initCouponsView must run before
 * the refresh path, because updateRechargeView reads chargeView, mCoupons and mCouponCode without
 * null checks. Results return through onActivityResult for coupon picks and onResult for web
 * payments, and both can lead to rechargeSuccess, which refreshes the wallet.
 */
package cn.selrilor.common.ui.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrilor.common.controller.HucnDataCenter;
import cn.selrilor.common.lan.HucnString;
import cn.selrilor.common.model.CouponCode;
import cn.selrilor.common.model.Coupons;
import cn.selrilor.common.model.PayResult;
import cn.selrilor.common.model.RechargeForm;
import cn.selrilor.common.model.domain.SDK_PayApi;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.service.WalletService;
import cn.selrilor.common.ui.recharge.RechargeWeb;
import cn.selrilor.common.utils.AppHelper;
import cn.selrilor.common.utils.HucnValidate;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ReflexHelper;
import cn.selrilor.common.utils.ToastUtil;
import cn.selrilor.common.view.ChargeView;
import cn.selrilor.sdk.DataCenter;
import cn.selrilor.sdk.URLs;
import cn.selrilor.ui.HucnActivity;
import cn.selrilor.ui.HucnDialogActivity;

import java.math.BigDecimal;

/**
 * 抽象充值界面
 *
 */
public abstract class BaseRecharge extends HucnFragment {

	/**
	 * Amount field; getMoney, getTotalPay and checkMoney all read its text directly.
	 */
	protected EditText moneyText;
	/**
	 * Null until initCouponsView finds the coupons container, which is why the text watcher and
	 * the isUse* checks test it first.
	 */
	protected ChargeView chargeView;
	/**
	 * The selected promo code and coupon ticket are never set to null on purpose: "no selection"
	 * is an empty object, so updateRechargeView can read their fields. Picking one of them resets
	 * the other.
	 */
	private CouponCode mCouponCode;
	private Coupons mCoupons;

	/**
	 * A virtualCurrencyUnit string in the bundle takes the place of the default resource label.
	 */
	private String getPauCurrencyUnit() {
		String pauUnit = getString(RP.string(context, "hucn_recharge_good_union"));
		if (mBundle != null && mBundle.getString("virtualCurrencyUnit") != null) {
			pauUnit = mBundle.getString("virtualCurrencyUnit");
		}
		return pauUnit;
	}

	/**
	 * Works out how much the red packet wallet pays: first the coupon discount is taken off the
	 * typed amount, then the wallet covers the rest, up to its balance. Example: wallet 30, amount
	 * 50 and a percent promo code (type 3) of 10: 50 - 5 = 45, which is above 30, so the result is
	 * 30. With wallet 30 and amount 20 and no coupon, it is 20.
	 */
	private double getPayRedpaketDiscount() {
		double payDiscount = 0;
		double redPaketDiscount = WalletService.getService()
				.getWalletCount();
		if (redPaketDiscount > 0) {
			double money = getMoney();
			// A coupon ticket only lowers the amount when its tid is 3. A promo code of type 1
			// takes off a fixed sum, and one of type 3 takes off a percentage of the amount.
			switch (chargeView.getCouponType()) {
			case 1:
				if (mCoupons != null && getMoney() >= chargeView.getCouponTiketUnit()) {
					if (3 == mCoupons.getTid()
							&& mCoupons.getDiscount() > 0) {
						money -= mCoupons.getDiscount();
					}
				}
				break;
			case 2:
				if (mCouponCode != null && getMoney() >= chargeView.getCouponCodeUnit()) {
					switch (mCouponCode.type) {
					case 1:
						if (mCouponCode.discount > 0) {
							money -= mCouponCode.discount;
						}
						break;
					case 3:
						if (mCouponCode.discount > 0) {
							money -= getMoney() * (mCouponCode.discount / 100);
						}
						break;
					}
				}
				break;
			}
			if (money <= redPaketDiscount) {
				redPaketDiscount = money;
			}
			// BigDecimal.valueOf goes through the decimal string, so 12.345 rounds half-up to
			// 12.35 and not to the binary value just below it.
			BigDecimal bigDecimal = BigDecimal.valueOf(redPaketDiscount);        
			redPaketDiscount = bigDecimal.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
			payDiscount = redPaketDiscount;
		}
		
		return payDiscount;
	}
	
	private byte[] getPostData(RechargeForm form){
		// The body is the form's field list followed by the session id as the ss parameter.
		String pamams = ReflexHelper.getFiledsInfo(form).toString() + "&ss=" + DataCenter.getInstance(context).getSessionId();
		return org.apache.http.util.EncodingUtils.getBytes(pamams, "BASE64");  
	}

	private void initChargeViewData() {

		// Switching the red packet toggle shows a toast and then recomputes every figure shown.
		chargeView.setSBCheckChangeListener(new ChargeView.onSBCheckChangeListener() {

			@Override
			public void onCheckChange(boolean isCheck) {
				if (isCheck) {
					ToastUtil.showMessage(context, "您已开启红包支付");
				} else {
					ToastUtil.showMessage(context, "您已关闭红包支付");
				}
				updateRechargeView();
			}
		});

		updateRechargeView();
	}

	/**
	 * True when the amount can be covered without another payment method. This is the wallet alone
	 * (only when red packet payment is switched on), or the wallet plus the selected coupon ticket
	 * or promo code once the amount reaches its minimum unit, as getPayRedpaketDiscount and
	 * initRechargeForm apply them.
	 */
	private boolean isWalletEnough2Pay() {
		double redPaketDiscount = WalletService.getService()
				.getWalletCount();
		double money = getMoney();
		if (chargeView.isOpen()) {
			if (money <= redPaketDiscount) {
				return true;
			}
		}
		// Example: wallet 5, amount 20 and a fixed promo code (type 1) worth 15 with unit 20 gives
		// 5 + 15 >= 20, so it returns true.
		switch (chargeView.getCouponType()) {
		case 1:
			if (mCoupons != null && money >= chargeView.getCouponTiketUnit()) {
				if (3 == mCoupons.getTid()) {
					if ((redPaketDiscount + mCoupons.getDiscount()) >= money) {
						return true;
					}
				}
			}
			break;
		case 2:
			if (mCouponCode != null && money >= chargeView.getCouponCodeUnit()) {
				switch (mCouponCode.type) {
				case 1:
					if (redPaketDiscount > 0
							&& (redPaketDiscount + mCouponCode.discount) >= money) {
						return true;
					}
					break;
				case 3:
					if (redPaketDiscount > 0
							&& (redPaketDiscount + (getMoney() * (mCouponCode.discount / 100))) >= money) {
						return true;
					}
					break;
				}
			}
			break;
		}
		return false;
	}

	/**
	 * Recomputes the wallet discount and the count of usable coupons for the current amount, and
	 * pushes both selections into chargeView.
	 */
	private void updateRechargeView() {
		// 更新ChargeView的红包数据
		chargeView.setRedMoney(
				WalletService.getService().getWalletCount(),
				getPayRedpaketDiscount());
		// 更新ChargeView的优惠券数据
		double money = getMoney();
		int unuseCouponsCount = WalletService.getService().getUnuseCouponsCount(
				money);
		chargeView.setCouponTiketData(mCoupons.getId(), unuseCouponsCount,
				mCoupons.getUnit(), mCoupons.getDiscount(), mCoupons.getTid(),
				getPauCurrencyUnit());
		chargeView.setCouponCodeData(mCouponCode.unit, mCouponCode.discount,
				mCouponCode.type, mCouponCode.code, getPauCurrencyUnit());
		chargeView.setTotalPay(money,
				getCurrencyUnit(), virtualCurrencyRate());

		// The total is set twice: first from the raw amount, then after updateDisplayView from
		// getTotalPay, which reads chargeView's own total back once any coupon module is in use.
		chargeView.updateDisplayView();

		chargeView.setTotalPay(getTotalPay());
	}

	protected void activityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	/**
	 * Rebuilds the views on an orientation change unless an override of isChangeScreen returns
	 * false.
	 */
	protected void changeScreen() {
		super.changeScreen();
		if (isChangeScreen()) {
			updateView();
			initBottom();
		}
	}
	
	protected boolean isChangeScreen() {
		return true;
	}

	/**
	 * 获取货币单位
	 * 
	 * @return
	 */
	protected String getCurrencyUnit() {
		return getString(RP.string(context, "hucn_recharge_amount_ution"));
	}

	/**
	 * Empty or unparsable text counts as 0, so callers never see an exception.
	 */
	protected double getMoney() {
		double money = 0.0;// 充值金额
		try {
			if (!TextUtils.isEmpty(moneyText.getText().toString())) {
				money = Double.parseDouble(moneyText.getText().toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return money;
	}

	/**
	 * Same as getMoney but without the emptiness check. Empty text throws inside the try block and
	 * also gives 0.
	 */
	private double getOrigAmount() {
		double money = 0.0;
		// 充值金额
		try {
			money = Double.parseDouble(moneyText.getText().toString());
		} catch (Exception e) {

			e.printStackTrace();
		}
		return money;
	}

	/**
	 * 获取汇率
	 * 
	 * @return
	 */
	protected double getRate() {
		double rate = 1.0;
		if (mBundle != null && mBundle.getString("rate") != null) {
			rate = Double.parseDouble(mBundle.getString("rate"));
		}

		return rate;
	}

	/**
	 * Defaults to 10 unless the bundle holds virtualCurrencyRate.
	 */
	protected int virtualCurrencyRate() {

		int rate = 10;
		if (mBundle != null && mBundle.containsKey("virtualCurrencyRate")) {
			rate = mBundle.getInt("virtualCurrencyRate");
		}
		return rate;
	}

	/**
	 * 得到实际支付金额
	 * 
	 * @return
	 */
	protected String getTotalPay() {
		// When no coupon module applies, this is the typed amount. Otherwise it is chargeView's
		// discounted total. The result is the double as text, for example "50.0".
		double totalPay = 0.0;
		try {
			if (!TextUtils.isEmpty(moneyText.getText().toString())) {
				totalPay = Double.valueOf(moneyText.getText().toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isUseCouponModules()) {
			totalPay = chargeView.getTotalPay();
		}
		return totalPay + "";
	}

	/**
	 * Opens the web payment screen with the form as POST data, using request code 987, the code
	 * that onResult checks.
	 */
	protected void go2PayByWeb(RechargeForm form, String tag) {
		Intent intent = new Intent(context, HucnDialogActivity.class);
		intent.putExtra("fragment", tag);
		intent.putExtra("module", RechargeWeb.TAG);
		intent.putExtra("data", getPostData(form));
		intent.putExtra("url", URLs.SERVER + "/pay/recharge");
		// The page opens in landscape unless the app config's orientation is 1. A portrait flag in
		// the bundle forces portrait in every case.
		if (DataCenter.getInstance(context).getAppConfig() != null
				&& DataCenter.getInstance(context).getAppConfig().getOrentation() == 1) {
			intent.putExtra("Landscape", false);
		} else {
			intent.putExtra("Landscape", true);
		}
		
		if (mBundle != null && mBundle.getBoolean("portrait")) {
			intent.putExtra("Landscape", false);
		}

		context.startActivityForResult(intent, 987);
		context.overridePendingTransition(
				RP.anim(context, "hucn_push_left_in"),
				RP.anim(context, "hucn_push_left_out"));
	}

	protected void initBottom() {
		initBottomLayout(-1, -1);
	}

	/**
	 * Does nothing if the layout has no coupons container, so chargeView stays null and every
	 * coupon path is switched off. Red packet payment starts switched off.
	 */
	protected void initCouponsView() {

		if (containerView != null
				&& containerView.findViewById(RP.id(context,
						"hucn_layout_recharge_coupons")) != null) {

			LinearLayout layout = (LinearLayout) containerView.findViewById(RP
					.id(context, "hucn_layout_recharge_coupons"));
			chargeView = new ChargeView(context);
			chargeView.setBackgroundResource(RP.color(context,
					"hucn_transparent"));
			
			chargeView.setPortrait(!mBundle.getBoolean("Landscape"));
			
			if (mBundle.getBoolean("hidepromo")) {
				chargeView.hidePromo();
			}
			
			chargeView.openPayByRedpacket(false);

			layout.addView(chargeView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

			// Both selections must exist before initChargeViewData, because it calls
			// updateRechargeView.
			mCoupons = new Coupons();
			mCouponCode = new CouponCode();

			initChargeViewData();
			
			// Wallet data is fetched only when none is cached. The callback refreshes the view
			// only while containerView still exists.
			if (WalletService.getService().getResponse() == null)
				WalletService.getService().getInfos(context, false, new AjaxCallBack(){

					@Override
					public <T> void updateView(T t) {
						if (containerView != null) {
							updateRechargeView();
						}
						super.updateView(t);
					}
					
				});
		}
	}

	protected void initLayout() {
		// The inflated layout follows the device orientation at the moment this runs.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			containerView = inflater.inflate(RP.layout(context,
					"hucn_recharge_detail_layout"), null);
		} else {
			containerView = inflater.inflate(RP.layout(context,
					"hucn_recharge_detail_layout_land"), null);
		}
	}

	/**
	 * Both pay buttons start hidden in the layout and only appear once a handler is installed.
	 */
	protected void initPayForClientBtn(String name, View.OnClickListener listener) {
		Button btn = (Button) containerView.findViewById(RP.id(context,
				"hucn_recharg_by_client_btn"));
		btn.setText(name);
		btn.setOnClickListener(listener);
		btn.setVisibility(View.VISIBLE);
	}

	protected void initPayForWebBtn(String name, View.OnClickListener listener) {
		Button btn = (Button) containerView.findViewById(RP.id(context,
				"hucn_recharg_by_wap_btn"));
		btn.setText(name);
		btn.setOnClickListener(listener);
		btn.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the order from the bundle and the arguments. Card number and card key are set only
	 * when non-empty.
	 */
	protected RechargeForm initRechargeForm(int currency, String money, double origAmount,
			long payApiId, String cardNo, String cardPass, AjaxCallBack callBack) {
		double amount = 100;
		try {
			amount = Double.valueOf(money);
		} catch (Exception e) {
			e.printStackTrace();
		}

		RechargeForm form = new RechargeForm();
		form.setAmount(amount);
		if (!TextUtils.isEmpty(cardNo))
			form.setCardNum(cardNo);
		if (!TextUtils.isEmpty(cardPass))
			form.setCardKey(cardPass);
		
		form.setPrepay(mBundle.getBoolean("prepay"));
		form.setServerId(mBundle.getInt("serverId"));
		form.setGameId(Long.valueOf(mBundle.getInt("gameId")));

		// Coupon fields are sent only when a coupon module applies. An origAmount of -1 means
		// "leave unset". Each coupon is attached only when the typed amount reaches that coupon's
		// unit.
		if (isUseCouponModules()) {
			if (origAmount != -1)
				form.setOrigAmount(origAmount);
			form.setCurrency(currency);
			if (getMoney() >= chargeView.getCouponTiketUnit())
				form.setCouponId(chargeView.getCouponId());
			if (getMoney() >= chargeView.getCouponCodeUnit())
				form.setPromoCode(chargeView.getCouponCode());
			if (isUseRedpack()) {
				form.setRedPacket(chargeView.getRedpackCount());
			} else {
				form.setRedPacket(0);
			}
		}
		if (!HucnValidate.isEmpty(mBundle.getString("extraInfo")))
			form.setExtraInfo(mBundle.getString("extraInfo"));
		// Extra info from the registered IRecharge, when it returns a value, replaces the one
		// taken from the bundle.
		if (HucnDataCenter.getInstance().getIRecharge() != null) {
			String extraInfo = HucnDataCenter.getInstance().getIRecharge().getExtraInfo(amount);
			if (extraInfo != null)
				form.setExtraInfo(extraInfo);
		}
		
		if (!HucnValidate.isEmpty(mBundle.getString("notifyUrl")))
			form.setNotifyUrl(mBundle.getString("notifyUrl"));
		
		form.setAccount(mBundle.getString("username") == null ? "" : mBundle.getString("username"));
		form.setPayApiId(payApiId);
		// With no callback, the form is only built and returned, and nothing is sent.
		if (callBack != null) {
			DataCenter.getInstance(context).recharge(context, form, callBack);
		}
		return form;
	}

	/**
	 * Overload with currency 0.
	 */
	protected RechargeForm initRechargeForm(String money, double origAmount,
			long payApiId, String cardNo, String cardPass, AjaxCallBack callBack) {
		return initRechargeForm(0, money, origAmount, payApiId, cardNo, cardPass,
				callBack);
	}

	protected RechargeForm initRechargeForm(String money, long payApiId,
			String cardNo, String cardPass, AjaxCallBack callBack) {
		// The original amount is sent only when coupons are in play. Otherwise the -1 value tells
		// initRechargeForm to skip it.
		if (isUseCouponModules()) {
			return initRechargeForm(money, getOrigAmount(), payApiId, cardNo,
					cardPass, callBack);
		} else {
			return initRechargeForm(money, -1, payApiId, cardNo, cardPass,
					callBack);
		}
	}

	protected void initViewAndValue() {
		TextView tv = (TextView) containerView.findViewById(RP.id(context,
				"hucn_recharge_pay_tv"));
		String name = mBundle.getString("payname") == null ? ""
				: mBundle.getString("payname");
		// A fixed substring is removed from the pay method name before it is shown.
		tv.setText(name.replace("MyCard", ""));
		containerView.findViewById(
				RP.id(context, "hucn_recharge_pay_change_btn"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppHelper.hideSoftInput(context);
						HucnActivity activity = (HucnActivity) context;
						activity.defaultFinish();
						activity.overridePendingTransition(
								android.R.anim.fade_in, android.R.anim.fade_out);
					}
				});

		moneyText = (EditText) containerView.findViewById(RP.id(context,
				"hucn_recharge_money_ed"));
		// The listener is attached before setText, so the starting amount (default "1.0") already
		// triggers a refresh once chargeView exists.
		moneyText.addTextChangedListener(textWatcher);
		moneyText.setText(mBundle.getString("amount") == null ? "1.0"
				: mBundle.getString("amount"));
		moneyText.setSelection(moneyText.getText().toString().length());
		// A non-zero payType fixes the amount. It makes the field read-only and, in isMoreThanMin
		// and isLessThanMax, skips the limit checks.
		if (mBundle.getInt("payType") != 0) {
			moneyText.setEnabled(false);
			moneyText.setFocusable(false);
		}
	}

	protected TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (chargeView != null) {
				updateRechargeView();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// A lone "0" is erased, so the field cannot hold a zero amount on its own. ".5" can
			// still be typed.
			String text = s.toString();
			if (s.toString().length() == 1 && text.equals("0")) {
				s.clear();
			}
		}
	};

	/**
	 * Passes only for a non-empty amount at or below max. It always passes when payType is
	 * non-zero or the debug flag is set. An unparsable amount never gets here: isMoreThanMin reads
	 * it as 0 and stops it.
	 */
	private boolean isLessThanMax(String amount, double max, String unit) {
		if (mBundle.getInt("payType") == 0) {
			if (!HucnValidate.isEmpty(amount)) {
				if (mBundle.getBoolean("debug")) {
					return true;
				} else {
					double temp = Double.valueOf(amount);
					if (temp <= max) {
						return true;
					} else {
						ToastUtil.showMessage(context, HucnString.Lang("仅支持{0}{1}以下金额", max + "", unit));
					}
				}
			}
		} else {
			return true;
		}
		return false;
	}

	private boolean isMoreThanMin(String amount, double min, String unit) {
		if (mBundle.getInt("payType") == 0) {
			if (!HucnValidate.isEmpty(amount)) {
				if (mBundle.getBoolean("debug")) {
					return true;
				} else {
					// An unparsable amount, such as a lone ".", counts as 0, as getMoney reads it.
					double temp = 0;
					try {
						temp = Double.valueOf(amount);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					if (temp >= min) {
						return true;
					} else {
						ToastUtil.showMessage(context, HucnString.Lang("仅支持{0}{1}以上金额", min + "", unit));
					}
				}
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Reloads the wallet after a payment that used coupons and clears both selections once the
	 * reply arrives. Returns true only when the bundle's once flag closes the screen.
	 */
	protected boolean rechargeSuccess() {
		boolean finish = false;
		if (isUseCouponModules()) {
			WalletService.getService().getInfos(context, false, new AjaxCallBack() {
				@Override
				public <U> void updateView(U t) {
					mCoupons = new Coupons();
					mCouponCode = new CouponCode();
					if (containerView != null) {
						updateRechargeView();
					}
				}
			});
		}
		if (mBundle != null && mBundle.getBoolean("once")) {
			onFinish();
			finish = true;
		}
		return finish;
	}

	protected boolean isPayByCoupon(String moneyStr) {
		return isPayByCoupon(moneyStr, 0);
	}

	/**
	 * A gift card that covers the whole amount is paid with PROMOCODE_PAY. Otherwise, when the red
	 * packet is on and wallet plus coupon cover a positive amount, it is paid with COUPON. It
	 * returns true once it has passed the payment to payByType, even if checkMoney then rejects
	 * it.
	 */
	protected boolean isPayByCoupon(String moneyStr, int currency) {
		double origAmount = 0;
		try {
			origAmount = Double.valueOf(moneyText.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isUsePromoCode2Pay()) {
			payByType(currency, moneyStr, origAmount, SDK_PayApi.PROMOCODE_PAY);
			return true;
		}
		if (isUseCouponModules()) {
			// 判断是否只用优惠券支付
			if (isWalletEnough2Pay() && getMoney() > 0 && isUseRedpack()) {
				payByCoupon(currency, moneyStr, origAmount);
				return true;
			}
		}
		return false;
	}

	/**
	 * True if any one of these holds: a selected ticket whose unit the amount reaches, an active
	 * red packet with a positive count, or a non-empty promo code whose unit the amount reaches.
	 */
	protected boolean isUseCouponModules() {
		if (chargeView != null
				&& ((chargeView.getCouponId() > 0
						&& getMoney() >= (chargeView.getCouponTiketUnit()))
						|| isUseRedpack() 
						|| (!TextUtils.isEmpty(chargeView.getCouponCode())
								&& getMoney() >= chargeView.getCouponCodeUnit()))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断是否 使用礼品卡支付
	 * 
	 * @return
	 */
	protected boolean isUsePromoCode2Pay() {
		// Needs an exact match: for a type 1 code with unit 50 and discount 50, an amount of 50
		// passes and 60 does not.
		if (chargeView != null
				&& chargeView.getCouponCode() != null
				&& getMoney() == chargeView.getCouponCodeUnit()
				&& chargeView.getCouponCodeType() == 1
				&& chargeView.getCouponCodeUnit() == chargeView.getCouponCodeDiscount()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The toggle alone is not enough, because a red packet count of zero means nothing would be
	 * paid.
	 */
	private boolean isUseRedpack() {
		if (chargeView != null && chargeView.isOpen()
				&& chargeView.getRedpackCount() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 校验输入的金额
	 * @param amount 金额
	 * @return 
	 */
	public boolean checkMoney(String amount) {

		// Checks run in this order: empty, then minimum, then maximum. Each failure shows its own
		// toast and stops the checks that follow.
		if (TextUtils.isEmpty(amount)) {
			ToastUtil.showMessage(context,
					getString(RP.string(context, "hucn_recharge_amount_isnull")));
			return false;
		}

		if (!checkMoneyIsMoreThanMin(amount, getCurrencyUnit())) {
			return false;
		}

		if (!checkMoneyIsLessThanMax(amount, getCurrencyUnit())) {
			return false;
		}

		return true;
	}
	
	/**
	 * 校验输入的金额
	 * @return 
	 */
	public boolean checkMoney() {

		String amount = moneyText.getText().toString();

		return checkMoney(amount);
	}

	private boolean checkMoneyIsMoreThanMin(String amount, String unit) {

		// A missing or non-positive rechargeMin falls back to defaultMonayMin. Overriding that
		// method changes the floor for a subclass.
		double min = mBundle.getDouble("rechargeMin", 0.00);

		if (min <= 0) {
			min = defaultMonayMin();
		}

		return isMoreThanMin(amount, min, unit);
	}
	
	protected double defaultMonayMin() {
		return 10.00;
	}
	
	protected double defaultMonayMax() {
		return 99999.00;
	}

	private boolean checkMoneyIsLessThanMax(String amount, String unit) {

		// A missing or non-positive rechargeMax falls back to defaultMonayMax.
		double max = mBundle.getDouble("rechargeMax", 0.00);

		if (max <= 0) {
			max = defaultMonayMax();
		}

		return isLessThanMax(amount, max, unit);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1025 carries the coupon picker's choice in chargeviewData. Every other
		// result goes to the activityResult hook.
		if (resultCode == 1025) {
			if (data != null) {
				switch (chargeView.getCouponType()) {
				case 1:
					mCoupons = (Coupons) data
							.getSerializableExtra("chargeviewData");
					if (mCoupons != null) {
						mCouponCode = new CouponCode();
						chargeView.setCouponListIndex(data.getIntExtra(
								"chargeviewSelectId", -1));
						updateRechargeView();
					} else {
						// When no ticket comes back, the view switches to promo code mode and the
						// ticket selection is cleared.
						chargeView.setCouponType(2);
						mCoupons = new Coupons();
						updateRechargeView();
					}
					break;
				case 2:
					mCouponCode = (CouponCode) data
							.getSerializableExtra("chargeviewData");
					if (mCouponCode != null) {
						mCoupons = new Coupons();
						updateRechargeView();
					} else {
						mCouponCode = new CouponCode();
						updateRechargeView();
					}
					break;
				}
			}
		} else {
			activityResult(requestCode, resultCode, data);
		}
	}

	public void onFinish() {
		setResult("finish", "true");
	}

	/**
	 * Always refreshes the wallet first. A toast appears only for a web payment (987/989) whose
	 * reply asks for one. A failure with no message uses the default failure text.
	 */
	public void onResult(int requestCode, int resultCode, Intent data) {
		rechargeSuccess();
		if (requestCode == 987 && resultCode == 989 && data != null) {
			if (data.getBooleanExtra("show", false)) {
				if (data.getBooleanExtra("success", false)) {
					ToastUtil.showMessage(context,
							getString(RP.string(context, "hucn_pay_success")));
				} else {
					String message = data.getStringExtra("message");
					if (TextUtils.isEmpty(message)) {
						message = getString(RP.string(context, "hucn_pay_fail"));
					}
					ToastUtil.showMessage(context, message);
				}
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The bottom bar is rebuilt every time the fragment starts.
		initBottom();
		 
	}

	public void payByCoupon(int currency, String money, double origAmount) {
		payByType(currency, money, origAmount, SDK_PayApi.COUPON);
	}

	/**
	 * Sends no card data. Any reply that is not a PayResult counts as a failure and uses the
	 * default message.
	 */
	protected void payByType(int currency, String money, double origAmount, long type) {
		if (checkMoney()) {
			initRechargeForm(currency, money, origAmount, type, null, null, new AjaxCallBack() {
				@Override
				public <T> void updateView(T t) {
					if (t instanceof PayResult) {
						PayResult result = (PayResult) t;
						if (result.isResult()) {
							payByCoupinSuccess();
						} else {
							payByCouponFail(result);
						}
					} else {
						payByCouponFail(null);
					}
				}
			});
		}
	}

	private void payByCouponFail(PayResult result) {
		String message = getString(RP.string(context, "hucn_pay_fail"));
		if (result != null)
			message = result.getMessage();
		ToastUtil.showMessage(context, message);
	}

	private void payByCoupinSuccess() {
		ToastUtil.showMessage(context,
				getString(RP.string(context, "hucn_pay_success")));
		// The Handler is bound to the calling thread's looper. The wallet refresh runs 500 ms
		// after the success toast.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				rechargeSuccess();
			}
		}, 500);
	}
	
	public void setTitle() {
		setTitle(getString(RP.string(context, "hucn_recharg_center")));
		// The left button is tied to goBack.
		setLeftButton(RP.drawable(context, "hucn_btn_back"), goBack);
	}

}
