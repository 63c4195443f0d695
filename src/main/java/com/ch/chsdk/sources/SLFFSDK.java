/*
 * Adapts the abstract SDK contract to HUCNSdk, forwarding each call to the platform singleton and
 * reading the shared CHSDKInstace.Context and uEntity. Login is asynchronous: sdkLogin hands the
 * listener to HUCNSdk. Its callbacks pass a successful login to UserControl.Login, reopen login on
 * cancel, or log out and kill the process on exit. sdkEnterGame and sdkPay read uEntity's server
 * and role fields, so these must be filled first.
 */
package com.ch.chsdk.sources;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.selrilor.sdk.HUCNSDkListener;
import cn.selrilor.sdk.HUCNSdk;

import com.ch.chsdk.biz.control.UserControl;
import com.ch.chsdk.core.CHSDKInstace;

public class SLFFSDK extends BCHAnySDK {

	private HUCNSDkListener sdkListener = new HUCNSDkListener() {
		@Override
		public void exitApp() {
			Toast.makeText(CHSDKInstace.Context, "退出游戏", Toast.LENGTH_SHORT)
					.show();
			// Server exit and the game-server logout notice run before the process is killed,
			// because nothing after killProcess executes.
			HUCNSdk.getInstance().ExitServer();

			// 向游戏服通知 玩家登出
			UserControl.callBack.Logout(CHSDKInstace.uEntity.UserID,
					CHSDKInstace.uEntity.UserName);

			int pid = android.os.Process.myPid();
			// 杀死当前进程
			android.os.Process.killProcess(pid);
		}

		@Override
		public void cancelLogin() {
			// Cancelling reopens the login prompt, so it appears again after every cancel.
			sdkLogin();
		}

		@Override
		public void LoginSuccess(String useid, String sign, String timetamp) {
			Log.i("kkkk", "lfflogin2222222222222222");
			// The account name is passed empty, and the token joins sign and timestamp, so sign
			// abc with time 123 gives abc_123.
			UserControl.Login(useid, "", sign + "_" + timetamp);
		}
	};

	@Override
	public void sdkInit() {
		Log.i("kkkk", "lff");
	}

	@Override
	public void sdkLogin() {
		Log.i("kkkk", "lfflogin");
		Log.i("kkkk", "lfflogin111");

		HUCNSdk.getInstance().Login(CHSDKInstace.Context, sdkListener);
	}

	@Override
	public void sdkEnterGame(int Level) {
		// Stays 0 when ServerNo is null or not numeric, because the parse error is swallowed.
		int ServerNo = 0;
		try {
			ServerNo = Integer.parseInt(CHSDKInstace.uEntity.ServerNo);
		} catch (Exception e) {
		}
		HUCNSdk.getInstance().ServerLogin(ServerNo);

		Log.i("kkkk", "RoleName::" + CHSDKInstace.uEntity.RoleName);
		HUCNSdk.getInstance().UpdateNickName(CHSDKInstace.uEntity.RoleName);
	}

	@Override
	public void sdkPay(String OutPayNo, int ProductID, String ProductName,
			int Money, int GMoney) {

		// Builds the double through text, so Money 30 becomes "30.00" and parses to 30.0.
		double amount = Double.parseDouble(Money + ".00");

		Bundle params = new Bundle();
		// 充值的服务器id
		params.putInt("serverId", Integer.parseInt(CHSDKInstace.uEntity.ServerNo));
		// 游戏传入的金额，充值的金额
		params.putDouble("amount", amount);
		// 游戏方订单号
		params.putString("extraInfo", OutPayNo);
		params.putBoolean("once", true);
		// 不显示平台虚拟货币单位
		params.putBoolean("hideunit", true);

		HUCNSdk.getInstance().Recharge(params);
	}

	@Override
	public void sdkLogout() {
		HUCNSdk.getInstance().GameExit();
	}

	@Override
	public void sdkResume() {
		HUCNSdk.onResume(CHSDKInstace.Context);
	}

	@Override
	public void sdkPause() {
		HUCNSdk.onPause(CHSDKInstace.Context);
	}

	@Override
	public void sdkStop() {
	}

	@Override
	public void sdkUpLevel(int LV) {
		HUCNSdk.getInstance().UpdateLevel(LV);
	}

	@Override
	public void sdkDestroy() {
	}

}
