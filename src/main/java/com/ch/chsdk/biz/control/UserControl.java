/*
 * Keeps the user session in step between the game, the server and the channel SDK. Login hands
 * device and user identifiers to the registered callback, and UserInfoBind parses the server's
 * user string into the shared user entity. EnterGame, LevelUp and PayAction send requests through
 * SDKHttpBiz. On an accepted reply they update that entity or forward the event to SDKMidControl.
 */
package com.ch.chsdk.biz.control;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.ch.chsdk.biz.http.SDKHttpBiz;
import com.ch.chsdk.callback.HttpDataCallBack;
import com.ch.chsdk.callback.UserLoginCallBack;
import com.ch.chsdk.core.CHSDKInstace;

public class UserControl {

	/**
	 * Must be set before Login; while it is null, Login does nothing and the relogin dialog cannot
	 * switch user.
	 */
	public static UserLoginCallBack callBack;

	/**
	 * Lets the asynchronous payment callbacks dismiss the dialog opened for the pending request.
	 */
	public static Dialog progressDialog;

	public static void Login(String PUserID, String UserName, String Token) {
		if (callBack != null) {
			CHSDKInstace.uEntity.Token = Token;
			long DeviceID = CHSDKInstace.sEntity.DeviceID;
			String DeviceNo = CHSDKInstace.sEntity.DeviceNo;
			int SourceID = CHSDKInstace.sEntity.SourceID;
			callBack.Success(DeviceID, DeviceNo, PUserID, UserName, SourceID, Token);
		}
	}

	public static void UserInfoBind(String UserInfo) {
		try {
			// Index 0 is skipped: index 1 is the numeric user ID, index 2 the raw user ID, and an
			// optional index 3 the name, which is empty when only three fields arrive. A missing
			// field or a non-numeric ID shows the relogin dialog.
			String[] LParams = UserInfo.split("\\|");
			CHSDKInstace.uEntity.UserID = Long.valueOf(LParams[1]);
			CHSDKInstace.uEntity.RUserID = LParams[2];
			CHSDKInstace.uEntity.UserName = LParams.length == 4 ? LParams[3] : "";

			System.out.println("UserID:" + CHSDKInstace.uEntity.UserID);
			System.out.println("RUserID:" + CHSDKInstace.uEntity.RUserID);
			System.out.println("UserName:" + CHSDKInstace.uEntity.UserName);
		} catch (Exception e) {
			CommonControl.MsgBoxShowReLogin("失败", "用户信息获取失败,请重新登陆!", CHSDKInstace.Context);
		}
	}

	public static void EnterGame(final long GRoleID, final String ServerNo, final String ServerName, final String RoleName,final int Level) {
		SDKHttpBiz.EnterGame(GRoleID, ServerNo, ServerName, RoleName, Level, new HttpDataCallBack() {
			@Override
			public void HttpSuccess(String _result) {
				// Only a positive role ID counts as acceptance; only then is the entity updated
				// and the SDK notified.
				long RoleID = Long.valueOf(_result);
				if (RoleID > 0) {
					CHSDKInstace.uEntity.GRoleID = GRoleID;
					CHSDKInstace.uEntity.RoleID = RoleID;
					CHSDKInstace.uEntity.Level = Level;
					CHSDKInstace.uEntity.ServerNo = ServerNo;
					CHSDKInstace.uEntity.ServerName = ServerName;
					CHSDKInstace.uEntity.RoleName = RoleName;
					SDKMidControl.Mid_SDK_EnterGame(Level);
				}
			}

			@Override
			public void HttpFail(int ErrCode) {
			}
		});
	}

	public static void LevelUp(final int Level) {
		SDKHttpBiz.LevelUp(Level, new HttpDataCallBack() {
			@Override
			public void HttpSuccess(String _result) {
				// Only the reply "1" counts as success.
				if (_result.equals("1")) {
					SDKMidControl.Mid_SDK_UpLevel(Level);
					CHSDKInstace.uEntity.Level = Level;
				}
			}

			@Override
			public void HttpFail(int ErrCode) {
			}
		});
	}

	public static void PayAction(String OutOrderNo, final int productId,
			final String ProductName, final int PayMoney, final int GMoney) {
		progressDialog = ProgressDialog.show(CHSDKInstace.Context, "提示",
				"正在提交支付请求...");
		SDKHttpBiz.PayAction(OutOrderNo, productId, ProductName, PayMoney,
				GMoney, new HttpDataCallBack() {
					@Override
					public void HttpSuccess(String _result) {
						progressDialog.dismiss();
						// "2" means channel top-up is locked and "0" is ignored. Any other reply
						// is taken as the server order number and passed to the SDK.
						if (_result.equals("2")) {
							CommonControl.MsgBoxShow("失败", "渠道充值已被锁定!",
									CHSDKInstace.Context);								
						} else if (!_result.equals("0")) {
							System.out.println("_________________________PaYnO:"
									+ _result);
							SDKMidControl.Mid_SDK_PayAction(_result, productId,
									ProductName, PayMoney, GMoney);
						}
					}

					@Override
					public void HttpFail(int ErrCode) {
						progressDialog.dismiss();
						CommonControl.MsgBoxShow("失败", "提交支付请求失败,请重新尝试!",
								CHSDKInstace.Context);
					}
				});
	}

}
