/*
 * Shows a customer-service call prompt. show asks DataCenter for an id code and stores it only
 * when it is non-empty and not "0". When the request finishes, it either opens the dialer at once
 * (no stored code) or builds a full-width dialog that shows the code, with close and call buttons.
 * One shared instance keeps the code, dialog and inflated view between calls. initView must run
 * before initDialog, because the dialog takes containerView as its content.
 */
package cn.selrilor.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.utils.HucnValidate;
import cn.selrilor.common.utils.RP;
import cn.selrilor.sdk.DataCenter;

public class CallPhoneView {
	/**
	 * Created on the first getInstance call. idCode is never cleared, so a code from an earlier
	 * show stays in effect when a later request returns an empty or "0" value.
	 */
	private static CallPhoneView instance;
	private Dialog dialog;
	private View containerView;
	private String idCode;
	private TextView codeView;

	private CallPhoneView() {

	}

	public static CallPhoneView getInstance() {
		if (instance == null) {
			instance = new CallPhoneView();
		}
		return instance;
	}

	public void show(final Activity activity) {
		DataCenter.getInstance(activity).getIdCode(activity,
				new AjaxCallBack() {
					@Override
					public <T> void updateView(T t) {
						super.updateView(t);
						String id = (String) t;
						// Empty and "0" both count as no code, and either leaves any previous
						// idCode untouched.
						if (!HucnValidate.isEmpty(id) && !"0".equals(id)) {
							idCode = id;
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// The dialog decision is made here, not in updateView, so it reads idCode
						// after any value from the request has been stored.
						showDialog(activity);
					}
				});
	}

	private void showDialog(Activity activity) {
		if (TextUtils.isEmpty(idCode)) {
			// With no code there is nothing to display, so the user goes straight to the dialer.
			call(activity);
		} else {
			// Stops a dialog from being attached to an activity that is closing.
			if (activity.isFinishing()) {
				return;
			}

			// Every show inflates a new view and creates a new dialog, replacing the references
			// held from the previous call.
			initView(activity);
			initDialog(activity);

			if (dialog != null && !dialog.isShowing()) {
				WindowManager windowManager  = activity.getWindowManager();
		        Display display = windowManager.getDefaultDisplay();
		        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		        // The dialog's width is set to the whole display width before it is shown.
		        lp.width = display.getWidth(); //设置宽度
		        dialog.getWindow().setAttributes(lp);        
				dialog.show();
			}
		}
	}

	private void dismiss(Activity activity) {
		if (activity.isFinishing()) {
			return;
		}

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

	}

	private void initView(final Activity activity) {
		containerView = LayoutInflater.from(activity).inflate(
				RP.layout(activity, "hucn_id_code_layout"), null);
		codeView = (TextView) containerView.findViewById(RP.id(activity,
				"hucn_idcode_code_tv"));
		containerView.findViewById(
				RP.id(activity, "hucn_idcode_close_btn")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss(activity);
					}
				});
		containerView.findViewById(
				RP.id(activity, "hucn_idcode_call_btn")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						call(activity);
					}
				});
		
		codeView.setText(idCode);
	}

	private void initDialog(final Activity activity) {
		dialog = new HucnDialog(activity,
				RP.style(activity, "HUCNCustomDialog"));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(containerView);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
	}

	private void call(final Activity activity) {
		String mobile = activity.getString(RP.string(activity,
				"hucn_kefu_detail_mobile_no"));
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ mobile));
		// The dial intent carries FLAG_ACTIVITY_NEW_TASK along with the number from the string
		// resource.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

}
