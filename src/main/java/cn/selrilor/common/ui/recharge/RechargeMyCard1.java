/*
 * Shows a card-payment form where the user enters a 16-character card number and a key and picks
 * an amount from a grid built on HucnString.DotArrays. initView builds the form: initLayout swaps
 * in the card layout, then initViewAndValue binds views and listeners, so initLayout must run
 * first. The grid index in select is shared by the adapter's highlight, the price preview in
 * setResultTextView and the submit handler. Submitting stores the trimmed card fields, sends the
 * form, and the server reply either opens a web page for result code 987 or shows a result dialog.
 */
package cn.selrilor.common.ui.recharge;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.selrilor.common.lan.HucnString;
import cn.selrilor.common.model.PayResult;
import cn.selrilor.common.model.domain.SDK_PayApi;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.ui.base.BaseRecharge;
import cn.selrilor.common.utils.AppHelper;
import cn.selrilor.common.utils.DisplayUtils;
import cn.selrilor.common.utils.DivisionTextWatcher;
import cn.selrilor.common.utils.L;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ToastUtil;
import cn.selrilor.common.view.HucnDialog;
import cn.selrilor.sdk.DataCenter;
import cn.selrilor.ui.HucnActivity;
import cn.selrilor.ui.HucnDialogActivity;

import java.util.Locale;

@SuppressWarnings("rawtypes")
public class RechargeMyCard1 extends BaseRecharge {

	public final static String TAG = RechargeMyCard1.class.getName();

	private EditText editText1, editText2;
	/**
	 * Index into HucnString.DotArrays for the chosen grid entry; it starts at 4, so the fifth
	 * entry is highlighted and priced before any tap.
	 */
	private int select = 4;
	private String cardNo, cardKey;

	/**
	 * Grid adapter over the amount strings; it reads the outer select field to pick each cell's
	 * background, so callers must call notifyDataSetChanged after changing select for the
	 * highlight to move.
	 */
	private class CardAdapter extends BaseAdapter {
		private String[] array;

		public CardAdapter(String[] array) {
			this.array = array;
		}

		@Override
		public int getCount() {
			return this.array.length;
		}

