/*
 * Sends one GET request per SDK event: init, registration, entering a game, level up, order
 * creation and logout. Each method picks an act value, fills a map seeded by GetParamsTable, signs
 * it through GetParams and hands the full URL and callback to HttpUntilImpl.getStringFromUrl.
 * EnterGame, LevelUp, PayAction and LogOut read role or user fields from CHSDKInstace.uEntity, so
 * it must be set before them, while InitSDK and Login need only sEntity.
 */
package com.ch.chsdk.biz.http;

import com.ch.chsdk.callback.HttpDataCallBack;
import com.ch.chsdk.core.CHSDKInstace;
import com.ch.chsdk.core.HttpUntilImpl;

import java.util.HashMap;

public class SDKHttpBiz extends HttpBizBase {

	public static void InitSDK(HttpDataCallBack callBack) {
		// The act value ends with '&' so the string from GetParams can be appended directly.
		String URL = BaseUrl + "act=Init&";
		HashMap<String, String> parms = GetParamsTable();
		String Params = GetParams(parms);
		HttpUntilImpl.getStringFromUrl(URL + Params, callBack);
	}

	public static void Login(long RUserID, String UserName, String Mobile,String QQ,String Email,
			HttpDataCallBack callBack) {
		String URL = BaseUrl + "act=Reg&";
		HashMap<String, String> parms = GetParamsTable();
		parms.put("PUserID", String.valueOf(RUserID));
		// UserName is trimmed, so surrounding spaces are neither sent nor signed; a null UserName
		// throws NullPointerException here.
		parms.put("UserName", UserName.trim());
		parms.put("Mobile", Mobile);
		parms.put("QQ", QQ);
		parms.put("Email", Email);
		String Params = GetParams(parms);
		HttpUntilImpl.getStringFromUrl(URL + Params, callBack);
	}

	public static void EnterGame(long GRoleID, String ServerNo,
			String ServerName, String RoleName, int Level,
			HttpDataCallBack callBack) {
		String URL = BaseUrl + "act=EnterGame&";
		HashMap<String, String> parms = GetParamsTable();
		// PUserID and UserID both carry the stored uEntity.UserID; the GRoleID argument is sent
		// separately.
		parms.put("PUserID", String.valueOf(CHSDKInstace.uEntity.UserID));
		parms.put("GRoleID", String.valueOf(GRoleID));
		parms.put("UserID", String.valueOf(CHSDKInstace.uEntity.UserID));
		parms.put("ServerNo", ServerNo);
		parms.put("ServerName", ServerName);
		parms.put("RoleName", RoleName);
		parms.put("Level", String.valueOf(Level));
		String Params = GetParams(parms);
		HttpUntilImpl.getStringFromUrl(URL + Params, callBack);
	}

	public static void LevelUp(int Level, HttpDataCallBack callBack) {
		String URL = BaseUrl + "act=LevelUp&";
		HashMap<String, String> parms = GetParamsTable();
		parms.put("RoleID", String.valueOf(CHSDKInstace.uEntity.RoleID));
		parms.put("ServerNo", CHSDKInstace.uEntity.ServerNo);
		parms.put("Level", String.valueOf(Level));
		String Params = GetParams(parms);
		HttpUntilImpl.getStringFromUrl(URL + Params, callBack);
	}

	public static void PayAction(String OutOrderNo, int productId,
			String ProductName, int PayMoney, int GMoney,
			HttpDataCallBack callBack) {
		String URL = BaseUrl + "act=InsertOrder&";
		HashMap<String, String> parms = GetParamsTable();
		parms.put("RoleID", String.valueOf(CHSDKInstace.uEntity.RoleID));
		parms.put("ServerNo", CHSDKInstace.uEntity.ServerNo);
		parms.put("UserID", String.valueOf(CHSDKInstace.uEntity.UserID));
		parms.put("PayMoney", String.valueOf(PayMoney));
		parms.put("GMoney", String.valueOf(GMoney));
		parms.put("OutOrderNo", OutOrderNo);
		parms.put("ProductID", String.valueOf(productId));
		parms.put("ProductName", ProductName);
		String Params = GetParams(parms);
		HttpUntilImpl.getStringFromUrl(URL + Params, callBack);
	}

	public static void LogOut(HttpDataCallBack callBack) {
		// Besides the common fields, the act=LoginOut request sends only RoleID.
		String URL = BaseUrl + "act=LoginOut&";
		HashMap<String, String> parms = GetParamsTable();
		parms.put("RoleID", String.valueOf(CHSDKInstace.uEntity.RoleID));
		String Params = GetParams(parms);
		HttpUntilImpl.getStringFromUrl(URL + Params, callBack);
	}
}
