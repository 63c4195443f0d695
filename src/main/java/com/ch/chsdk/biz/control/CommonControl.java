/*
 * Shows alert dialogs on a given Activity, each with a single confirm button. The button either
 * just closes the dialog, finishes the Activity, or asks the registered login callback to switch
 * user. ServerTranError turns a server error code into a title and message and shows them with one
 * of the first two kinds.
 */
package com.ch.chsdk.biz.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class CommonControl {
	
	/**
	 * Each text holds a title and a message separated by a pipe; splitting on the escaped pipe
	 * gives the title at index 0 and the body at index 1.
	 */
	private static final String ErrBusy = "拥挤|亲，游戏玩家太多，过会儿再尝试吧！";
	private static final String ErrException = "异常|亲，服务器出异常，过会儿再尝试吧！";
	private static final String ErrManage = "维护|亲，服务器维护啦，过会儿再尝试吧！";
	
	public static void ServerTranError(int ErrCode,Activity content,Boolean isClose){
		String[] Msg;
		// -404 picks the busy text, 404 the maintenance text, and every other code falls to the
		// exception text.
		switch (ErrCode) {
		case -404:
			Msg = ErrBusy.split("\\|");
			break;
		case 404:
			Msg = ErrManage.split("\\|");
			break;
		default:
			Msg = ErrException.split("\\|");
			break;
		}		
		if(isClose){
			MsgBoxShowFinish(Msg[0], Msg[1],content);
		}else{
			MsgBoxShow(Msg[0], Msg[1],content);			
		}
	}

	public static void MsgBoxShow(String title, String msg,
			Activity content) {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
				content);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", null);
		builder.show();
	}


	public static void MsgBoxShowFinish(String title, String msg,
				final Activity content) {
			android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
					content);
			builder.setTitle(title);
			builder.setMessage(msg);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					content.finish();
				}
			});
			builder.show();
		}
	
	public static void MsgBoxShowReLogin(String title, String msg,final Activity content) {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
				content);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The switch request goes out only when UserControl has a callback registered;
				// otherwise confirming just closes the dialog.
				if(null!=UserControl.callBack){
					UserControl.callBack.SwitchUser(0, null);
				}
			}
		});
		builder.show();
	}
	
}