		@Override
		public Object getItem(int position) {
			return this.array[position];
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; clicks are handled by position only, so the id is never
			// used.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the cell and its holder when convertView is given, and inflates a new one
			// only when it is null; the background is set on every call because recycled cells may
			// carry the previous highlight.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(RP.layout(context, "hucn_recharge_card_item"), null);
				holder.layout = convertView;
				holder.tv = (TextView) convertView.findViewById(RP.id(context, "hucn_recharge_card_select_tv"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (select == position) {
				holder.layout.setBackgroundResource(RP.drawable(context, "hucn_btn_selector"));
			} else {
				holder.layout.setBackgroundResource(RP.drawable(context, "hucn_btn_white1"));
			}

			holder.tv.setText(array[position] + "");
			return convertView;
		}

		class ViewHolder {
			TextView tv;
			View layout;
		}
	}

	@Override
	protected View initView() {
		setTitle();
		initLayout();
		initViewAndValue();
		return containerView;
	}

	@Override
	protected void initLayout() {
		// Replaces everything inside the details container with the card layout, so the field and
		// grid lookups in initViewAndValue only succeed after this runs.
		super.initLayout();
		LinearLayout layout = (LinearLayout) containerView.findViewById(RP.id(context, "hucn_recharge_details_layout"));
		layout.removeAllViews();
		ScrollView contentLayout = (ScrollView) inflater.inflate(RP.layout(context, "hucn_recharge_by_card"), null);
		layout.addView(contentLayout);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initViewAndValue() {
		editText1 = (EditText) containerView.findViewById(RP.id(context, "hucn_recharge_card_ed"));
		editText2 = (EditText) containerView.findViewById(RP.id(context, "hucn_recharge_pass_ed"));
		// Plain text input for both fields, each wrapped in a DivisionTextWatcher with 16 as its
		// argument; isVerify later strips spaces before checking the length.
		editText1.setInputType(InputType.TYPE_CLASS_TEXT);
		editText2.setInputType(InputType.TYPE_CLASS_TEXT);
		new DivisionTextWatcher(editText1, 16);
		new DivisionTextWatcher(editText2, 16);
		containerView.findViewById(RP.id(context, "hucn_recharg_center_submit")).setOnClickListener(submitListener);

		TextView tv = (TextView) containerView.findViewById(RP.id(context, "hucn_recharge_pay_tv"));
		// A missing "payname" becomes an empty label, and the substring "MyCard" is removed from
		// it before display.
		String name = mBundle.getString("payname") == null ? "" : mBundle.getString("payname");
		name = name.replace("MyCard", "");
		tv.setText(name);
		setLable();
		// The change button hides the keyboard and finishes the host activity with a fade,
		// returning to the previous screen.
		containerView.findViewById(RP.id(context, "hucn_recharge_pay_change_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.hideSoftInput(context);
				HucnActivity activity = ((HucnActivity) context);
				activity.defaultFinish();
				activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

		final String[] array = HucnString.DotArrays;
		final CardAdapter adapter = new CardAdapter(array);
		GridView gridView = (GridView) containerView.findViewById(RP.id(context, "hucn_recharg_card_gv"));
		gridView.setAdapter(adapter);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
		// The grid is fixed at 110dp high whatever the number of entries.
		params.height = DisplayUtils.dp2Px(110);
		gridView.setLayoutParams(params);
		// Tapping a cell stores its index, reprices the preview and redraws the grid so the new
		// cell gets the selected background.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select = position;
				setResultTextView();
				adapter.notifyDataSetChanged();
			}

		});
		// The bottom layout is hidden only when the inflated layout contains it, so a layout
		// without it is accepted.
		if (containerView.findViewById(RP.id(context, "hucn_bottom_layout")) != null) {
			containerView.findViewById(RP.id(context, "hucn_bottom_layout")).setVisibility(View.GONE);
		}
		setResultTextView();
	}

	private void setLable() {
		TextView tv1 = (TextView) containerView.findViewById(RP.id(context, "hucn_recharge_card_label"));
		TextView tv2 = (TextView) containerView.findViewById(RP.id(context, "hucn_recharge_pass_label"));
		tv1.setText(getString(RP.string(context, "hucn_my_card3")));
		tv2.setText(getString(RP.string(context, "hucn_my_card4")));
	}

	private void setResultTextView() {
		// Drops the last character of the selected entry and parses the rest as the number of
		// units. Example: a trimmed value 150 with feeTwd 1.0 gives 150; with rateTwd 0.25 that is
		// "37.50"; with rate "10" the total is 375.
		String temp = HucnString.DotArrays[select];
		temp = temp.substring(0, temp.length() - 1);
		double feeTwd = mBundle.getDouble("feeTwd");
		String tip = getString(RP.string(context, "hucn_recharg_result"));
		TextView tv = (TextView) containerView.findViewById(RP.id(context, "hucn_recharge_result_label"));

		double money = (Double.parseDouble(temp)) * (feeTwd);
		int roundedTwd = (int) Math.round(money);

		double rmbValue = roundedTwd * (mBundle.getDouble("rateTwd"));
		String rmbStr = String.format(Locale.US, "%.2f", rmbValue);
		// Without a "rate" extra a rate of 1 is used; a non-numeric value makes parseInt throw.
		int rate = mBundle.getString("rate") != null ? Integer.parseInt(mBundle.getString("rate")) : 1;
		// The total is computed from the two-decimal string, not the unrounded product, so the
		// shown figures stay consistent. That string is formatted with a dot decimal separator
		// whatever the default locale, so parseDouble reads it back.
		int total = (int) Math.round(Double.parseDouble(rmbStr) * rate);
		tv.setText(Html.fromHtml(HucnString.Lang(tip, roundedTwd + "", rmbStr, total + "", mBundle.getString("unit"))));
		tv.setVisibility(View.VISIBLE);
		// This hint value uses the default locale, so its decimal separator can differ from the
		// dot used in rmbStr above.
		String momey = String.format(Locale.getDefault(), "%.2f", mBundle.getDouble("rateTwd"));

		TextView tv1 = (TextView) containerView.findViewById(RP.id(context, "hucn_recharge_hint_tv"));
		String text = getString(RP.string(context, "hucn_recharg_mycard_hint"));
		tv1.setText(Html.fromHtml(HucnString.Lang(text, momey)));
	}

	private View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// isVerify runs first because it also fills cardNo and cardKey, which recharge sends;
			// the amount is derived from the grid entry the same way as in setResultTextView.
			if (isVerify()) {
				String temp = HucnString.DotArrays[select];
				temp = temp.substring(0, temp.length() - 1);
				boolean b = checkMoney(temp);
				if (b) {
					recharge(temp);
				}
			} else {
				ToastUtil.showMessage(context, getString(RP.string(context, "hucn_recharge_card_hint")));
			}
		}

	};

