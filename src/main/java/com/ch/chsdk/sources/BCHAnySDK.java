/*
 * Contract a platform SDK adapter fills in: initialization, login and logout, level and game-entry
 * reports, payment and Android lifecycle hooks, all as void calls that return no result.
 */
package com.ch.chsdk.sources;

public abstract class BCHAnySDK {
	abstract public void sdkInit();

	abstract public void sdkLogin();

	abstract public void sdkLogout();

	abstract public void sdkUpLevel(int LV);

	abstract public void sdkEnterGame(int Level);

	abstract public void sdkPay(String OutPayNo, int ProductID,
			String ProductName, int Money, int GMoney);

	abstract public void sdkResume();

	abstract public void sdkPause();

	abstract public void sdkStop();

	abstract public void sdkDestroy();

}
