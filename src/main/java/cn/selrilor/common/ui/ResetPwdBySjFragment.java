/*
 * Walks the user through resetting a password with a bound mobile number, in three input steps
 * followed by a final page indicator. The step field picks which of three input layouts resetView
 * shows, and both back paths decrement it, leaving the screen once it drops out of range. The next
 * button checks the account and mobile fields, asks HucnDataCenter to verify the mobile, and on
 * callback requests an SMS code with refresh true, which moves to step 2, builds the code field
 * and starts a 60-second resend countdown. Confirming the code moves to step 3, and the submit
 * button sends account, mobile, code and new password together.
 */
package cn.selrilor.common.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrilor.common.controller.HucnDataCenter;
import cn.selrilor.common.lan.HucnString;
import cn.selrilor.common.model.LoginResponse;
import cn.selrilor.common.model.ResetPasswordByBindMobileForm;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.ui.base.HucnFragment;
import cn.selrilor.common.utils.HucnValidate;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ToastUtil;
import cn.selrilor.common.view.HucnEditText;

public class ResetPwdBySjFragment extends HucnFragment {
	public final static String TAG = ResetPwdBySjFragment.class.getName();
	/**
	 * Current step: 1 to 3 select an input layout in resetView, and any other value makes
	 * resetView call onBackPressed instead.
	 */
	private int step = 1;
	/**
	 * Passed to setCurrentPage as the page count; page 4 is only reached after a successful reset
	 * in submitThePass.
	 */
	private int totalPage = 4;
	private HucnEditText accountText;
	private HucnEditText mobileText;
	private HucnEditText passText;
	private Button getCodeBtn;
	private HucnEditText codeText;
	private int defaultColor;
	private int grayColor;
	private LinearLayout layout1;
	private LinearLayout layout2;
	private LinearLayout layout3;

