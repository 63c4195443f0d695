/*
 * Runs a registration screen: it prefills an account and password, checks a typed account with the
 * server when the account field loses focus, validates both fields locally on submit, and
 * registers only if the agreement box is checked. On success it returns the server's sign, uid and
 * timestamp to the calling activity and closes it. Tip views show each rule in gray when the field
 * is fine or in red when it is not. When the account is taken, the tip shows a red suggestion that
 * the user can tap to use.
 */
package cn.selrilor.common.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrilor.common.constans.HUCNExtra;
import cn.selrilor.common.controller.HucnDataCenter;
import cn.selrilor.common.controller.PageManager;
import cn.selrilor.common.lan.HucnString;
import cn.selrilor.common.model.LoginResponse;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.ui.base.HucnFragment;
import cn.selrilor.common.utils.HucnMath;
import cn.selrilor.common.utils.HucnValidate;
import cn.selrilor.common.utils.JsonUtil;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ToastUtil;
import cn.selrilor.common.view.HucnEditText;

import java.util.Map;

public class RegisterFragment extends HucnFragment {

	public static final String TAG = RegisterFragment.class.getName();
	/**
	 * Last account sent for the availability check or taken from a suggestion; the focus listener
	 * skips text equal to it, so the same name is not checked twice.
	 */
	private String account = "";
	private HucnEditText accountText;
	private HucnEditText passText;
	// 用户注册的提示
	private String accountTip = "";
	private String passwordTip = "";
	private TextView passTipView;
	private TextView accountTipView;

	/**
	 * Gray used to show a tip in its normal state; showTip switches between it and Color.RED.
	 */
	private int defaultColor;
	private CheckBox cbxUserAgreement;

