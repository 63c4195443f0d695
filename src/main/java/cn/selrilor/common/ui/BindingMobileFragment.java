/*
 * Screen for binding a phone number: the user types a number, requests an SMS code, enters it and
 * submits. initView inflates containerView before initEditView and initListener, which both look
 * up views inside it. The get-code button calls getSMSVerifyCode, and its success starts a Handler
 * countdown that greys out and disables the button. Submit checks both fields and calls
 * bindMobileNumber, and its success shows a toast and sets the result. The time field and both
 * colours are shared between the listener setup and the countdown.
 */
package cn.selrilor.common.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.selrilor.common.controller.HucnDataCenter;
import cn.selrilor.common.lan.HucnString;
import cn.selrilor.common.model.BindMobileForm;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.ui.base.HucnFragment;
import cn.selrilor.common.utils.HucnValidate;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ToastUtil;
import cn.selrilor.common.view.HucnEditText;

public class BindingMobileFragment extends HucnFragment
{

	public static final String TAG = BindingMobileFragment.class.getName();
	private int time;
	private int grayColor;
	private int defaultColor;

	@Override
	protected View initView()
	{
		setTitle(getString(RP.string(context, "hucn_binding_mobile")));
		setLeftButton(RP.drawable(context, "hucn_btn_back"), goBack);
		
		// Both colours are read before initListener and waitForCode, which use them to show the
		// get-code button as enabled or greyed out.
		grayColor = getResources().getColor(RP.color(context, "hucn_light_gray"));
		defaultColor = getResources().getColor(RP.color(context, "hucn_text_color"));
		
		containerView = inflater.inflate(RP.layout(context, "hucn_binding_mobile_layout"), null);

		layout2 = (LinearLayout) containerView.findViewById(RP.id(context, "hucn_binding_setting_layout2"));

		initEditView();
		initListener();
		resetView();
		return containerView;
	}

	private HucnEditText mobileText;
	private HucnEditText codeText;
	private LinearLayout layout2;

	private void initEditView()
	{
		mobileText = new HucnEditText(context);
		// The number field is capped at 11 characters with a phone keypad; the code field below is
		// capped at 8.
		mobileText.setMaxLength(11);
		mobileText.setInputType(InputType.TYPE_CLASS_PHONE);
		mobileText.setDeleteEnable(true);
		mobileText.setHint(getString(RP.string(context, "hucn_mobile_hint")));

		codeText = new HucnEditText(context);
		codeText.setMaxLength(8);
		codeText.setDeleteEnable(true);
		codeText.setHint("请输入短信验证码");

		LinearLayout mobileLayout = (LinearLayout) containerView.findViewById(RP.id(context, "hucn_binding_mobile_ly"));

		LinearLayout codeLayout = (LinearLayout) containerView.findViewById(RP.id(context, "hucn_binding_yanzhengma_ly"));
		mobileLayout.addView(mobileText);
		codeLayout.addView(codeText);
	}

	private Button getCodeBtn;
	private View.OnClickListener submitListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			bindingMobile();
		}
	};

	private void initListener()
	{
		getCodeBtn = (Button) containerView.findViewById(RP.id(context, "hucn_reset_getcode_btn"));
		getCodeBtn.setText("获取验证码");
		getCodeBtn.setTextColor(defaultColor);
		getCodeBtn.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						getSMSVerifyCode();
					}
				});
		containerView.findViewById(RP.id(context, "hucn_binding_submit_btn")).setOnClickListener(submitListener);
	}

	private void resetView()
	{
		layout2.setVisibility(View.VISIBLE);
	}

	@SuppressLint("HandlerLeak")
	private void showSuccessToast()
	{
		ToastUtil.showMessage(getActivity(), "手机绑定成功");
		Handler handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					super.handleMessage(msg);
					setResult();
				}
			};
		// The setResult() call is delayed 1200 ms after the toast and runs on the thread that
		// created the Handler.
		handler.sendMessageDelayed(handler.obtainMessage(0), 1200);
	}

	private void bindingMobile()
	{
		final String code = codeText.getText().toString();
		final String mobile = mobileText.getText().toString();

		// The number is checked before the code. If both are empty, only the number hint is shown
		// and nothing is sent.
		if (HucnValidate.isEmpty(mobile))
		{
			ToastUtil.showMessage(context, getString(RP.string(context, "hucn_mobile_hint")));
		} else if (HucnValidate.isEmpty(code))
		{
			ToastUtil.showMessage(context, "请输入短信验证码");
		} else
		{
			BindMobileForm data = new BindMobileForm();
			data.setMobile(mobile);
			data.setVerifyCode(code);

			HucnDataCenter.getInstance().bindMobileNumber(context, new AjaxCallBack()
				{
					@Override
					public <T> void updateView(T value)
					{
						super.updateView(value);

						showSuccessToast();
						// This runs right after showSuccessToast returns, so this setResult
						// happens before the delayed one.
						setResult("mobile", mobile);
					}
				}, data);

		}
	}

	private void getSMSVerifyCode()
	{
		String mobile = mobileText.getText().toString();

		// An empty number only shows the hint and sends no request.
		if (HucnValidate.isEmpty(mobile))
		{
			ToastUtil.showMessage(context, getString(RP.string(context, "hucn_mobile_hint")));
		} else
		{
			HucnDataCenter.getInstance().getSMSVerifyCode(context, new AjaxCallBack()
				{
					@Override
					public <T> void updateView(T value)
					{
						super.updateView(value);
						ToastUtil.showMessage(context, "验证码已下发至您手机");

						waitForCode();
					}
				}, mobile, 1);
		}
	}

	@SuppressLint("HandlerLeak")
	private void waitForCode()
	{
		// The first message carries what=60 after one second. Each message shows its value,
		// decrements time and reschedules itself with the new value, so the button reads 60, 59
		// and so on down to 1. On what=0, about 61 seconds after the start, the button becomes
		// clickable again with its original text and colour.
		time = 60;
		getCodeBtn.setClickable(false);
		getCodeBtn.setTextColor(grayColor);

		final Handler handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					// The label is set even when what reaches 0, and then the branch below
					// overwrites it.
					getCodeBtn.setText(HucnString.Lang("{0}秒重新获取", msg.what + ""));
					if (msg.what < 1)
					{
						getCodeBtn.setClickable(true);
						getCodeBtn.setText("获取验证码");
						getCodeBtn.setTextColor(defaultColor);
					} else
					{
						--time;
						sendEmptyMessageDelayed(time, 1000);
					}
				}
			};

		handler.sendEmptyMessageDelayed(time, 1000);
	}
}
