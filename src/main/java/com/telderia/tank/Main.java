/*
 * Cocos2d-x game activity. On creation it registers with MyApplication, hands itself to SDKHelper
 * and runs the SDK init. It then either restarts the game, or stores itself as s_instance and sets
 * up TalkingData, keep-screen-on and the keyboard workaround. Lifecycle callbacks forward resume,
 * pause, stop and destroy to the analytics and channel SDKs. The static methods take a Lua
 * callback id or a URL and need s_instance to be set.
 */
package com.telderia.tank;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.ixdevel.hjgl.lff.R;
import com.ch.chsdk.core.CHSDKInstace;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Main extends Cocos2dxActivity {
	/**
	 * Set only in the initialised branch of onCreate. getUUID and showNotice dereference it, so
	 * they must not run before that.
	 */
	public static Main s_instance;

	static {
		// Loads the native game library when the class is initialised, before any activity
		// callback runs.
		System.loadLibrary("game"); 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MyApplication.getInstance().addActivity(this);
		SDKHelper.setContext(this);
	
		System.out.println("Tank onIsSDKInited===" + SDKHelper.isSDKInited);
		SDKHelper.initSDK();
		
		if (!SDKHelper.isSDKInited) {
			SDKHelper.restartGame(this);
		} else {
			System.out.println("Tank onCreate");
			s_instance = this;
			
			TalkingDataGA.init(this, TKGame.TDGA_APP_ID, TKGame.TDGA_CHANNEL_ID);
			// 保持屏幕常亮
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    // 软键盘挤压屏幕
	    AndroidBug5497Workaround.assistActivity(this);
		}
	}

	public static void getUUID(int n_luaFuncID) {
		final TelephonyManager tm = (TelephonyManager) s_instance.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(s_instance.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);

		// The ANDROID_ID hash fills the high 64 bits. The device-id hash, shifted left 32 bits and
		// ORed with the SIM serial hash, gives the low 64. The "" + prefix turns a null value into
		// the text "null" before hashing.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String uniqueId = deviceUuid.toString();
		// The Lua callback is called once with the id and then released, so each callback id
		// serves one call.
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(n_luaFuncID, uniqueId);
		Cocos2dxLuaJavaBridge.releaseLuaFunction(n_luaFuncID);
	}
	
	public static void showNotice(final String url) {
		// The dialog is created on the UI thread, as Android requires for views, whatever thread
		// calls this.
		s_instance.runOnUiThread(new Runnable() {  
			@Override
			public void run() {
				final Dialog dialog = new MyDialog(s_instance, R.style.MyDialog, url);
				dialog.setContentView(R.layout.mydialog);
				dialog.show();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed: it opens the confirmation dialog instead of closing the activity, and
		// returning true skips the default handling.
		case KeyEvent.KEYCODE_BACK:
			System.out.println("Main on key down");
			final Dialog dialog = new ConfirmDialog(getContext(), R.style.ConfirmDialog);
			dialog.setContentView(R.layout.confirmdialog);
			dialog.show();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("Main onResume");
		TalkingDataGA.onResume(this);
		CHSDKInstace.CH_SDKResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		System.out.println("Main onPause");
		TalkingDataGA.onPause(this);
		CHSDKInstace.CH_SDKPause();
	}
	
	@Override
	protected void onStart() {  
		super.onStart();  
		System.out.println("Main onStart");  
	}
	
	@Override
	protected void onStop() {  
		super.onStop();  
		System.out.println("Main onStop");  
		CHSDKInstace.CH_SDKStop();
	}
	
	@Override
	protected void onRestart() {  
		super.onRestart();  
		System.out.println("Main onRestart");  
	} 
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the flag so that the next onCreate in this process starts uninitialised until
		// initSDK sets it again.
		SDKHelper.isSDKInited = false;
		System.out.println("Main onDestroy");
		CHSDKInstace.CH_SDKDestroy();
		
	}
	
}
