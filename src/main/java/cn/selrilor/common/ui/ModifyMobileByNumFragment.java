/*
 * Runs a two-step screen for changing the account's bound mobile number. In the first step an SMS
 * code is requested for the current number taken from mBundle and checked with the server; only
 * after that check succeeds does the second view appear. In the second step the user enters a new
 * number, requests a code for it and submits both to bind it. The isStep1 flag is shared state
 * that selects the SMS request type, which countdown button runs and what the back button does.
 * The handler drives a one-second countdown for each code button. A security-question route is
 * also offered, and its result is passed back through onActivityResult.
 */
package cn.selrilor.common.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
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

import cn.selrilor.common.controller.HucnDataCenter;
import cn.selrilor.common.controller.PageManager;
import cn.selrilor.common.lan.HucnString;
import cn.selrilor.common.model.BindMobileForm;
import cn.selrilor.common.model.PasswordProtectionForm;
import cn.selrilor.common.model.User;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.ui.base.HucnFragment;
import cn.selrilor.common.utils.AppHelper;
import cn.selrilor.common.utils.HucnValidate;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ToastUtil;
import cn.selrilor.common.view.HucnEditText;
import cn.selrilor.sdk.DataCenter;

public class ModifyMobileByNumFragment extends HucnFragment{
	public static final String TAG = ModifyMobileByNumFragment.class.getName();
    
    /**
     * These inputs are built in code rather than taken from the layout, and initEditView places
     * them into their containers; they stay null until initView has run.
     */
    private HucnEditText evNum, evCodeOld, evCodeNew;
    private Button btnOk, btnGetCodeOld, btnGetCodeNew, btnNextStep;
    private TextView tvTipTop, tvOtherWay;
    /**
     * True while the first view is shown; the back button and getSMSVerifyCode branch on it.
     */
    private boolean isStep1 = true;
    private int grayColor,defaultColor;
	
    /**
     * Seconds left before each code button can be pressed again; setting one to 0 and sending its
     * message at once resets that button to idle.
     */
    private int timeOld,timeNew;
    
    private View vStep1, vStep2;
    /**
     * Kept equal to 1 or 2 in step with isStep1 and passed with totalPage to setCurrentPage.
     */
    private byte step = 1;
    private final byte totalPage = 2;
    
    /**
     * Shared by the number field and both code fields: phone keypad, a delete control and a
     * 25-character limit.
     */
    private HucnEditText createEditText(){
    	HucnEditText et = new HucnEditText(context);
        et.setInputType(InputType.TYPE_CLASS_PHONE);
        et.setDeleteEnable(true);
        et.setMaxLength(25);
        return et;
    }
    
	private void findViews() {
		vStep1 = containerView.findViewById(RP.id(context, "hucn_step1"));
		vStep2 = containerView.findViewById(RP.id(context, "hucn_step2"));
		tvTipTop = (TextView)containerView.findViewById(RP.id(context, "hucn_tv_tip_top"));
		tvOtherWay = (TextView)containerView.findViewById(RP.id(context, "hucn_tv_other_way"));
		btnNextStep = (Button)containerView.findViewById(RP.id(context, "hucn_btn_next_step"));
		btnOk = (Button)containerView.findViewById(RP.id(context, "hucn_btn_ok"));
		btnGetCodeOld = (Button)containerView.findViewById(RP.id(context, "hucn_btn_getcode"));
		btnGetCodeNew = (Button)containerView.findViewById(RP.id(context, "hucn_btn_getcode_new"));
	}
	
	/**
	 * Type 1 asks for a code to the current number and type 3 for the new one; isStep1 is read
	 * here when the request is sent, and read again in the callback when the reply arrives.
	 */
	private void getSMSVerifyCode(String mobile) {
		int type = 1;
		if(!isStep1) {
			type = 3;
		} 
		HucnDataCenter.getInstance().getSMSVerifyCode(context, new AjaxCallBack() {
			@Override
			public <T> void updateView(T t) {
				super.updateView(t);
				ToastUtil.showMessage(context, "验证码已下发至您手机");
				if(isStep1){
					timeOld = 60;
					btnGetCodeOld.setClickable(false);
					btnGetCodeOld.setTextColor(grayColor);
					// The first tick comes after one second, so the button shows 59 down to 1 and
					// is re-enabled about 60 seconds after the code was sent.
					handler.sendEmptyMessageDelayed(MSG_OLD, 1000);
				} else {
					timeNew = 60;
					btnGetCodeNew.setClickable(false);
					btnGetCodeNew.setTextColor(grayColor);
					handler.sendEmptyMessageDelayed(MSG_NEW, 1000);
				}
			}
		},mobile,type);
	}

