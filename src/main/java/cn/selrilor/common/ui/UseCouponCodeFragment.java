/*
 * Lets the user enter a coupon code or pick one from a history list, checks it on the server and
 * returns the result to the host activity. initView builds the views, then calls setListener and
 * getData, which depend on those views. Typed input is limited to the characters in
 * HUCNExtra.NUM_ZIMU_ARRAY. OK accepts 6 to 15 characters and passes the code and the bundle's
 * "chargeviewData" amount to DataCenter.checkPromo. On success forResult sends the returned
 * CouponCode back with result code 1025 and finishes the activity. History rows whose threshold
 * exceeds that amount are greyed and disabled, and a click on a disabled row is ignored.
 */
package cn.selrilor.common.ui;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.selrilor.common.constans.HUCNExtra;
import cn.selrilor.common.model.CouponCode;
import cn.selrilor.common.model.CouponResponse;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.service.WalletService;
import cn.selrilor.common.ui.base.HucnFragment;
import cn.selrilor.common.utils.AppHelper;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ToastUtil;
import cn.selrilor.common.view.HucnEditText;
import cn.selrilor.common.view.adapter.BaseListAdapter;
import cn.selrilor.sdk.DataCenter;

/**
 * 使用礼包码, 并需要返回小数点值 代表折扣, 减免金额等<br>
 * 需要传值: 1.fragment所属的类 2.充值金额值 chargeviewData, 所有折扣都由充值金额计算<br>
 * 需要返回值: fragment所属的类, 折扣值等参数
 * 
 */
public class UseCouponCodeFragment extends HucnFragment {
	public static final String TAG = UseCouponCodeFragment.class.getName();
	private ListView mLvHistoryNote;
	private HucnEditText mEvCouponCode;
	private Button mBtnOk;
	private CouponCodeHistoryAdapter mHistoryAdapter;

