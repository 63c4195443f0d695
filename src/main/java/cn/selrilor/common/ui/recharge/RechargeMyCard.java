/*
 * Recharge screen for the MY_CARD web payment: the user enters an amount in the local currency,
 * and it is converted to and from the base-currency value that the coupon and payment logic use.
 * `getMoney` turns the typed amount into that value with the bundle's `rate` and `feeTwd`,
 * rounding to a whole number. `getTaibi` runs the reverse conversion and rounds up when the first
 * decimal is non-zero. `getTotalPay` chooses between the typed amount and the coupon-adjusted
 * total from `chargeView`. Submitting goes through `checkMoney` and the coupon check before
 * `recharge` opens the web payment, and `activityResult` reports its outcome.
 */
package cn.selrilor.common.ui.recharge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.selrilor.common.lan.HucnString;
import cn.selrilor.common.model.RechargeForm;
import cn.selrilor.common.model.domain.SDK_PayApi;
import cn.selrilor.common.ui.base.BaseRecharge;
import cn.selrilor.common.utils.L;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ToastUtil;

import java.util.Locale;

@SuppressLint("DefaultLocale")
public class RechargeMyCard extends BaseRecharge {
	public static final String TAG = RechargeMyCard.class.getName();
  /**
   * Amounts below 7 skip coupon handling in getTotalPay and convert to 0 in getRMB.
   */
  private static final int MIN_TAIBI = 7;

