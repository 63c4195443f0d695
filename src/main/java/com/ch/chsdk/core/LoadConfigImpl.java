/*
 * Reads the SDK settings from the app's manifest meta-data into CHSDKInstace.sEntity; sEntity must
 * exist and CHSDKInstace.Context must be set before Init.
 */
package com.ch.chsdk.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class LoadConfigImpl {

	private static Context context;
	
	public static void Init(){
		try {
			context = CHSDKInstace.Context.createPackageContext(
					CHSDKInstace.Context.getPackageName(),
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// A missing key makes getMetaData return null, and Integer.valueOf then throws
		// NumberFormatException.
		CHSDKInstace.sEntity.GameID = Integer.valueOf(getMetaData("CH_GameID"));
		CHSDKInstace.sEntity.SourceID = Integer.valueOf(getMetaData("CH_SourceID"));
		CHSDKInstace.sEntity.SourceKey = getMetaData("CH_SourceKey");
		// CH_SDKType names a class under com.ch.chsdk.sources.
		CHSDKInstace.sEntity.SDKClsPath = "com.ch.chsdk.sources." + getMetaData("CH_SDKType");
	}
	
	public static String getMetaData(String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					CHSDKInstace.Context.getPackageName(), PackageManager.GET_META_DATA);
			Object value = ai.metaData.get(key);
			if (value != null) {
				return value.toString();
			}
		} catch (Exception e) {
		}
		return null;
	}
}
