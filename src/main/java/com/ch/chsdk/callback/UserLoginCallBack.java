package com.ch.chsdk.callback;

public abstract class UserLoginCallBack {
	
	/*主动登陆回调*/
	public abstract void Success(long UserID,String Token,String UserName,String sessionId,int IsNew,String AddInfo);
	/*切换账号回调*/
	public abstract void SwitchUser(long UserID, String Token);
	
	public abstract void Logout(long UserID, String Token);
	
}
