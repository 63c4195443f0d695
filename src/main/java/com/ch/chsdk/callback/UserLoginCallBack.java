/*
 * Tells the game about login, account switches and logout, each with the user's identifiers.
 */
package com.ch.chsdk.callback;

public abstract class UserLoginCallBack {
	
	/*主动登陆回调*/
	public abstract void Success(long DeviceID,String DeviceNo,String PUserID,String UserName,int SourceID,String Token);
	/*切换账号回调*/
	public abstract void SwitchUser(long UserID, String UserName);
	
	public abstract void Logout(long UserID, String UserName);
	
}
