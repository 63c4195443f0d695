/*
 * Drives a password reset by security question in three input steps, tracked by step: the account
 * is sent to fetch its questions, the answer to the shown question is verified, then a new
 * password is submitted. On success the returned login is saved and the result is sent back after
 * a short delay. One submit button serves every step, and each successful server reply advances
 * step and swaps which input row is visible. form collects the account, question, answer and
 * password for the server calls, while mPasswordProtectionForm keeps the questions the server
 * returned. A link opens a reset page that needs no question and passes on its result.
 */
package cn.selrilor.common.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrilor.common.constans.HUCNExtra;
import cn.selrilor.common.controller.HucnDataCenter;
import cn.selrilor.common.controller.PageManager;
import cn.selrilor.common.model.LoginResponse;
import cn.selrilor.common.model.PasswordProtectionForm;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.ui.base.HucnFragment;
import cn.selrilor.common.utils.HucnValidate;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ToastUtil;
import cn.selrilor.common.view.HucnEditText;

public class ResetPwdByMbFragment extends HucnFragment {
	private TextView tipView;
	private LinearLayout layout1;
	private LinearLayout layout2;
	private LinearLayout layout3;
	private HucnEditText accounText;
	private HucnEditText answerText;
	private HucnEditText passText;

	private Button submitBtn;
	private String newPassStr;
	private String answerStr;
	private String questionStr;
	
	/**
	 * Questions returned by the server in step 1; read when switching between the first and second
	 * question.
	 */
	private PasswordProtectionForm mPasswordProtectionForm;
	/**
	 * Request built up across the steps: name in step 1, question and answer in step 2, password
	 * in step 3.
	 */
	private PasswordProtectionForm form;
	
	/**
	 * Current step: 1 is account, 2 is answer, 3 is new password; only initQuestionView and
	 * initPassView advance it.
	 */
	private byte step = 1;
	
	private TextView questionView;
	
	/**
	 * Page count passed to setCurrentPage; page 4 is reported only after the password has been
	 * reset.
	 */
	private final byte totalPage = 4;
	/**
	 * Chooses whether the question and answer go into the first or the second slot of form.
	 */
	private boolean isFirstQuestion = true;
	
	public static final String TAG = ResetPwdByMbFragment.class.getName();
	private View tvSwitching;


	@Override
	protected View initView() {
		setTitle(getString(RP.string(context, "hucn_findpwd_by_mb")));
		setLeftButton(RP.drawable(context, "hucn_btn_back"), goBack);
		
		form = new PasswordProtectionForm();
		
		newPassStr = getString(RP.string(context, "hucn_new_password"));
		answerStr = getString(RP.string(context, "hucn_reset_pwd_answer"));
		questionStr = getString(RP.string(context, "hucn_reset_pwd_question"));
		
		containerView = inflater.inflate(RP.layout(context, "hucn_reset_pwd_by_mb_layout"), null);

		submitBtn = (Button) containerView.findViewById(RP.id(context, "hucn_submit_btn"));

		submitBtn.setOnClickListener(submitListener);
		
		tipView = (TextView) containerView.findViewById(RP.id(context, "hucn_setting_tip_tv"));
		questionView = (TextView) containerView.findViewById(RP.id(context, "hucn_question_tip"));
		containerView.findViewById(RP.id(context, "hucn_setting_by_none_tv")).setOnClickListener(go2ResetByNone);
		
		initEditText();
		setCurrentPage(step, totalPage);
		
		tvSwitching = containerView.findViewById(RP.id(context, "hucn_tv_change"));
		// Hidden until a question is shown; initQuestionView makes it visible and initPassView
		// hides it again.
		tvSwitching.setVisibility(View.GONE);
		tvSwitching.setOnClickListener(new OnClickListener() {
			// Toggle owned by this listener: true means the next tap shows question 2, false means
			// it returns to question 1.
			boolean isChange = true;
			
			@Override
			public void onClick(View v) {
				if(mPasswordProtectionForm != null){
					if(isChange ){
						// If the account has no second question, the toggle stays put and the user
						// is told so.
						if (!TextUtils.isEmpty(mPasswordProtectionForm.getQuestion2())) {
							isFirstQuestion = false;
							initQuestionView(mPasswordProtectionForm.getQuestion2());
							isChange = false;
						}else{
							ToastUtil.showMessage(context, "您只设置了一个密保问题");
						}
					}else {
						if (!TextUtils.isEmpty(mPasswordProtectionForm.getQuestion1())) {
							isFirstQuestion = true;
							initQuestionView(mPasswordProtectionForm.getQuestion1());
							isChange = true;
						}
					}
				}
				
			}
		});
		return containerView;
	}
	