	@Override
	protected View initView() {
		setTitle(getString(RP.string(getActivity(), "hucn_use_coupon_code_title")));
		setLeftButton(RP.drawable(getActivity(), "hucn_btn_back"),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppHelper.hideSoftInput(context);
						if (!context.isFinishing()) {
							context.onBackPressed();
						}
					}
				});
		// containerView must be inflated before any findViewById call below, because the private
		// helper searches only inside it.
		containerView = inflater.inflate(
				RP.layout(getActivity(), "hucn_coupon_code_layout"), null);
		mLvHistoryNote = (ListView) findViewById(RP.id(getActivity(), "hucn_lv"));
		mBtnOk = (Button) findViewById(RP.id(getActivity(), "hucn_btn_ok"));
		mHistoryAdapter = new CouponCodeHistoryAdapter(getActivity());
		mLvHistoryNote.setAdapter(mHistoryAdapter);
		LinearLayout llCouponCode = (LinearLayout) findViewById(RP.id(
				getActivity(), "hucn_ll_ev"));
		// The edit field is built in code and added to the hucn_ll_ev container. Its 15-character
		// cap matches the upper bound the OK button checks.
		mEvCouponCode = new HucnEditText(getActivity());
		mEvCouponCode.setMaxLength(15);
		String defaultCode = "";
		// A non-empty "chargeviewSelectId" string pre-fills the field; a missing or empty one
		// leaves it blank.
		if (!TextUtils.isEmpty(mBundle.getString("chargeviewSelectId"))) {
			// 这里需要将上个界面传入的数据获取
			defaultCode = mBundle.getString("chargeviewSelectId");
		}
		mEvCouponCode.setText(defaultCode);
		// Puts the cursor after the pre-filled text so typing continues at the end.
		mEvCouponCode.setSelection(mEvCouponCode.getText().length());
		llCouponCode.addView(mEvCouponCode);
		setListener();
		getData();
		return containerView;
	}

	private void setListener() {
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 6-15位数字字母, 兑换礼包码
				if (mEvCouponCode.getText().length() > 5
						&& mEvCouponCode.getText().length() < 16) {
					checkPromo();
				} else {
					ToastUtil
							.showMessage(
									getActivity(),
									getActivity()
											.getString(
													RP.string(
															getActivity(),
															"hucn_coupon_code_tip")));
				}
			}
		});

		/**
		 * 点击礼包码历史记录item时, 牵引到editText中
		 */
		mLvHistoryNote.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows the adapter disabled, where the recharge amount is below the coupon
				// threshold, are skipped, so their code never reaches the field.
				if (view.isEnabled()) {
					CouponCode info = (CouponCode) (parent.getAdapter())
							.getItem(position);
					// An entry with an empty code leaves the current text unchanged.
					if (!TextUtils.isEmpty(info.code)) {
						mEvCouponCode.setText(info.code);
						mEvCouponCode.setSelection(mEvCouponCode.getText()
								.length());
					}
				}
			}
		});

		/**
		 * 只显示数字与以下字母
		 */
		mEvCouponCode.getEditText().setKeyListener(new NumberKeyListener() {

			@Override
			public int getInputType() {
				// Keeps a plain text soft keyboard, while getAcceptedChars drops any key outside
				// the allowed set.
				return InputType.TYPE_CLASS_TEXT;
			}

			@Override
			protected char[] getAcceptedChars() {
				return HUCNExtra.NUM_ZIMU_ARRAY;
			}
		});
	}

	/**
	 * 校验礼包码, 成功后返回结果
	 */
	private void checkPromo() {
		// The server validates the typed code against the recharge amount. Only updateView is
		// overridden, so a failure gets whatever handling AjaxCallBack provides by default.
		DataCenter.getInstance(context).checkPromo(getActivity(),
				new AjaxCallBack() {
					@Override
					public <T> void updateView(T t) {
						super.updateView(t);
						// The cast assumes checkPromo delivers a CouponCode.
						forResult((CouponCode) t);
					}
				}, mEvCouponCode.getText().toString(),
				mBundle.getDouble("chargeviewData"));
	}

	/**
	 * 拿取成功校验之后返回数据
	 * 
	 * @param couponCode
	 */
	private void forResult(CouponCode couponCode) {
		Intent data = new Intent();
		// Passes the caller's "fragment" tag back unchanged, and only when one was supplied.
		if (mBundle != null && mBundle.getString("fragment") != null) {
			String tag = mBundle.getString("fragment");
			data.putExtra("fragment", tag);
		}

		// The coupon travels under the same "chargeviewData" key that carried the recharge amount
		// in.
		data.putExtra("chargeviewData", couponCode);
		context.setResult(1025, data);
		context.finish();
	}

	/**
	 * 获取历史依赖WalletService
	 */
	private void getData() {
		WalletService.getService().getInfos(context, true, new AjaxCallBack() {
			@Override
			public void onFailure(String msg) {
				super.onFailure(msg);
			}

			@Override
			public <T> void updateView(T t) {
				CouponResponse response = (CouponResponse) t;
				// A null response, or an empty or null list, leaves the history list as it was.
				if (response != null && response.getCouponCodeList() != null
						&& response.getCouponCodeList().size() > 0) {
					mHistoryAdapter.addData(response.getCouponCodeList());
					mHistoryAdapter.notifyDataSetChanged();
				}
				super.updateView(t);
			}
		});
	}

	/**
	 * Valid only after containerView is inflated in initView.
	 */
	private View findViewById(int id) {
		return containerView.findViewById(id);
	}

	/**
	 * 历史记录adapter.使用门槛大于当前金额则不可用, 否则可用
	 */
	private class CouponCodeHistoryAdapter extends BaseListAdapter<CouponCode> {

		public CouponCodeHistoryAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holderView = null;
			// Inflates a row and its holder only when no recycled view is offered; otherwise it
			// reuses the holder stored in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(RP.layout(mContext,
						"hucn_item_coupon_code_history"), null);
				holderView = new ViewHolder();
				holderView.tvLeft = (TextView) convertView.findViewById(RP.id(
						mContext, "hucn_tv_code"));
				holderView.tvRight = (TextView) convertView.findViewById(RP.id(
						mContext, "hucn_tv_info"));
				convertView.setTag(holderView);
			} else {
				holderView = (ViewHolder) convertView.getTag();
			}
			CouponCode codeInfo = mList.get(position);
			if (codeInfo != null) {
				// An amount equal to the threshold counts as usable. For example, with 50 to
				// recharge, a coupon with unit 100 is disabled and grey, while one with unit 50 is
				// enabled. Both branches set the state and colours because a recycled row may
				// carry the other state.
				if (mBundle.getDouble("chargeviewData") < mList
						.get(position).unit) {
					convertView.setEnabled(false);
					holderView.tvLeft.setTextColor(mContext.getResources()
							.getColor(
									RP.color(mContext, "hucn_light_gray")));
					holderView.tvRight.setTextColor(mContext.getResources()
							.getColor(
									RP.color(mContext, "hucn_light_gray")));
				} else {
					convertView.setEnabled(true);
					holderView.tvLeft.setTextColor(mContext.getResources()
							.getColor(
									RP.color(mContext, "hucn_text_color")));
					holderView.tvRight.setTextColor(mContext.getResources()
							.getColor(
									RP.color(mContext, "hucn_text_color")));
				}
				holderView.tvLeft.setText(codeInfo.code);
				String descire = "";
				// Types 0 and 2 give game currency, as a fixed amount or a percentage. Types 1 and
				// 3 reduce the price, as a fixed amount or a percentage. Any other type falls to
				// default, and the empty text then clears a recycled row's description.
				switch (mList.get(position).type) {
				case 0:
					descire = "满" + codeInfo.unit + "元使用       赠" + codeInfo.discount
							+ "元游戏币";
					break;
				case 1:
					descire = "满" + codeInfo.unit + "元使用       减" + codeInfo.discount
							+ "元";
					break;
				case 2:
					descire = "满" + codeInfo.unit + "元使用       赠送" + codeInfo.discount
							+ "%充值金额的游戏币";
					break;
				case 3:
					descire = "满" + codeInfo.unit + "元使用       减免" + codeInfo.discount
							+ "%充值金额 ";
					break;
				default:
					break;
				}
				holderView.tvRight.setText(descire);
			}
			return convertView;

		}

		final class ViewHolder {
			public TextView tvLeft;
			public TextView tvRight;
		}
	}
}
