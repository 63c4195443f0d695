/*
 * Lets the user enter an amount in US dollars and pays it through a web page. The bundle's "rate"
 * converts between dollars and the other unit: getDollar divides by it, getRMB multiplies and
 * rounds, and a zero rate counts as 6. getTotalPay gives the dollar amount to send, and getMoney
 * gives the amount in the other unit for the coupon check. When payType is 0, a drop-down of
 * preset dollar amounts fills the amount field. A screen observer is attached in onAttach and
 * stopped in onDetach so the drop-down closes when the screen turns off.
 */
package cn.selrilor.common.ui.recharge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrilor.common.model.RechargeForm;
import cn.selrilor.common.model.domain.SDK_PayApi;
import cn.selrilor.common.ui.base.BaseRecharge;
import cn.selrilor.common.utils.DisplayUtils;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ScreenObserver;
import cn.selrilor.common.view.DropView;
import cn.selrilor.common.view.adapter.HucnListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RechargePaypal extends BaseRecharge {

	public final static String TAG = RechargePaypal.class.getName();

	private DropView dropView;
	private ScreenObserver mScreenObserver;

	@SuppressLint("DefaultLocale")
	@Override
	protected View initView() {
		setTitle();
		initLayout();
		initViewAndValue();
		TextView tv = (TextView) containerView.findViewById(RP.id(context, "hucn_pay_yuan"));
		tv.setText(getString(RP.string(context, "hucn_recharge_amount_dollar_ution")));
		initPayForClientBtn(getString(RP.string(context, "hucn_recharge_by_web")), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String money = getTotalPay();
				boolean b = checkMoney();
				// Submits only when the amount passes checkMoney and isPayByCoupon returns false,
				// using the amount in the other unit from getMoney as a whole-number string.
				if (b && !isPayByCoupon(getMoney() + "", 2)) {
					RechargeForm form = initRechargeForm(money, SDK_PayApi.PAYPAL, null, null, null);
					go2PayByWeb(form, TAG);
				}
			}
		});
		// A missing or "0" amount preloads 99 dollars; otherwise the bundled amount is converted
		// to dollars, e.g. 600 with rate 6 shows "100.00". The cursor is then moved to the end of
		// the text.
		if (TextUtils.isEmpty(mBundle.getString("amount")) || "0".equals(mBundle.getString("amount"))) {
			moneyText.setText("99");
		} else {
			String temp = getDollar(Double.valueOf(mBundle.getString("amount")));
			moneyText.setText(temp);
		}
		moneyText.setSelection(moneyText.getText().toString().length());
		if (mBundle.getInt("payType") == 0) {
			initDropView();
		}
		initCouponsView();
		return containerView;
	}

	private String getDollar(double money) {
		double rate = mBundle.getDouble("rate");
		// A zero or missing rate falls back to 6, e.g. 600 becomes 100.00.
		if (rate == 0) {
			rate = 6.0d;
		}
		double amount = money / rate;
		// Formatted with a dot decimal separator whatever the default locale, so getTotalPay and
		// getMoney parse it back with Double.
		String temp = String.format(Locale.US, "%.2f", amount);
		return temp;
	}

	private double getRMB(double money) {
		double rate = mBundle.getDouble("rate");
		if (rate == 0) {
			rate = 6.0d;
		}
		// Rounds to a whole number but returns a double, e.g. 12.5 dollars at rate 6 gives 75.0.
		return Math.round(money * rate);
	}

	@Override
	protected String getTotalPay() {
		// Unparsable text leaves money at 0. With coupons the total from chargeView is converted
		// to dollars; without, the typed value is returned as a double string, so "99" becomes
		// "99.0".
		double money = 0;
		try {
			money = Double.parseDouble(moneyText.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		String dollar;
		if (isUseCouponModules()) {
			money = chargeView.getTotalPay();
			dollar = getDollar(money);
		} else {
			dollar = money + "";
		}
		return dollar;
	}

	@Override
	protected double getMoney() {
		double money = 0;
		try {
			money = Double.valueOf(moneyText.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unparsable text yields 0, which getRMB turns into 0.0.
		return getRMB(money);
	}

	@Override
	protected String getCurrencyUnit() {
		return getString(RP.string(context, "hucn_recharge_amount_dollar_ution"));
	}

	@Override
	protected double defaultMonayMax() {
		return 99999;
	}

	@Override
	protected double defaultMonayMin() {
		return 1;
	}

	private void initDropView() {
		dropView = new DropView(context);
		LinearLayout layout = (LinearLayout) containerView.findViewById(RP.id(context, "hucn_recharge_extend_layout"));
		layout.removeAllViews();
		layout.addView(dropView);

		final List<String> list = initList();
		HucnListAdapter<String> adapter = new HucnListAdapter<String>(context, list, new HucnListAdapter.IListListener() {
			@Override
			public void delete(int i) {
			}

			@Override
			public void click(int i) {
				// Copies the text between "$" and "=" of the tapped entry into the amount field,
				// e.g. "$49=3000..." gives 49.
				String temp = list.get(i);
				moneyText.setText(temp.substring(temp.indexOf("$") + 1, temp.indexOf("=")));
				moneyText.setSelection(moneyText.getText().toString().length());
			}

			@Override
			public String getValue(int i) {
				return list.get(i);
			}

			@Override
			public void loadMoreDate() {
			}
		}, false);
		adapter.setItemHeight(DisplayUtils.dp2Px(18));
		dropView.setAdapter(containerView.findViewById(RP.id(context, "hucn_recharge_money_layout")), adapter);
	}

	private List<String> initList() {
		String s = null;
		// A null "unit" extra is appended as an empty string.
		if (mBundle.getString("unit") == null) {
			s = "";
		} else {
			s = mBundle.getString("unit");
		}
		List<String> strings = new ArrayList<String>();
		strings.add("$9=" + 500 + s);
		strings.add("$49=" + 3000 + s);
		strings.add("$83=" + 5000 + s);
		strings.add("$99=" + 6000 + s);
		strings.add("$199=" + 12000 + s);
		strings.add("$299=" + 18000 + s);
		strings.add("$499=" + 30000 + s);
		strings.add("$999=" + 60000 + s);
		return strings;
	}

	@Override
	protected void updateView() {
		// The drop-down is closed before the base redraw, including on screen changes via
		// changeScreen.
		if (dropView != null && dropView.isShowing()) {
			dropView.dismiss();
		}
		super.updateView();
	};

	@Override
	protected void activityResult(int requestCode, int resultCode, Intent data) {
		super.activityResult(requestCode, resultCode, data);
		onResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		observer();
	};

	@Override
	public void onDetach() {
		super.onDetach();
		stopObserver();
	}

	@Override
	protected void changeScreen() {
		super.changeScreen();
		updateView();
	}

	private void observer() {
		// Only one observer is created while attached; stopObserver nulls it so a later attach can
		// create a new one.
		if (mScreenObserver == null) {
			mScreenObserver = new ScreenObserver(context);
			mScreenObserver.requestScreenStateUpdate(new ObserverListener());
		}
	}

	private void stopObserver() {
		if (mScreenObserver != null) {
			mScreenObserver.stopScreenStateUpdate();
			mScreenObserver = null;
		}
	}

	private class ObserverListener implements ScreenObserver.ScreenStateListener {
		@Override
		public void onScreenOn() {
		}

		@Override
		public void onScreenOff() {
			if (dropView != null && dropView.isShowing()) {
				dropView.dismiss();
			}
		}

		@Override
		public void onUserPresent() {
		}
	}
}
