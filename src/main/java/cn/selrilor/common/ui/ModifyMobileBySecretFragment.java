/*
 * Runs a two-step flow for changing the bound mobile number. In the first step the user answers a
 * security question. In the second step the user enters a new number and an SMS code. Both step
 * views sit in one container and are swapped by visibility, and step, isStep1 and setCurrentPage
 * are kept in agreement whenever checkAnswer moves forward or the left button moves back. The
 * security form arrives in the bundle under "data" and gets the user name and answer before it is
 * verified. A Handler drives a once-per-second countdown that locks the get-code button after a
 * code is sent, and destroy clears its pending messages.
 */
package cn.selrilor.common.ui;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrilor.common.controller.HucnDataCenter;
import cn.selrilor.common.lan.HucnString;
import cn.selrilor.common.model.BindMobileForm;
import cn.selrilor.common.model.PasswordProtectionForm;
import cn.selrilor.common.model.User;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.ui.base.HucnFragment;
import cn.selrilor.common.utils.AppHelper;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ToastUtil;
import cn.selrilor.common.view.HucnEditText;
import cn.selrilor.sdk.DataCenter;

/**
 * 绑定手机号 - 密保验证
 */
public class ModifyMobileBySecretFragment extends HucnFragment {
	public static final String TAG = ModifyMobileBySecretFragment.class.getName();

	/**
	 * Page number passed to setCurrentPage against totalPage: 1 while answering the question, 2
	 * while binding the new number.
	 */
	private byte step = 1;// 第一步（密保验证）、 第二步（绑定新的手机号码）
	private final byte totalPage = 2;

	private TextView tvSwitching;
	private TextView tvTipTop;
	private TextView tvOtherWay;
	private Button btnNextStep;
	private Button btnOk;
	private Button btnGetCode;
	private HucnEditText evAnswer;
	private HucnEditText evCode;
	// 输入新的手机号
	private HucnEditText evNum;

	// 第一步的View
	private View vStep1;
	// 第二步的View
	private View vStep2;

	/**
	 * Taken from the bundle key "data"; checkAnswer writes the user name and the answer into it
	 * before sending it for verification, and the back button on step 2 clears both answers.
	 */
	private PasswordProtectionForm mPasswordProtectionForm;

	/**
	 * Seconds left in the get-code countdown; each handler message carries the current value as
	 * its what.
	 */
	private int time;
	private int grayColor;
	private int defaultColor;
	/**
	 * True while step 1 is showing; decides whether the left button leaves the page or returns to
	 * step 1.
	 */
	private boolean isStep1 = true;

	@Override
	protected View initView() {
		setTitle(getString(RP.string(context, "hucn_modify_bind_mobile")));
		setLeftButton(RP.drawable(context, "hucn_btn_back"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On step 1 the button hides the keyboard and closes the page. On step 2 it
				// returns to step 1 and clears the answer field and both stored answers, so a new
				// answer has to be verified again.
				if (isStep1) {
					AppHelper.hideSoftInput(context);
					if (!context.isFinishing()) {
						context.onBackPressed();
					}
				} else {
					isStep1 = true;
					evAnswer.setText("");
					mPasswordProtectionForm.setAnswer1(null);
					mPasswordProtectionForm.setAnswer2(null);
					vStep1.setVisibility(View.VISIBLE);
					vStep2.setVisibility(View.GONE);
					step = 1;
					setCurrentPage(step, totalPage);
				}
			}
		});

		// The layout must be inflated before findViews and initEditView, which look up children of
		// containerView.
		containerView = inflater.inflate(RP.layout(context, "hucn_modify_mobile_secret_layout"), null);

		grayColor = getResources().getColor(RP.color(context, "hucn_light_gray"));
		defaultColor = getResources().getColor(RP.color(context, "hucn_text_color"));

		findViews();
		setListener();
		initEditView();
		setCurrentPage(step, totalPage);

		// 文字加下划线
		tvOtherWay.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// Read after the listeners are attached, which is fine because they only reach this field
		// when clicked; if the bundle holds no form, the question text is left unset.
		mPasswordProtectionForm = (PasswordProtectionForm) mBundle.getSerializable("data");
		if (mPasswordProtectionForm != null) {
			tvTipTop.setText("问题：" + mPasswordProtectionForm.getQuestion1());
		}