	@Override
	protected View initView() {
		setTitle(getString(RP.string(context, "hucn_findpwd_by_sj")));
		setLeftButton(RP.drawable(context, "hucn_btn_back"),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Going back from step 1 gives 0, which resetView treats as leaving the
						// screen.
						step--;
						resetView();
					}
				});
		defaultColor = (getResources().getColor(RP.color(context,
				"hucn_text_color")));
		grayColor = getResources().getColor(RP.color(context, "hucn_light_gray"));
		// Both init calls below look up views inside containerView, so they must run after this
		// inflate.
		containerView = inflater.inflate(
				RP.layout(context, "hucn_reset_pwd_by_sj_layout"), null);
		initEditView();
		initListener();
		setCurrentPage(step, totalPage);
		return containerView;
	}

	private void initListener() {
		containerView.findViewById(RP.id(context, "hucn_reset_next_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (verifyForum()) {
					checkTheMobile();
				}
			}
		});
		// Kept in a field because waitForCode changes its text, colour and clickability during the
		// countdown.
		getCodeBtn = (Button) containerView
				.findViewById(RP.id(context, "hucn_reset_getcode_btn"));
		getCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// refresh false resends the code without changing the step, and only restarts the
				// countdown.
				getSMSVerifyCode(false);
			}
		});
		containerView.findViewById(RP.id(context, "hucn_reset_sure_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifySMSVerifyCode();
			}
		});
		containerView.findViewById(RP.id(context, "hucn_reset_submit_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitThePass();
			}
		});
	}

	private void initEditView() {
		accountText = new HucnEditText(context);
		accountText.setMaxLength(15);
		accountText.setDeleteEnable(true);
		accountText.setHint(getString(RP.string(context, "hucn_account_hint")));
		mobileText = new HucnEditText(context);
		mobileText.setInputType(InputType.TYPE_CLASS_PHONE);
		mobileText.setMaxLength(11);
		mobileText.setDeleteEnable(true);
		mobileText.setHint(getString(RP.string(context, "hucn_mobile_hint")));
		passText = new HucnEditText(context);
		passText.setInputType(InputType.TYPE_CLASS_TEXT);
		passText.setMaxLength(15);
		passText.setDeleteEnable(true);
		passText.setHint(getString(RP.string(context, "hucn_reset_pwd_input_new_pass")));
		layout1 = (LinearLayout) containerView
				.findViewById(RP.id(context, "hucn_reset_account_ev"));
		layout2 = (LinearLayout) containerView
				.findViewById(RP.id(context, "hucn_reset_mobile_ev"));
		layout3 = (LinearLayout) containerView
				.findViewById(RP.id(context, "hucn_reset_password_ev"));
		layout1.addView(accountText);
		layout2.addView(mobileText);
		layout3.addView(passText);
	}

	/**
	 * Shows exactly one of the three input layouts for steps 1 to 3 and refreshes the page
	 * indicator, e.g. step 2 hides layout1 and layout3 and shows layout2.
	 */
	private void resetView() {
		if (step == 1) {
			containerView.findViewById(RP.id(context, "hucn_reset_input_layout1")).setVisibility(
					View.VISIBLE);
			containerView.findViewById(RP.id(context, "hucn_reset_input_layout2")).setVisibility(
					View.GONE);
			containerView.findViewById(RP.id(context, "hucn_reset_input_layout3")).setVisibility(
					View.GONE);
		} else if (step == 2) {
			containerView.findViewById(RP.id(context, "hucn_reset_input_layout1")).setVisibility(
					View.GONE);
			containerView.findViewById(RP.id(context, "hucn_reset_input_layout2")).setVisibility(
					View.VISIBLE);
			containerView.findViewById(RP.id(context, "hucn_reset_input_layout3")).setVisibility(
					View.GONE);
		} else if (step == 3) {
			containerView.findViewById(RP.id(context, "hucn_reset_input_layout1")).setVisibility(
					View.GONE);
			containerView.findViewById(RP.id(context, "hucn_reset_input_layout2")).setVisibility(
					View.GONE);
			containerView.findViewById(RP.id(context, "hucn_reset_input_layout3")).setVisibility(
					View.VISIBLE);
		} else {
			// Reached when step falls below 1 or rises above 3, such as a back press on step 1.
			context.onBackPressed();
		}
		setCurrentPage(step, totalPage);
	}

	@Override
	public boolean onKeyBack() {
		step--;
		resetView();
		return true;
	}

	/**
	 * Checks the account before the mobile, so an empty account is reported even when the mobile
	 * is also empty; the hint text doubles as the error message.
	 */
	private boolean verifyForum() {
		boolean res = false;
		String mobile = mobileText.getText().toString();
		String account = accountText.getText().toString();
		if (HucnValidate.isEmpty(account)) {
			ToastUtil.showMessage(context, getString(RP.string(context, "hucn_account_hint")));
		} else if (HucnValidate.isEmpty(mobile)) {
			ToastUtil.showMessage(context, getString(RP.string(context, "hucn_mobile_hint")));
		} else {
			res = true;
		}
		return res;
	}

	private void checkTheMobile() {
		ResetPasswordByBindMobileForm form = new ResetPasswordByBindMobileForm();
		form.setName(accountText.getText().toString());
		form.setMobile(mobileText.getText().toString());
		// When the verify call reports back through updateView, the SMS code request follows with
		// refresh true, so passing this check advances to step 2.
		HucnDataCenter.getInstance().verifyMobile(context, new AjaxCallBack() {
			public <T> void updateView(T t) {
				super.updateView(t);
				getSMSVerifyCode(true);
			};
		}, form);
	}

	/**
	 * refresh true is used for the first request from step 1 and switches to step 2; false is used
	 * by the resend button and only restarts the countdown.
	 */
	private void getSMSVerifyCode(final boolean refresh) {
		String mobile = mobileText.getText().toString();
		HucnDataCenter.getInstance().getSMSVerifyCode(context,
				new AjaxCallBack() {
					public <T> void updateView(T t) {
						super.updateView(t);
						if (refresh) {
							step = 2;
							resetView();
							initCodeView();
						}
						waitForCode();
					};
				}, mobile, 2);
	}

	private void verifySMSVerifyCode() {
		// codeText only exists after initCodeView has run on the first successful code request.
		String verifyCode = codeText.getText().toString();
		if (HucnValidate.isEmpty(verifyCode)) {
			ToastUtil.showMessage(context, "请输入短信验证码");
		} else {
			HucnDataCenter.getInstance().verifySMSVerifyCode(context,
					new AjaxCallBack() {
						public <T> void updateView(T t) {
							super.updateView(t);
							// A callback from the code check jumps straight to the password step.
							step = 3;
							resetView();
						};
					}, verifyCode);
		}
	}

	private void submitThePass() {
		final String pass = passText.getText().toString();
		if (HucnValidate.isEmpty(pass)) {
			ToastUtil.showMessage(context,
					getString(RP.string(context, "hucn_reset_pwd_input_new_pass")));
		} else if (!HucnValidate.isValidPassword(pass)) {
			ToastUtil.showMessage(context, getString(RP.string(context, "hucn_password_tip")));
		} else {
			ResetPasswordByBindMobileForm form = new ResetPasswordByBindMobileForm();
			form.setName(accountText.getText().toString());
			form.setMobile(mobileText.getText().toString());
			// The SMS code is sent again with the password, so the code field keeps its value
			// after step 2.
			form.setVerifyCode(codeText.getText().toString());
			form.setPassword(pass);
			HucnDataCenter.getInstance().resetPasswordByMobileVerifyCode(context,
					new AjaxCallBack() {
						public <T> void updateView(T t) {
							super.updateView(t);
							// Only a LoginResponse result moves the indicator to the last page,
							// stores the login with the new password and starts the delayed
							// finish.
							if (t instanceof LoginResponse) {
								setCurrentPage(totalPage, totalPage);
								HucnDataCenter.getInstance().saveUserInfo(context, (LoginResponse)t, pass);
								showSuccessToast();
							}
						};
					}, form);
		}
	}

	/**
	 * Builds a fresh code input each time; removeAllViews keeps a repeated step-2 entry from
	 * stacking a second field in the layout.
	 */
	private void initCodeView() {
		codeText = new HucnEditText(context);
		codeText.setMaxLength(8);
		codeText.setDeleteEnable(true);
		codeText.setInputType(InputType.TYPE_CLASS_NUMBER);
		codeText.setHint("请输入短信验证码");
		LinearLayout codeLayout = (LinearLayout) containerView.findViewById(RP.id(context, "hucn_reset_yanzhengma_tv"));
		TextView textView = (TextView) containerView.findViewById(RP.id(context, "hucn_reset_tip_tv"));
		// The entered mobile number fills the {0} slot of the tip text.
		String text = HucnString.Lang("系统已向{0}下发短信，请在输入框中填写短信验证码", mobileText.getText().toString());
		textView.setText(text);
		codeLayout.removeAllViews();
		codeLayout.addView(codeText);
	}

	/**
	 * Seconds left in the resend countdown; each tick decrements it and sends it as the message
	 * what.
	 */
	private int time;
	private Handler codeHandler;

	/**
	 * Disables the code button for 60 seconds. Each message's what carries the seconds left, e.g.
	 * 60, 59, ... 0, then the button is re-enabled. A second call before the countdown ends drops
	 * the first countdown's pending tick and starts again from 60.
	 */
	@SuppressLint("HandlerLeak")
	private void waitForCode() {
		time = 60;
		getCodeBtn.setClickable(false);
		getCodeBtn.setTextColor(grayColor);
		if (codeHandler != null) {
			codeHandler.removeCallbacksAndMessages(null);
		}
		codeHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				getCodeBtn.setText(HucnString.Lang("{0}秒重新获取", msg.what + ""));
				if (msg.what < 1) {
					getCodeBtn.setClickable(true);
					getCodeBtn.setText("获取验证码");
					getCodeBtn.setTextColor(defaultColor);
				} else {
					time--;
					// Schedules the next tick one second later, e.g. after 60 the next message
					// carries 59.
					sendEmptyMessageDelayed(time, 1000);
				}
			};
		};
		codeHandler.sendEmptyMessageDelayed(time, 1000);
	}

	@SuppressLint("HandlerLeak")
	private void showSuccessToast() {
		// Shows the success message, then calls setResult 1200 ms later through a Handler on the
		// calling thread so the message can be read first.
		ToastUtil.showMessage(getActivity(),getString(RP.string(context, "hucn_update_pwd_success")));
		Handler mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				setResult();
			}

		};

		Message msg = mHandler.obtainMessage(0);
		mHandler.sendMessageDelayed(msg, 1200);
	}
}