	/**
	 * Sends the form with the stored card fields. A reply whose subject is exactly "1" treats the
	 * message as a URL and opens it in the web screen; any other reply, including a null subject,
	 * shows the result dialog.
	 */
	private void recharge(String money) {
		initRechargeForm(money, SDK_PayApi.MY_CARD1, cardNo, cardKey, new AjaxCallBack() {

			@Override
			public <T> void updateView(T t) {
				super.updateView(t);
				if (t instanceof PayResult) {
					PayResult pr = (PayResult) t;
					String subject = pr.getSubject();
					String message = pr.getMessage();
					String orderId = pr.getOrderId();
					if (subject != null && subject.equals("1")) {
						go2Web(message);
					} else {
						showSuccessDialog(subject, message, orderId);
					}
				}
			}
		});

	}

	/**
	 * The dialog shows the subject, order id and message, each concatenated with "" so a null
	 * shows as the text "null". Going back to the game calls setResult with "finish" and "true".
	 * Continuing clears both fields for another card and stays on this screen.
	 */
	private void showSuccessDialog(String subjecte, String message, String orderId) {
		View dView = inflater.inflate(RP.layout(context, "hucn_recharge_center_card_dialog_success"), null);
		((TextView) dView.findViewById(RP.id(context, "hucn_card_classes_name"))).setText(subjecte + "");
		((TextView) dView.findViewById(RP.id(context, "hucn_card_denomination"))).setText(orderId + "");
		TextView msgview = (TextView) dView.findViewById(RP.id(context, "hucn_card_recharge_denomination_label"));
		msgview.setText(message + "");
		msgview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		msgview.setGravity(Gravity.CENTER);
		HucnDialog.Builder builder = new HucnDialog.Builder(getActivity()).setTitle(getString(RP.string(context, "hucn_card_classes_name"))).setTitleView(dView);
		builder.setNegativeButton(getString(RP.string(context, "hucn_back_to_game")), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				setResult("finish", true + "");
			}
		});
		builder.setPositiveButton(getString(RP.string(context, "hucn_back_to_pay_continu")), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				editText1.setText("");
				editText2.setText("");
				dialog.dismiss();
			}
		});
		HucnDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Spaces are removed before the checks, so the 16-character rule applies to the card number
	 * without spaces; the key must only be non-empty. Both trimmed values stay in fields for the
	 * later request even when the check fails.
	 */
	private boolean isVerify() {
		cardNo = editText1.getText().toString().replaceAll(" ", "");
		cardKey = editText2.getText().toString().replaceAll(" ", "");
		if (!TextUtils.isEmpty(cardNo) && !TextUtils.isEmpty(cardKey) && cardNo.length() == 16) {
			return true;
		}
		return false;
	}

	private void go2Web(String url) {

		Intent intent = new Intent(context, HucnDialogActivity.class);
		intent.putExtra("fragment", TAG);
		intent.putExtra("module", RechargeWeb.TAG);
		intent.putExtra("url", url);
		// Landscape is false only when an app config exists and its orientation is portrait; a
		// missing config opens the web screen in landscape.
		if(DataCenter.getInstance(context).getAppConfig() != null && DataCenter.getInstance(context).getAppConfig().getOrentation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			intent.putExtra("Landscape", false);
		}else{
			intent.putExtra("Landscape", true);
		}
		// Request code 987 is the one onActivityResult matches.
		context.startActivityForResult(intent, 987);
		context.overridePendingTransition(RP.anim(context, "hucn_push_left_in"), RP.anim(context, "hucn_push_left_out"));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only for request 987 with result code 989 and a true "show" extra. Success shows
		// the success string; failure shows the returned message, or the generic failure string
		// when it is empty.
		if (requestCode == 987 && resultCode == 989 && data.getBooleanExtra("show", false)) {
			if (data.getBooleanExtra("success", false)) {
				ToastUtil.showMessage(context, getString(RP.string(context, "hucn_pay_success")));
			} else {
				String message = data.getStringExtra("message");
				if (TextUtils.isEmpty(message))
					message = getString(RP.string(context, "hucn_pay_fail"));
				L.i("receive msg=" + message);
				ToastUtil.showMessage(context, message);
			}
		}
	}

}