  @Override
  protected View initView() {
    setTitle();
    initLayout();
    initViewAndValue();
    // initValue sets the starting amount, so it runs after initViewAndValue has prepared the base
    // views.
    initValue();
    initPayForClientBtn("提交", new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (checkMoney()) {
          // The web payment opens only when the amount passes checkMoney and isPayByCoupon returns
          // false for the converted amount.
          if (!isPayByCoupon(getMoney() + "", 1)) {
            recharge();
          }
        }
      }
    });
    initTipView();
    initCouponsView();
    return containerView;
  }

  @Override
  protected String getCurrencyUnit() {
    return getString(RP.string(context, "hucn_recharge_amount_twd_ution"));
  }

  @Override
  protected String getTotalPay() {
    double money = 0;
    // If the text does not parse, money stays 0 and "0.0" is returned.
    try {
      money = Double.parseDouble(moneyText.getText().toString());
    } catch (Exception e1) {
      e1.printStackTrace();
    }
    if (!isUseCouponModules() || money < MIN_TAIBI) {
      return money + "";
    }
    // 使用红包
    boolean useRedpack = chargeView.getRedPacket() > 0 && chargeView.isOpen() ? true : false;
    // 使用代金卷
    boolean useCouponTick = chargeView.getCouponId() > 0 ? true : false;
    boolean useAddCouponTick = chargeView.getCouponTiketType() == 2 ? true : false;
    // 使用优惠码
    boolean useCoupoCode = chargeView.getCouponCode() != null;
    boolean useAddCouponCode = chargeView.getCouponCodeType() == 0
        || chargeView.getCouponCodeType() == 2;

    // Only a discount that lowers the price switches to chargeView's total, converted back to the
    // local amount: an active red packet, or a coupon or code whose type is not an add-on type
    // (type 2, or code type 0 or 2).
    if (useRedpack || (useCouponTick && !useAddCouponTick) || (useCoupoCode && !useAddCouponCode)) {
      money = chargeView.getTotalPay();
      return getTaibi(money);
    }
    return money + "";
  }

  @Override
  protected double getMoney() {
    double money = 0;
    try {
      money = Double.parseDouble(moneyText.getText().toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return getRMB(money);
  }

  private String getTaibi(double rmb) {
    double rate = mBundle.getDouble("rate");
    if (rate == 0) {
      rate = 0.2007;
    }
    // Reverse of getRMB. For example, rmb 10 with the fallback rate 0.2007 and feeTwd 1 gives
    // 49.826, which formats as "49.83"; the first decimal is 8, so the result rounds up to "50". A
    // value such as "50.00" is returned with its decimals. A non-positive result gives "0".
    double m = (rmb / rate) / mBundle.getDouble("feeTwd");
    String s;
    if (m > 0) {
      s = String.format(Locale.US, "%.2f", m);
      if ((m + "").contains(".")) {
        if (s.contains(".")) {
          if (s.length() > s.indexOf(".") + 2) {
            String value = s;
            int index = value.indexOf(".");
            String substring = value.substring(index + 1, index + 2);
            try {
              int pnt = Integer.parseInt(substring);
              if (pnt > 0) {
                s = (int) (m + 1) + "";
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
        // Limits the amount field to 4 characters once a converted value has been produced.
        moneyText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
      }
      L.i("rmb= " + m + "  money=" + s);
    } else {
      s = "0";
    }
    return s;
  }

  private double getRMB(double money) {
    double s = 0;
    double rate = mBundle.getDouble("rate");
    if (rate == 0) {
      rate = 0.2007;
    }
    if (money < MIN_TAIBI) {
      return s;
    } else {
      // Converts the typed amount and rounds it to a whole number. For example, 70 with rate
      // 0.2007 and feeTwd 1 gives 14.049, which rounds to 14.
      s = Math.round((money * rate) * mBundle.getDouble("feeTwd"));
    }
    return s;
  }

  @SuppressLint("DefaultLocale")
  private void initValue() {

    TextView tv = (TextView) containerView.findViewById(RP.id(context, "hucn_pay_yuan"));
    tv.setText(getString(RP.string(context, "hucn_recharge_amount_twd_ution")));
    // A non-zero amount from the bundle is converted to the local currency; otherwise the field
    // starts at "5".
    if (!TextUtils.isEmpty(mBundle.getString("amount")) && !"0".equals(mBundle.getString("amount"))) {
      double pay = Double.valueOf(mBundle.getString("amount"));
      moneyText.setText(getTaibi(pay));
    } else {
      moneyText.setText("5");
    }
    // Puts the cursor after the prefilled text so typing appends to it.
    moneyText.setSelection(moneyText.getText().toString().length());
  }

  private void initTipView() {

    double rate = 1;
    rate = 1 * mBundle.getDouble("rate");
    containerView.findViewById(RP.id(context, "hucn_recharge_tip_layout")).setVisibility(View.VISIBLE);
    // The bundle rate is formatted with two decimals in the device locale and inserted into the
    // localized hint, which is rendered as HTML.
    String string2 = String.format(Locale.getDefault(), "%.2f", rate) + "";
    TextView hintTv = (TextView) containerView.findViewById(RP.id(context, "hucn_recharge_hint_tv"));

    String style = getString(RP.string(context, "hucn_recharg_mycard_hint"));
    hintTv.setText(Html.fromHtml(HucnString.Lang(style, string2)));
  }

  /**
   * 默认最多充值多少钱
   */
  @Override
  protected double defaultMonayMax() {
    return 999999;
  }

  /**
   * 默认最小充值多少钱
   */
  @Override
  protected double defaultMonayMin() {
    return 70;
  }

  private void recharge() {
    // The request carries no card fields and no callback, because the outcome comes back through
    // activityResult after the web page.
    RechargeForm form = initRechargeForm(getTotalPay(), SDK_PayApi.MY_CARD.longValue(), null, null, null);
    go2PayByWeb(form, RechargeMyCard.TAG);
  }

  @Override
  public void activityResult(int requestCode, int resultCode, Intent data) {
    super.activityResult(requestCode, resultCode, data);
    // Only this request and result code pair is handled, and a message is shown only when the
    // result asks for it with "show"; a failure without its own message falls back to the generic
    // failure text.
    if (requestCode == 987 && resultCode == 989) {
      boolean show = data.getBooleanExtra("show", false);
      if (show) {
        boolean success = data.getBooleanExtra("success", false);
        if (success) {
          rechargeSuccess();
          ToastUtil.showMessage(context, getString(RP.string(context, "hucn_pay_success")));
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
}
