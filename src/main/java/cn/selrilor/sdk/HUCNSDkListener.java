/*
 * Host-game callbacks: DataCenter calls LoginSuccess after auto-login and exitApp before exiting.
 */
package cn.selrilor.sdk;

public interface HUCNSDkListener {

	void LoginSuccess(String userid, String sign, String timestamp);
	void exitApp();
	void cancelLogin();
	
}