	@Override
	protected View initView() {
		//设置Title,左侧button
		setTitle(getString(RP.string(context, "hucn_register")));
		setLeftButton(RP.drawable(context, "hucn_btn_back"), goBack);
		
        accountTip = getString(RP.string(context, "hucn_account_tip"));
        passwordTip = getString(RP.string(context, "hucn_password_tip"));
        
        defaultColor = getResources().getColor(RP.color(context, "hucn_text_gray"));
        //初始化页面控件信息
		containerView = inflater.inflate(RP.layout(context, "hucn_register_layout"),null);
		passTipView = (TextView) containerView.findViewById(RP.id(context, "hucn_reg_password_tip_tv"));
		accountTipView = (TextView) containerView.findViewById(RP.id(context, "hucn_reg_account_tip_tv"));
		this.cbxUserAgreement = (CheckBox)containerView.findViewById(RP.id(context, "hucn_user_agreement_cbx"));
		// The agreement box starts checked; while it is unchecked, registration is refused with a
		// toast.
		this.cbxUserAgreement.setChecked(true);
		//查看软件许可协议
		containerView.findViewById(RP.id(context, "hucn_tv_user_agreement")).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("fragment", TAG);
				PageManager.go2Activity(context, bundle, UserAgreementFragment.TAG);
			}
		});
		initEditText();

		// Must run after initEditText, since it writes into the fields created there.
		createAAccount();
		
		initLayoutListener();
		
		return containerView;
	}

	private void initEditText() {
		LinearLayout layout2 = (LinearLayout) containerView.findViewById(RP.id(context, "hucn_user_password_ev"));
		LinearLayout layout1 = (LinearLayout) containerView.findViewById(RP.id(context, "hucn_reg_user_account_ev"));
		
		accountText = new HucnEditText(context);
		// Both the account and password fields are capped at 15 characters.
		accountText.setMaxLength(15);
		accountText.setDeleteEnable(true);
		accountText.setHint(getString(RP.string(context, "hucn_account_hint")));
		
		layout1.addView(accountText);
		
		passText = new HucnEditText(context);
		passText.setMaxLength(15);
        passText.setDeleteEnable(true);
		passText.setHint(getString(RP.string(context, "hucn_password_hint")));
		
		layout2.addView(passText);

	}

	private void initLayoutListener() {
		accountText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String temp = accountText.getText().toString();

				// Checks only when the field loses focus holding more than 4 characters that
				// differ from the last checked account; e.g. "ab12" (4) is skipped, while "ab123"
				// is checked once and not again until edited. account is set before the request,
				// so blurring again does not resend it.
				if (!hasFocus && !HucnValidate.isEmpty(temp) && !temp.equals(account) && temp.length() > 4) {
						account = temp;
						checkAccount(temp);
				}
			}
		});
		containerView.findViewById(RP.id(context, "hucn_user_register_btn")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Local validation runs first and updates the tips; the agreement box is consulted
				// only when both fields pass.
				if(RegisterFragment.this.isValidate()){
					if (cbxUserAgreement.isChecked()) {
						reg();
					}else{
						ToastUtil.showMessage(context,getString(RP.string(context, "hucn_reg_cbx_no_checked")));
					}
				}
				
			}
		});
		
	}

	private void createAAccount() {
		// The account joins a part drawn from the letter alphabet with count 2 and then a part
		// from the digit alphabet with count 7, so letters come first; the password is drawn from
		// digits with count 6.
		String temp = HucnMath.getRandomString("abcdefghijklmnopqrstuvwxyz", 2) + HucnMath.getRandomString("0123456789", 7);
		accountText.setText(temp);
		passText.setText(HucnMath.getRandomString("0123456789", 6));
		// Moves the cursor to the end of the prefilled account.
		accountText.setSelection(accountText.getText().toString().length());
	}


	private void reg() {
		String account  = accountText.getText().toString();
		String pass = passText.getText().toString();
		// 请求服务器 注册
		HucnDataCenter.getInstance().register(context, account, pass , new HucnDataCenter.IUser() {
			@Override
			public void doSuccess(LoginResponse loginResponse) {
				// 在注册成功后，设置好响应Intent，调用setResult()并返回给上一class
				ToastUtil.showAnimationToast(getActivity(), "恭喜您注册成功");
				setResult(loginResponse);
			}
		});
	}

	private void setResult(LoginResponse response) {
		Intent result = new Intent();
		result.putExtra("sign", response.getSign());
		// The numeric uid and timestamp are turned into strings by concatenating with "", so they
		// travel as string extras.
		result.putExtra("uid", response.getUserId() + "");
		result.putExtra("timestamp", response.getTimestamp() + "");
		// Echoes the "fragment" value from the bundle this screen was opened with.
		result.putExtra("fragment", mBundle.getString("fragment"));
		// context is the hosting activity: it receives the result under HUCNExtra.RESULTCODE and
		// then finishes.
		context.setResult(HUCNExtra.RESULTCODE, result);
		context.finish();
	}

	/**
	 * Returns true only when the account is non-empty, passes isValidAccount and is not all
	 * digits, and the password is non-empty and passes isValidPassword. The password is checked
	 * only after the account passes, so a bad account leaves the password tip unchanged. Each
	 * failing field gets its tip in red, and each passing one goes back to gray.
	 */
	private boolean isValidate() {
 
		boolean flag = false;
		String temp = accountText.getText().toString();
		String pass = passText.getText().toString();

       
       
        // check account
		if (HucnValidate.isEmpty(temp)) {
			showTip(accountTipView, accountTip, Color.RED);
		}else if (HucnValidate.isValidAccount(temp)) {
			showTip(accountTipView, accountTip, defaultColor);
			//check account is numeric
			if (HucnValidate.isNumeric(temp)) {
				// This runs after the gray reset above, so an all-digit account ends up with the
				// red message.
				showTip(accountTipView, "帐号不能为纯数字", Color.RED);
			}else{
				// check password
				if (HucnValidate.isEmpty(pass)) {
					showTip(passTipView, passwordTip, Color.RED);
				} else if (HucnValidate.isValidPassword(pass)){
					showTip(passTipView, passwordTip, defaultColor);
					flag = true;
				} else {
					showTip(passTipView,passwordTip,Color.RED);
				}
			}
		} else {
			showTip(accountTipView,accountTip,Color.RED);
		}
		return flag;
	}

    private void checkAccount(String account){
    	HucnDataCenter.getInstance().checkAccount(context, account, new AjaxCallBack() {
    		
    		@Override
    		public <T> void updateView(T data) {
    			// A null response leaves the tip untouched.
    			if (data != null) {
					updateTipView(data.toString());
				}
    		}
    		
    		@Override
    		public void onFailure(String msg) {
    			super.onFailure(msg);
    			// On failure the account tip reverts to the normal rule text instead of showing an
    			// error.
    			showTip(accountTipView, accountTip, defaultColor); 
    		}
    	});
    }

    private void updateTipView(String data){
		Map<String, Object> map = JsonUtil.read2Map(data);
		// Only a non-null "name" entry marks the account as taken; any other response changes
		// nothing.
		if( map.containsKey("name") && map.get("name") != null  ) {
			final String temp = map.get("name").toString();
			showTip(accountTipView,HucnString.Lang("该帐号已存在,推荐帐号：{0}", temp),Color.RED);
			// The listener is attached after showTip, because showTip clears the tip's click
			// listener.
			if (accountTipView != null) {
				accountTipView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Storing the suggestion in account keeps the focus listener from checking
						// it again; the closing showTip also removes this listener.
						account = temp;
						accountText.setText(temp);
						accountText.setSelection(accountText.getText().toString().length());
						showTip(accountTipView,accountTip,defaultColor);	
					}
				});
			}
		}
    }
    
    private void showTip(TextView tipView, String tipTxet, int color){
		// Null views and empty text are ignored. Clearing the click listener means a suggestion
		// from an earlier check can no longer be tapped once the tip changes.
		if( tipView != null && !HucnValidate.isEmpty(tipTxet)){
			tipView.setText(tipTxet);
			tipView.setTextColor(color);
			tipView.setOnClickListener(null);
		}
    }

	@Override
	protected void destroy() {
		account = null;
		accountTip = null;
		passwordTip = null;
		passText = null;
		accountText = null;

		passTipView = null;
		accountTipView = null;
	}

}