	private OnClickListener submitListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (step == 1) {
				getQuestions();
			}else if (step == 2) {
				checkTheAnswer();
			} else if (step == 3) {
				submitThePass();
			}
		}
	};

	private void initEditText() {
		
		accounText = new HucnEditText(context);
		accounText.setMaxLength(15);
		accounText.setDeleteEnable(true);
		accounText.setHint(getString(RP.string(context, "hucn_account_hint")));
		
		answerText = new HucnEditText(context);
		// Answers may be up to 25 characters, while the account and password fields are capped at
		// 15.
		answerText.setMaxLength(25);
		// HucnEditText's type 2 (the value of TYPE_CLASS_NUMBER) is text input, so any answer can be
		// typed.
		answerText.setInputType(InputType.TYPE_CLASS_NUMBER);
		answerText.setDeleteEnable(true);
		answerText.setHint(getString(RP.string(context, "hucn_reset_pwd_input_answer")));
		
		passText = new HucnEditText(context);
		passText.setInputType(InputType.TYPE_CLASS_TEXT);
		passText.setMaxLength(15);
		passText.setDeleteEnable(true);
		passText.setHint(getString(RP.string(context, "hucn_reset_pwd_input_new_pass")));
		
		// The three rows hold the account, answer and password fields; which row is visible marks
		// the current step.
		layout1 = (LinearLayout) containerView.findViewById(RP.id(context, "hucn_setting_account"));
		layout2 = (LinearLayout) containerView.findViewById(RP.id(context, "hucn_setting_answer"));
		layout3 = (LinearLayout) containerView.findViewById(RP.id(context, "hucn_setting_pass"));
		
		layout1.addView(accounText);
		layout2.addView(answerText);
		layout3.addView(passText);
	}

	private void initQuestionView(String question) {
		// Switching questions also calls this, so entering it again keeps step at 2 and only
		// rewrites the question text and the matching slot in form.
		step = 2;
		tvSwitching.setVisibility(View.VISIBLE);
		tipView.setText(answerStr);
		questionView.setText(questionStr + question);
		layout1.setVisibility(View.GONE);
		layout2.setVisibility(View.VISIBLE);
		layout3.setVisibility(View.GONE);

		// The shown question goes into the slot chosen by isFirstQuestion, so the answer typed
		// next lines up with it.
		if(isFirstQuestion) {
			form.setQuestion1(question);
		} else {
			form.setQuestion2(question);
		}
		
		submitBtn.setText("下一步");
		setCurrentPage(step, totalPage);
	}
	
	private void initPassView() {
		tvSwitching.setVisibility(View.GONE);
		step = 3;
		questionView.setText("");
		tipView.setText(newPassStr);
		layout1.setVisibility(View.GONE);
		layout2.setVisibility(View.GONE);
		layout3.setVisibility(View.VISIBLE);
		submitBtn.setText("确定");
		setCurrentPage(step, totalPage);
	}
	
	private void getQuestions(){
		final String account = accounText.getText().toString();
		if (HucnValidate.isEmpty(account)) {
			ToastUtil.showMessage(context, getString(RP.string(context, "hucn_account_hint")));
		} else {
			HucnDataCenter.getInstance().getPasswordProtection(context,new AjaxCallBack() {
				
				@Override
				public <T> void updateView(T t) {
					super.updateView(t);
					// Only a PasswordProtectionForm result moves on; anything else leaves the
					// screen at step 1. The account is stored in form only after this reply, and
					// question 1 is shown first.
					if(t instanceof PasswordProtectionForm){
						form.setName(account);
						mPasswordProtectionForm = (PasswordProtectionForm) t;
						initQuestionView(mPasswordProtectionForm.getQuestion1());
					}
				}
			}, account);
		}
	}
	
	
	/**
	 * 检查密保问题答案
	 */
	private void checkTheAnswer() {
		String answer = answerText.getText().toString();
		if ( HucnValidate.isEmpty(answer)) {
			ToastUtil.showMessage(context, getString(RP.string(context, "hucn_reset_pwd_input_answer")));
		} else {
			
			// The answer goes into the same slot as the question currently on screen.
			if(isFirstQuestion) {
				form.setAnswer1(answer);
			} else {
				form.setAnswer2(answer);
			}
			
		 	HucnDataCenter.getInstance().verifyPasswordProtection(context, new AjaxCallBack() {
				
				@Override
				public <T> void updateView(T t) {
					super.updateView(t);
					// Any reply delivered through updateView counts as a pass and opens the
					// new-password step.
					initPassView();
				}
			}, form );
		}
	}

	/**
	 * 提交修改后的密码
	 */
	private void submitThePass() {
		final String pass = passText.getText().toString();
		if ( HucnValidate.isEmpty(pass)) {
			ToastUtil.showMessage(context, getString(RP.string(context, "hucn_reset_pwd_input_new_pass")));
		} else {
			// Uses the same HucnValidate password rule as registration and shows its tip text as
			// the toast.
			if( !HucnValidate.isValidPassword(pass) ) {
				ToastUtil.showMessage(context, getString(RP.string(context, "hucn_password_tip")));
			} else {
				form.setPassword(pass);
				HucnDataCenter.getInstance().resetPasswordByProtection(context, new AjaxCallBack() {
					
					@Override
					public <T> void updateView(T t) {
						super.updateView(t);
						if(t instanceof LoginResponse){
							// The new password is saved along with the returned login, and the
							// progress jumps to page 4 of 4.
							HucnDataCenter.getInstance().saveUserInfo(context, (LoginResponse)t, pass);
							setCurrentPage(totalPage, totalPage);
							showSuccessToast();
						}
					}
				}, form);
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private void showSuccessToast() {
		ToastUtil.showMessage(getActivity(), getString(RP.string(context, "hucn_update_pwd_success")));
		// The message content is ignored; handleMessage only calls setResult, 1200 ms after the
		// toast is shown.
		Handler delayHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				setResult();
			}
		};// 利用handler的sendMessageDelayed()实现延时跳转
		
		delayHandler.sendMessageDelayed(delayHandler.obtainMessage(0), 1200);
	};
	
	private OnClickListener go2ResetByNone = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			// Opens the other reset page for a result, giving it this class's TAG under
			// "fragment".
			bundle.putString("fragment", TAG);
			PageManager.go2ActivityForResult(context, bundle, ResetPwdFragment.TAG);
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result carrying both HUCNExtra codes is forwarded through setResult; other
		// results get only the superclass handling.
		if (requestCode == HUCNExtra.REQUESTCODE && resultCode == HUCNExtra.RESULTCODE) {
			setResult();
		}
	}
}
