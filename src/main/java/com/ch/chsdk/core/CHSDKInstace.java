/*
 * Static entry point for the game: it holds the shared sEntity, uEntity, gEntity and Activity that
 * the HTTP, config and control code read, and forwards each call to UserControl or SDKMidControl.
 * CH_SDKInit must store the Activity before code that reads Context runs; CH_SDKDestroy also sends
 * a logout request.
 */
package com.ch.chsdk.core;

import android.app.Activity;

import com.ch.chsdk.biz.control.SDKControl;
import com.ch.chsdk.biz.control.SDKMidControl;
import com.ch.chsdk.biz.control.UserControl;
import com.ch.chsdk.biz.http.SDKHttpBiz;
import com.ch.chsdk.callback.UserLoginCallBack;
import com.ch.chsdk.entity.GameInfoEntity;
import com.ch.chsdk.entity.SDKInfoEntity;
import com.ch.chsdk.entity.UserInfoEntity;

public class CHSDKInstace {

	public static SDKInfoEntity sEntity = null;
	public static UserInfoEntity uEntity = null;
	public static GameInfoEntity gEntity = null;
	public static Activity Context = null;
	
	public static boolean isDebug = true;

	/**
	 * Keeps the first non-null config; once gEntity is set, later calls do nothing.
	 */
	public static void CH_LoadConfig(GameInfoEntity _gEntity) {
		if (gEntity == null) {
			gEntity = _gEntity;
		}
	}

	public static void CH_SDKInit(Activity _context) {
		CHSDKInstace.Context = _context;
		// Context is replaced on every call, but initialization runs only while sEntity is still
		// null.
		if (CHSDKInstace.sEntity == null) {
			SDKControl.Init();
			SDKMidControl.Mid_SDK_Init(Context);
		}
	}

	public static void CH_Login(UserLoginCallBack callBack) {
		// A null callback keeps whatever UserControl.callBack was set before.
		if (callBack != null) {
			UserControl.callBack = callBack;
		}
		SDKMidControl.Mid_SDK_Login();
	}

	public static void CH_UserInfoBind(String TokenResult) {
		UserControl.UserInfoBind(TokenResult);
	}

	public static void CH_EnterGame(String ServerNo, String ServerName,
			long RoleID, String RoleName, int Level) {
		UserControl.EnterGame(RoleID, ServerNo, ServerName, RoleName, Level);
	}

	public static void CH_UserUpLevel(int Level) {
		UserControl.LevelUp(Level);
	}

	public static void CH_PayAction(String OutPayNo, String ServerNo,
			int productId, String ProductName, int Money, int PMoney) {
		// ServerNo is not forwarded; the order request in SDKHttpBiz takes ServerNo from uEntity.
		UserControl.PayAction(OutPayNo, productId, ProductName, Money, PMoney);
	}

	public static void CH_UserLogout() {
		SDKMidControl.Mid_SDK_Logout();
	}

	public static void CH_SDKPause() {
		SDKMidControl.Mid_SDK_Pause();
	}

	public static void CH_SDKStop() {
		SDKMidControl.Mid_SDK_Stop();
	}

	public static void CH_SDKResume() {
		SDKMidControl.Mid_SDK_Resume();
	}

	public static void CH_SDKDestroy() {
		SDKMidControl.Mid_SDK_Destroy();
		SDKHttpBiz.LogOut(null);
	}
}
