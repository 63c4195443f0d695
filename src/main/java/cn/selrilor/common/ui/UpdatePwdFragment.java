/*
 * Changes the password of the bundle's "username" account using three text fields: old, new and
 * confirmation. Submit runs verify, then resetPasswordByPassword, which sends an AuthForm carrying
 * the old password along with the new one. A LoginResponse result is saved with the new password,
 * followed by a toast and, 1200 ms later, setResult(). For logged-in accounts whose name starts
 * with "qq" or "sina", the old-password field is prefilled from the stored user record.
 */
package cn.selrilor.common.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.selrilor.common.controller.HucnDataCenter;
import cn.selrilor.common.db.UserDBUtils;
import cn.selrilor.common.model.AuthForm;
import cn.selrilor.common.model.LoginResponse;
import cn.selrilor.common.model.User;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.ui.base.HucnFragment;
import cn.selrilor.common.utils.HucnEncrypt;
import cn.selrilor.common.utils.HucnValidate;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ToastUtil;
import cn.selrilor.common.view.HucnEditText;
import cn.selrilor.sdk.DataCenter;

public class UpdatePwdFragment extends HucnFragment {
	public static final String TAG = UpdatePwdFragment.class.getName();
	private HucnEditText passText1;
	private HucnEditText passText2;
	private HucnEditText passText3;

	@Override
	protected View initView() {
		setTitle(getString(RP.string(context, "hucn_update_pwd")));
		setLeftButton(RP.drawable(context, "hucn_btn_back"), goBack);
		containerView = inflater.inflate(
				RP.layout(context, "hucn_update_pwd_layout"), null);
		containerView.findViewById(
				RP.id(context, "hucn_updatepw_submit_btn")).setOnClickListener(
				listener);

		initEditText();
		// initPass writes into passText1, so it must follow initEditText.
		initPass();
		return containerView;
	}

	private void initEditText() {
		passText1 = createEditText();
		passText2 = createEditText();
		passText3 = createEditText();
		passText1.setHint(getString(RP.string(context,
				"hucn_reset_pwd_input_old_pass")));
		passText2.setHint(getString(RP.string(context,
				"hucn_reset_pwd_input_new_pass")));
		passText3.setHint(getString(RP.string(context,
				"hucn_reset_pwd_input_sure_pass")));

		LinearLayout l1 = (LinearLayout) containerView
				.findViewById(RP.id(context, "hucn_updatepw_user_password"));
		LinearLayout l2 = (LinearLayout) containerView.findViewById(RP.id(
				context, "hucn_updatepw_new_password1"));
		LinearLayout l3 = (LinearLayout) containerView.findViewById(RP.id(
				context, "hucn_updatepw_new_password2"));
		l1.addView(passText1);
		l2.addView(passText2);
		l3.addView(passText3);
	}

	/**
	 * All three fields share one setup: plain text input, a 15-character limit and a delete
	 * control.
	 */
	private HucnEditText createEditText() {
		HucnEditText editText = new HucnEditText(context);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		editText.setMaxLength(15);
		editText.setDeleteEnable(true);
		return editText;
	}

	private boolean verify() {
		boolean value = false;
		String pass1 = passText1.getText().toString();
		String pass2 = passText2.getText().toString();
		String pass3 = passText3.getText().toString();
		// The first failing rule shows its toast and returns false. The rules, in order: old, new
		// and confirmation filled, new accepted by isValidPassword, new differing from old, and
		// confirmation matching new. Old "abc123" with new "abc123" passes the earlier checks and
		// stops on hint4.
		if (HucnValidate.isEmpty(pass1)) {
			ToastUtil.showMessage(context, getString(RP.string(context,
					"hucn_reset_pwd_input_old_pass")));
		} else if (HucnValidate.isEmpty(pass2)) {
			ToastUtil.showMessage(context, getString(RP.string(context,
					"hucn_reset_pwd_input_new_pass")));
		} else if (HucnValidate.isEmpty(pass3)) {
			ToastUtil.showMessage(context, getString(RP.string(context,
					"hucn_reset_pwd_input_sure_pass")));
		} else if (!HucnValidate.isValidPassword(pass2)) {
			ToastUtil.showMessage(
					context,
					getString(RP.string(context, "hucn_password"))
							+ getString(RP.string(context, "hucn_password_tip")));
		} else if (pass1.equals(pass2)) {
			ToastUtil.showMessage(context,
					getString(RP.string(context, "hucn_update_pwd_hint4")));
		} else if (!pass3.equals(pass2)) {
			ToastUtil.showMessage(context,
					getString(RP.string(context, "hucn_update_pwd_hint3")));
		} else
			value = true;
		return value;
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (verify()) {
				submitThePass();
			}
		}

	};

	private void submitThePass() {
		String userName = mBundle.getString("username");
		// Read from the confirmation field, which verify has already required to match the new
		// password.
		final String pass = passText3.getText().toString();
		AuthForm form = new AuthForm();
		form.setName(userName);
		// The platform type depends on the name prefix: "qq…" gives 4 and "sina…" gives 3. Other
		// names leave it unset.
		if (userName.startsWith("qq"))
			form.setPlatType(4);
		else if (userName.startsWith("sina"))
			form.setPlatType(3);
		// The form carries the old password, and the new one is passed as a separate argument.
		form.setPassword(passText1.getText().toString());
		HucnDataCenter.getInstance().resetPasswordByPassword(context,
				new AjaxCallBack() {
					@Override
					public <T> void updateView(T t) {
						super.updateView(t);
						// Only a LoginResponse is saved, together with the new plain password. Any
						// other result shows no success toast.
						if (t instanceof LoginResponse) {
							HucnDataCenter.getInstance().saveUserInfo(context,
									(LoginResponse) t, pass);
							showSuccessToast();
						}
					}
				}, form, pass);
	}

	@SuppressLint("HandlerLeak")
	private void showSuccessToast() {
		ToastUtil.showMessage(getActivity(),
				getString(RP.string(context, "hucn_update_pwd_success")));
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				setResult();
			}
		};
		// The result is delayed by 1200 ms, so the toast is on screen before setResult() runs.
		handler.sendMessageDelayed(handler.obtainMessage(0), 1200);
	}

	private void initPass() {
		DataCenter datacenter = DataCenter.getInstance(context);
		if (datacenter.getLoginUser() != null) {
			User user = datacenter.getLoginUser();
			// Prefill applies only to a logged-in user whose name starts with "qq" or "sina" and
			// whose stored record has a non-empty password.
			if (user != null
					&& (user.getName().startsWith("qq") || user.getName()
							.startsWith("sina"))) {
				User lastUser = UserDBUtils.geUserByName(context,
						user.getName());
				if (lastUser != null
						&& !TextUtils.isEmpty(lastUser.getPassword())) {
					String lastpass = new HucnEncrypt("sign").getDecodeString(lastUser
							.getPassword());
					passText1.setText(lastpass
							.substring(lastpass.indexOf("_") + 1));
					// Puts the cursor at the end of the prefilled text.
					passText1
							.setSelection(passText1.getText().toString().length());
				}
			}
		}
	}
}