	/**
	 * Needs containerView to be inflated already, so initView calls it only after inflating the
	 * layout.
	 */
	private void initEditView() {
		evCodeOld = createEditText();
    	evCodeOld.setHint("请输入短信验证码");
    	evCodeNew = createEditText();
    	evCodeNew.setHint("请输入短信验证码");
    	evNum = createEditText();
    	evNum.setHint("输入新的手机号");
        LinearLayout llEvOld = (LinearLayout)containerView.findViewById(RP.id(context, "hucn_ll_ev"));
        LinearLayout llEvNew = (LinearLayout)containerView.findViewById(RP.id(context, "hucn_ll_ev_code"));
        LinearLayout llEvNum = (LinearLayout)containerView.findViewById(RP.id(context, "hucn_ll_ev_num"));
        llEvOld.addView(evCodeOld);
        llEvNew.addView(evCodeNew);
        llEvNum.addView(evNum);
	}
	
	private static final int MSG_OLD = 0;
	private static final int MSG_NEW = 1;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
	 * messages are delivered on that thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_OLD:
				// Example: with timeOld at 2 the tick shows 1 and schedules another; at 1 the else
				// branch restores the button. The value 0 also reaches the else branch, which
				// gives an immediate reset.
				if(timeOld > 1){
					timeOld--;
					btnGetCodeOld.setText(HucnString.Lang("{0}秒重新获取",timeOld + ""));
					handler.sendEmptyMessageDelayed(MSG_OLD, 1000);
				}else {
					btnGetCodeOld.setClickable(true);
					btnGetCodeOld.setText("获取验证码");
					btnGetCodeOld.setTextColor(defaultColor);
				}
				break;
			case MSG_NEW:
				if(timeNew > 1){
					timeNew--;
					btnGetCodeNew.setText(HucnString.Lang("{0}秒重新获取",timeNew + ""));
					handler.sendEmptyMessageDelayed(MSG_NEW, 1000);
				}else {
					btnGetCodeNew.setClickable(true);
					btnGetCodeNew.setText("获取验证码");
					btnGetCodeNew.setTextColor(defaultColor);
				}
				break;
			}
		}
	};
	
	@Override
	protected void destroy() {
		// Drops any pending countdown ticks so none reach the buttons after the fragment is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards a "mobile" extra from any page started for a result, such as the one opened by
		// getSecretQuestions, as this fragment's own result.
		if(data != null && data.hasExtra("mobile")){
			setResult("mobile",data.getStringExtra("mobile"));
		}
	}
    
	private void setListener() {
		tvOtherWay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getSecretQuestions();
			}
		});
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bindingNewMobile();
			}
		});
		btnNextStep.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkOldMobileCode();
			}
		});
		btnGetCodeOld.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current number comes from the arguments bundle, not from any input; if it is
				// empty, only the hint is shown.
				String mobile = mBundle.getString("mobile");
				if(!HucnValidate.isEmpty(mobile)){
					getSMSVerifyCode(mobile);
				}
				else{
					ToastUtil.showMessage(context, getString(RP.string(context, "hucn_mobile_hint")));
				}
			}
		});
		btnGetCodeNew.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new number only has to be non-empty here; its format is not checked before
				// the request.
				if(!TextUtils.isEmpty(evNum.getText())){
					getSMSVerifyCode(evNum.getText().toString());
				} else {
					ToastUtil.showMessage(context, getString(RP.string(context, "hucn_mobile_hint")));
				}
			}
		});
	}
	
	/**
	 * Checks the number before the code, so with both empty only the number hint appears. On
	 * success the result is the mobile returned in the response, not the typed text, and any other
	 * response type is ignored.
	 */
	private void bindingNewMobile() {
		if(TextUtils.isEmpty(evNum.getText())){
			ToastUtil.showMessage(context, getString(RP.string(context, "hucn_mobile_hint")));
			return;
		}
		if(TextUtils.isEmpty(evCodeNew.getText())) {
			ToastUtil.showMessage(context, "请输入短信验证码");
			return;
		}
		String code = evCodeNew.getText().toString();
		String mobile = evNum.getText().toString();
		BindMobileForm form = new BindMobileForm();
		form.setMobile(mobile);
		form.setVerifyCode(code);
		
		HucnDataCenter.getInstance().bindMobileNumber(context, new AjaxCallBack() {
			@Override
			public <T> void updateView(T t) {
				if(t instanceof BindMobileForm) {
					BindMobileForm mobileForm = (BindMobileForm)t;
					super.updateView(t);
					ToastUtil.showMessage(context, "手机号码修改成功");
					setResult("mobile", mobileForm.getMobile());
				}
			}
		}, form);
	}

	private void checkOldMobileCode() {
		if(TextUtils.isEmpty(evCodeOld.getText())) {
			ToastUtil.showMessage(context, "请输入短信验证码");
			return;
		}
		String code = evCodeOld.getText().toString();
		String oldMobile = mBundle.getString("mobile");
		// With no current number in the arguments nothing is sent and no message is shown.
		if(!HucnValidate.isEmpty(oldMobile)){
			HucnDataCenter.getInstance().checkSMSVerifyCode(context, new AjaxCallBack() {
				@Override
				public <T> void updateView(T t) {
					super.updateView(t);
					// Switches to step two only after the server accepts the code and leaves the
					// old code field filled.
					isStep1 = false;
					vStep1.setVisibility(View.GONE);
					vStep2.setVisibility(View.VISIBLE);
					step = 2;
					evNum.requestFocus();
					setCurrentPage(step, totalPage);
					// Resets the new-number button so a countdown left from an earlier visit to
					// step two does not carry over.
					timeNew = 0;
					handler.sendEmptyMessage(MSG_NEW);
				}
			}, oldMobile, code);
		}
	}
	
	@Override
	protected View initView() {
		setTitle(getString(RP.string(context, "hucn_modify_bind_mobile")));
		setLeftButton(RP.drawable(context, "hucn_btn_back"), new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In step one the back button leaves the page. In step two it returns to step one,
				// clears the old code and resets its button, while the new number and its code are
				// kept.
				if(isStep1){
					AppHelper.hideSoftInput(context);
					if(!context.isFinishing()){
						context.onBackPressed();
					}
				} else {
					isStep1 = true;
					evCodeOld.setText("");
					timeOld = 0;
					handler.sendEmptyMessage(MSG_OLD);
					vStep1.setVisibility(View.VISIBLE);
					vStep2.setVisibility(View.GONE);
					step = 1;
					setCurrentPage(step, totalPage);
				}
			}
		});
		// Listeners are set before the inputs exist, which works because they read the inputs only
		// when clicked; the colors are loaded later and used only in callbacks.
		containerView = inflater.inflate(RP.layout(context, "hucn_modify_mobile_layout"), null);
		findViews();
		setListener();
		initEditView();
		grayColor = getResources().getColor(RP.color(context, "hucn_light_gray"));
		defaultColor = getResources().getColor(RP.color(context, "hucn_text_color"));
		setCurrentPage(step, totalPage);
		
		tvOtherWay.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btnGetCodeOld.setText("获取验证码");
		btnGetCodeNew.setText("获取验证码");
		String mobile = mBundle.getString("mobile");
		String show = "";
		// Masks the middle digits: for example "12345678901" becomes "123****8901". Numbers of
		// seven characters or fewer show nothing.
		if(!TextUtils.isEmpty(mobile) && mobile.length() > 7) {
			show = mobile.substring(0,3) + "****" + mobile.substring(7);
		}
		tvTipTop.setText("点击获取验证码，系统将向" + show + "下发验证短信");
		
		return containerView;
	}
	
	/**
	 * 发起获取密保问题，用于跳转修改绑定手机
	 */
	private void getSecretQuestions() {
		// Without a logged-in user the link does nothing. A failed request shows a message asking
		// the user to set security questions. Only a PasswordProtectionForm response opens the
		// next page, passing it as "data".
		User user = DataCenter.getInstance(getActivity()).getLoginUser();
		if (user != null) {
			HucnDataCenter.getInstance().getPasswordProtection(context, new AjaxCallBack() {
				@Override
				public void onFailure(String strMsg) {
					super.onFailure(strMsg);
					ToastUtil.showMessage(context, "尚未设置密码保护问题，请马上设置以提高账号安全");
				}

				@Override
				public <T> void updateView(T t) {
					if (t instanceof PasswordProtectionForm) {
						Bundle bundle = new Bundle();
						bundle.putString("fragment", TAG);
						bundle.putString("fragment", TAG);
						bundle.putBoolean("portrait", true);
						bundle.putSerializable("data",(PasswordProtectionForm) t);
						PageManager.go2ActivityForResult(context, bundle,ModifyMobileBySecretFragment.TAG);
					}
				}
			}, user.getName());
		}
	}
}
