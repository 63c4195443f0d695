/*
 * Builds the SDK's common dialogs with HucnDialog.Builder or LoadingDialog and shows each one at
 * once. Only the auto-login and loading methods return their dialog, so that callers can dismiss
 * it. The other methods show the dialog and keep no reference to it.
 */
package cn.selrilor.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import cn.selrilor.common.controller.HucnCallback;
import cn.selrilor.common.lan.HucnString;
import cn.selrilor.common.view.HucnDialog;
import cn.selrilor.common.view.LoadingDialog;

/** SDK 的常用弹窗：网络设置、初始化失败、自动登录、退出确认和加载中，每个方法显示并返回弹窗。 */
public class DialogUtils {

	/**
	 * 网络不可用时提示打开网络设置
	 */
	public static void showSettingNetWorkDialog(final Activity context) {
		HucnDialog.Builder builder = new HucnDialog.Builder(context);
		builder.setTitle("温馨提示");
		builder.setMessage("当前网络不可用，是否设置网络？");
		builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the system wireless settings on top of the calling activity.
				context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	/**
	 * 初始化失败提示
	 */
	public static void showInitFailDialog(Activity context, String msg) {
		HucnDialog.Builder builder = new HucnDialog.Builder(context);
		builder.setTitle("温馨提示");
		builder.setMessage(msg);
		// Only an OK button, with no listener, so closing the dialog triggers nothing else.
		builder.setPositiveButton("确定", null);
		builder.create().show();
	}

	/**
	 * 自动登录提示。取消按钮（点击后弹窗关闭）和返回键（取消弹窗）都取消自动登录；登录结束时由调用方关闭弹窗。
	 */
	public static HucnDialog showAutoLoginDialog(Activity context, String userName,
			DialogInterface.OnClickListener cancelBtn, DialogInterface.OnCancelListener cancelListener) {
		HucnDialog.Builder builder = new HucnDialog.Builder(context);
		builder.setTitle("自动登录");
		builder.setMessage(HucnString.Lang("帐号 {0} 正在登录...", userName));
		builder.setNegativeButton("取消", cancelBtn);
		builder.setOnCancelListener(cancelListener);
		HucnDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	/**
	 * 退出确认，确定后回调 doSomeThing
	 */
	public static void showExitDialog(Context context, final HucnCallback callback) {
		HucnDialog.Builder builder = new HucnDialog.Builder(context);
		builder.setTitle("温馨提示");
		builder.setMessage("您确定要退出游戏吗");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The callback gets null as its argument and must itself be non-null.
				callback.doSomeThing(null);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	public static Dialog showLoadingDialog(Activity context) {
		// Activity callers get a loading dialog that the back key cannot close.
		return showLoadingDialog(context, false);
	}

	/**
	 * 加载中弹窗，cancelable 决定返回键能否关闭
	 */
	public static Dialog showLoadingDialog(Context context, boolean cancelable) {
		// The HUCNCommonDialog style is looked up by name through RP at run time.
		LoadingDialog dialog = new LoadingDialog(context, RP.style(context, "HUCNCommonDialog"));
		dialog.setMsg("正在加载...");
		dialog.setCancelable(cancelable);
		// A touch outside never closes the dialog, whatever cancelable is, so only back (when
		// allowed) or the caller dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}
}
