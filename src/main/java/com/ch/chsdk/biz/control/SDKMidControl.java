/*
 * Forwards login, lifecycle, level and payment events to a channel SDK implementation chosen at
 * runtime. The class name comes from CHSDKInstace.sEntity.SDKClsPath, which must be filled before
 * the first call. Each Mid_SDK method logs its name and delegates to the lazily created instance.
 */
package com.ch.chsdk.biz.control;

import android.app.Activity;

import com.ch.chsdk.core.CHSDKInstace;
import com.ch.chsdk.sources.BCHAnySDK;

public class SDKMidControl {
	
	 /**
	  * Once created, the instance is reused even if SDKClsPath later changes.
	  */
	 private static BCHAnySDK _anySDK = null;  
	  public static BCHAnySDK anySDK() { 
		  System.out.println(CHSDKInstace.sEntity.SDKClsPath);
	        if (_anySDK == null) {   
	        	try {
	        		// The named class must be a BCHAnySDK with an accessible no-argument
	        		// constructor. Any failure is logged and returns null, and the next call tries
	        		// again.
	        		_anySDK = (BCHAnySDK) Class.forName(CHSDKInstace.sEntity.SDKClsPath).newInstance();
				} catch (Exception e) {
					System.out.println("No Find Class Path:" + CHSDKInstace.sEntity.SDKClsPath);
					return null;
				}             	
	        }  
	        return _anySDK;  
	    }
	  
	public static void Mid_SDK_Init(Activity _context) {
		System.out.println("Mid_SDK_Init");
		anySDK().sdkInit();
	}

	public static void Mid_SDK_Login() {// 调用SDK登录接口
		System.out.println("Mid_SDK_Login");
		anySDK().sdkLogin();
	}

	public static void Mid_SDK_EnterGame(int Level) {// 调用SDK进入游戏成功接口
		System.out.println("Mid_SDK_EnterGame Params:" + Level);
		anySDK().sdkEnterGame(Level);
	}

	public static void Mid_SDK_UpLevel(int Level) {// 调用SDK等级升级接口
		System.out.println("Mid_SDK_UpLevel Params:" + Level);
		anySDK().sdkUpLevel(Level);
	}

	/**
	 * OutPayNo is the order number the server returned in UserControl.PayAction; the amounts are
	 * passed through unchanged.
	 */
	public static void Mid_SDK_PayAction(String OutPayNo, int ProductID,
			String ProductName, int Money, int GMoney) {// 调用SDK支付接口
		System.out.println("Mid_SDK_PayAction Params: OrderNO:" + OutPayNo
				+ " Money:" + Money + " GMoney:" + GMoney);
		anySDK().sdkPay(OutPayNo, ProductID, ProductName, Money, GMoney);
	}

	public static void Mid_SDK_Logout() {// 调用SDK注销接口
		System.out.println("Mid_SDK_Logout");
		anySDK().sdkLogout();
	}

	public static void Mid_SDK_Pause() {// 调用SDK手机游戏暂停回调接口
		System.out.println("Mid_SDK_Pause");
		anySDK().sdkPause();
	}

	public static void Mid_SDK_Stop() {// 调用SDK手机游戏停止回调接口
		System.out.println("Mid_SDK_Stop");
		anySDK().sdkStop();
	}

	public static void Mid_SDK_Resume() {// 调用SDK手机游戏恢复回调接口
		System.out.println("Mid_SDK_Resume");
		anySDK().sdkResume();
	}

	public static void Mid_SDK_Destroy() {// 调用SDK手机游戏销毁回调接口
		System.out.println("Mid_SDK_Destroy");
		anySDK().sdkDestroy();
	}

}
