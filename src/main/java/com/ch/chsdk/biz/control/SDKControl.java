/*
 * Sets up the SDK's shared state and registers the device with the server. Init reads
 * SharedPreferences through CHSDKInstace.Context, so that must be set first. It creates new SDK
 * and user entities, loads config and restores a cached device ID and version. It then calls
 * InitSDK, whose reply either stores a first-time ID or starts an upgrade when the server version
 * is newer.
 */
package com.ch.chsdk.biz.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ch.chsdk.biz.http.SDKHttpBiz;
import com.ch.chsdk.callback.HttpDataCallBack;
import com.ch.chsdk.core.CHSDKInstace;
import com.ch.chsdk.core.CommonUntilImpl;
import com.ch.chsdk.core.LoadConfigImpl;
import com.ch.chsdk.core.UpgradeUtil;
import com.ch.chsdk.entity.SDKInfoEntity;
import com.ch.chsdk.entity.UserInfoEntity;

public class SDKControl {	
	
	public static void Init() {
		CHSDKInstace.sEntity = new SDKInfoEntity();
		CHSDKInstace.uEntity = new UserInfoEntity();
		CHSDKInstace.sEntity.DeviceNo = CommonUntilImpl.GetDeviceNo();
		LoadConfigImpl.Init();		
		final SharedPreferences sf = CHSDKInstace.Context.getSharedPreferences("DeviceInfo",Context.MODE_PRIVATE);
		// A stored DeviceID of 0 means the device was never registered, and Version then defaults
		// to 1.0.
		final long DeviceID = sf.getLong("DeviceID", 0);
		final float Version = sf.getFloat("Version", 1.0f);
		System.out.println("deviceId:" + DeviceID);
		if(DeviceID>0){
			CHSDKInstace.sEntity.DeviceID = DeviceID;
			CHSDKInstace.sEntity.Version = Version;
		}		
		SDKHttpBiz.InitSDK(new HttpDataCallBack() {
			@Override
			public void HttpSuccess(String result) {
				try {
					Editor editor = sf.edit();	
					// The reply is pipe-separated, with the device ID first and the version
					// second; a malformed reply throws and is caught below before anything is
					// committed.
					String[] parms = result.split("\\|");
					if(DeviceID==0){
						CHSDKInstace.sEntity.DeviceID = Long.valueOf(parms[0]);	
						CHSDKInstace.sEntity.Version = Float.valueOf(parms[1]);
						editor.putLong("DeviceID", CHSDKInstace.sEntity.DeviceID);
						editor.putFloat("Version", CHSDKInstace.sEntity.Version);
						editor.commit();
					}
					else{						
							float NVersion = Float.parseFloat(parms[1]);
							// With 1.0 stored and 1.2 returned, the upgrade starts; equal or older
							// versions only log.
							if(NVersion>Version){
								UpgradeUtil upgradeUtil = new UpgradeUtil(CHSDKInstace.Context);
								upgradeUtil.start();
							}								
							else {
								System.out.println("_______________deviceId:" +result);							
							}						
					}						
				} catch (Exception e) {
					e.printStackTrace();
				}			
			}

			@Override
			public void HttpFail(int ErrCode) {
			}
		});
	}	

	public static void Close() {
	}

}