		return containerView;
	}

	private void setListener() {
		// 返回其它验证方式
		tvOtherWay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!context.isFinishing()) {
					context.onBackPressed();
				}
			}
		});

		// 确定
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindingMobile();
			}

		});

		// 下一步
		btnNextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAnswer();
			}
		});

		// 切换
		tvSwitching.setOnClickListener(new View.OnClickListener() {
			// Per-listener flag: true means question 1 is showing, so the next tap moves to
			// question 2.
			boolean isChange = true;

			@Override
			public void onClick(View v) {
				if (mPasswordProtectionForm != null) {
					if (isChange) {
						// Switches only when a second question exists; otherwise a toast says only
						// one was set and question 1 stays, with isFirstQuestion still true so
						// checkAnswer fills answer slot 1.
						if (!TextUtils.isEmpty(mPasswordProtectionForm.getQuestion2())) {
							isFirstQuestion = false;
							tvTipTop.setText("问题：" + mPasswordProtectionForm.getQuestion2());
							isChange = false;
						} else {
							ToastUtil.showMessage(context, "您只设置了一个密保问题");
						}
					} else {
						if (!TextUtils.isEmpty(mPasswordProtectionForm.getQuestion1())) {
							isFirstQuestion = true;
							tvTipTop.setText("问题：" + mPasswordProtectionForm.getQuestion1());
							isChange = true;
						}
					}
				}
			}
		});

		// 获取验证码
		btnGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSMSVerifyCode();
			}

		});
	}

	/**
	 * 获取手机验证码
	 */
	private void getSMSVerifyCode() {
		// An empty number field stops the request with a hint toast; no format check happens here,
		// so any non-empty text is sent.
		if (TextUtils.isEmpty(evNum.getText())) {
			ToastUtil.showMessage(context, getString(RP.string(context, "hucn_mobile_hint")));// 请输入有效的手机号码
		} else {
			String mobile = evNum.getText().toString();
			HucnDataCenter.getInstance().getSMSVerifyCode(context, new AjaxCallBack() {
				@Override
				public <T> void updateView(T t) {
					// The countdown starts only in the success callback, so a failed request
					// leaves the button usable.
					super.updateView(t);
					ToastUtil.showMessage(context, "验证码已下发至您手机");
					waitForCode();// 开始等待接受验证码
				}
			}, mobile, 3);
		}
	}

	/**
	 * Locks and greys the button, then queues the first tick one second later with what equal to
	 * 60.
	 */
	private void waitForCode() {
		time = 60;
		btnGetCode.setClickable(false);
		btnGetCode.setTextColor(grayColor);
		handler.sendEmptyMessageDelayed(time, 1000);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The countdown label is written first and is replaced by the normal label when the
			// count has reached 0.
			btnGetCode.setText(HucnString.Lang("{0}秒重新获取", msg.what + ""));

			if (msg.what < 1) {// 可用
				btnGetCode.setClickable(true);
				btnGetCode.setText("获取验证码");
				btnGetCode.setTextColor(defaultColor);
			} else {// 不可用
				time--;
				handler.sendEmptyMessageDelayed(time, 1000);
			}
		}
	};

	@Override
	protected void destroy() {
		// Drops any queued countdown ticks so the handler stops updating the button after the
		// fragment is torn down.
		handler.removeCallbacksAndMessages(null);
	}

	// 当前回答的是否为第一个密保问题
	private boolean isFirstQuestion = true;

	/**
	 * 校验，答案提交
	 */
	private void checkAnswer() {
		if (TextUtils.isEmpty(evAnswer.getText())) {
			ToastUtil.showMessage(context, "请输入答案");
		} else {
			String answer = evAnswer.getText().toString();

			// The logged-in user's name is attached when one exists; with no login user the form
			// keeps whatever name it already had.
			User user = DataCenter.getInstance(getActivity()).getLoginUser();
			if (user != null) {
				mPasswordProtectionForm.setName(user.getName());// 密保设置用户名
			}

			// Only the slot of the question currently shown is written; the other slot keeps its
			// earlier value.
			if (isFirstQuestion) {
				mPasswordProtectionForm.setAnswer1(answer);
			} else {
				mPasswordProtectionForm.setAnswer2(answer);
			}

			// 校验密保答案
			HucnDataCenter.getInstance().verifyPasswordProtection(context, new AjaxCallBack() {
				@Override
				public <T> void updateView(T t) {
					// 验证成功
					isStep1 = false;
					vStep1.setVisibility(View.GONE);
					vStep2.setVisibility(View.VISIBLE);
					step = 2;
					setCurrentPage(step, totalPage);
					evNum.requestFocus();
					// Sending what 0 runs the handler's reset branch at once, so step 2 opens with
					// the get-code button clickable and showing its normal label and colour.
					handler.sendEmptyMessage(0);
				}
			}, mPasswordProtectionForm);
		}
	}

	/**
	 * 绑定新的手机号码
	 */
	private void bindingMobile() {
		// Both the number and the code must be non-empty before the request is made, and each gap
		// gets its own toast.
		if (TextUtils.isEmpty(evNum.getText())) {
			ToastUtil.showMessage(context, getString(RP.string(context, "hucn_mobile_hint")));// 请输入有效的手机号码！
		} else if (TextUtils.isEmpty(evCode.getText())) {
			ToastUtil.showMessage(context, "请输入短信验证码");
		} else {
			String mobile = evNum.getText().toString();
			String code = evCode.getText().toString();
			BindMobileForm form = new BindMobileForm();
			form.setMobile(mobile);
			form.setVerifyCode(code);
			HucnDataCenter.getInstance().bindMobileNumber(context, new AjaxCallBack() {
				@Override
				public <T> void updateView(T t) {
					// Acts only on a BindMobileForm result: after a success toast it reports the
					// new number through setResult under the key "mobile". Any other result type
					// is ignored.
					if (t instanceof BindMobileForm) {
						BindMobileForm mobileForm = (BindMobileForm) t;
						super.updateView(t);
						ToastUtil.showMessage(context, "手机号码修改成功");

						setResult("mobile", mobileForm.getMobile());
					}
				}
			}, form);
		}
	}

	private void findViews() {
		vStep1 = containerView.findViewById(RP.id(context, "hucn_step1"));
		vStep2 = containerView.findViewById(RP.id(context, "hucn_step2"));
		tvSwitching = (TextView) containerView.findViewById(RP.id(context, "hucn_tv_change"));
		tvTipTop = (TextView) containerView.findViewById(RP.id(context, "hucn_tv_tip_top"));
		tvOtherWay = (TextView) containerView.findViewById(RP.id(context, "hucn_tv_other_way"));
		btnNextStep = (Button) containerView.findViewById(RP.id(context, "hucn_btn_next_step"));
		btnOk = (Button) containerView.findViewById(RP.id(context, "hucn_btn_ok"));
		btnGetCode = (Button) containerView.findViewById(RP.id(context, "hucn_btn_getcode"));
	}

	/**
	 * Shared factory: text input (HucnEditText's type 2, the value of TYPE_CLASS_NUMBER), delete
	 * button, at most 25 characters. The code and number fields then switch to number input (its
	 * type 3, the value of TYPE_CLASS_PHONE).
	 */
	private HucnEditText createEditText() {
		HucnEditText editText = new HucnEditText(context);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setDeleteEnable(true);
		editText.setMaxLength(25);
		return editText;
	}

	/**
	 * Builds the three inputs in code and adds each one to its placeholder LinearLayout; evCode
	 * and evNum replace the input type set by createEditText, while evAnswer keeps it.
	 */
	private void initEditView() {
		evAnswer = createEditText();
		evAnswer.setHint("请输入答案");

		evCode = createEditText();
		evCode.setInputType(InputType.TYPE_CLASS_PHONE);
		evCode.setHint("请输入短信验证码");

		evNum = createEditText();
		evNum.setInputType(InputType.TYPE_CLASS_PHONE);
		evNum.setHint("输入新的手机号");

		LinearLayout layoutEvAnswer = (LinearLayout) containerView.findViewById(RP.id(context, "hucn_ll_ev"));
		LinearLayout layoutEvCode = (LinearLayout) containerView.findViewById(RP.id(context, "hucn_ll_ev_code"));
		LinearLayout layoutEvNum = (LinearLayout) containerView.findViewById(RP.id(context, "hucn_ll_ev_num"));
		layoutEvAnswer.addView(evAnswer);
		layoutEvCode.addView(evCode);
		layoutEvNum.addView(evNum);

	}
}
