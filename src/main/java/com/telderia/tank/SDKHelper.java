/*
 * Bridges Lua game code to the channel SDK: it initialises the SDK, runs login and payment, and
 * reports role entry and level-ups. Every method that posts to the UI or GL thread uses the shared
 * activity from setContext, so setContext must run first, as Main.onCreate does. Login and pay
 * store their Lua callback id in a static field. Login results return to Lua on the GL thread
 * through callbackOnGL, and pay also reports the charge request to TKGame.
 */
package com.telderia.tank;

import android.app.Activity;
import android.content.Intent;

import com.ch.chsdk.callback.UserLoginCallBack;
import com.ch.chsdk.core.CHSDKInstace;
import com.ch.chsdk.entity.GameInfoEntity;

import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKHelper {
	/**
	 * The activity used for all thread hops; it is null until setContext is called.
	 */
	private static Cocos2dxActivity context;
	private static String orderId = null;
	public static boolean isSDKInited = true;
	/**
	 * Callback ids from the latest login and pay calls; each new call overwrites the previous id.
	 */
	public static Integer luaFunctionId_login;
  public static Integer luaFunctionId_pay;
  public static JSONObject userObj;
  /**
   * Fixed client type returned to Lua by getType; it equals TKGame's channel id.
   */
  static final String type = "chYh_client";
    	
  public static void setContext(Cocos2dxActivity context) {
  	SDKHelper.context = context;
  }

	public static void getType(int n_luaFuncID) {
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(n_luaFuncID, type);
		Cocos2dxLuaJavaBridge.releaseLuaFunction(n_luaFuncID);
	}

	/**
	 * The game config is loaded before CH_SDKInit, which needs the context from setContext.
	 * isSDKInited is then set to true whatever the init did.
	 */
	public static void initSDK() {
		final GameInfoEntity gEntity = new GameInfoEntity();
		gEntity.GMName = "金币";
		gEntity.GName = "红警归来";
		CHSDKInstace.CH_LoadConfig(gEntity);

		CHSDKInstace.isDebug = true;
		CHSDKInstace.CH_SDKInit(context);
		isSDKInited = true;
	}

	/**
	 * Relaunches the app's launch activity with CLEAR_TOP, then closes the tracked activities and
	 * ends the process, so the game starts over from its entry point.
	 */
	public static void restartGame(Activity act) {
		Intent i = act.getBaseContext().getPackageManager().getLaunchIntentForPackage(act.getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		act.startActivity(i);
		MyApplication.getInstance().AppExit();
		Cocos2dxHelper.terminateProcess();
	}
    	
	public static void login(final int luaFuncionID) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				luaFunctionId_login = luaFuncionID;
				CHSDKInstace.CH_Login(new UserLoginCallBack() {
					@Override
					public void Success(long DeviceID, String DeviceNo, String PUserID, String UserName, int SourceID, String Token) {
						System.out.println("Login Success,UserID:" + PUserID + " UserName:" + UserName + " ,Enter Game!");
						// Lua receives the six login fields joined by commas. For example,
						// SourceID 2, DeviceID 7, DeviceNo "d", PUserID "u", UserName "n" and
						// Token "t" give "2,7,d,u,n,t".
						String sid = SourceID + "," + DeviceID + "," + DeviceNo + "," + PUserID + "," + UserName + "," + Token;
						System.out.println("sid===" + SourceID + "," + DeviceID + "," + DeviceNo + "," + PUserID + "," + UserName);
						// callbackOnGL releases the id after this call, so each login needs a new
						// callback id from Lua.
						callbackOnGL(luaFunctionId_login, sid);
					}
              
          // Switch-user and logout are only logged; Lua is not told about them.
          @Override
          public void SwitchUser(long UserID, String UserName) {
          	System.out.println("SwitchUser, UserID:" + UserID + " UserName:" + UserName);
          }

              @Override
              public void Logout(long UserID, String UserName) {
              	System.out.println("Logout, UserID:" + UserID + " UserName:" + UserName);
              	
              }         
          });
			}
		});
	}

	public static void userInfoBind(String tokenResult) {
		System.out.println("Login userInfoBind");
		CHSDKInstace.CH_UserInfoBind(tokenResult);
	}

  public static void pay(final String jsonStr, final int luaFuncID) {
  	context.runOnUiThread(new Runnable() {
          @Override
          public void run() {
        	  luaFunctionId_pay = luaFuncID;
        	  
        	  String uid, serverid, rechargeId, amount, coin, productName;
        	  String iapId, currencyType, paymentType;
              	
        	  // Every listed key must be present. A missing key prints the trace and aborts before
        	  // any SDK call. Values that are not stored are read only so that their absence
        	  // aborts.
        	  try {
        		  JSONObject obj = new JSONObject(jsonStr);
        		  uid = obj.getString("uid");
        		  obj.getString("nickName");
              // ulevel must be numeric text; its value is discarded.
              Integer.valueOf(obj.getString("ulevel"));
              serverid = obj.getString("serverid");
              rechargeId = obj.getString("rechargeId");
              obj.getString("notifyUrl");
              amount = obj.getString("amount");
              coin = obj.getString("coin");
              iapId = obj.getString("iapId");
              currencyType = obj.getString("currencyType");
              paymentType = obj.getString("paymentType");
              productName = obj.getString("productName");
              obj.getString("goodsCount");
              obj.getString("productId");
  				} catch (JSONException e1) {
  					e1.printStackTrace();
  					return;
  				}
              	
              String payTime = Long.toString(new Date().getTime());
              // Joins server, user and the current millisecond time. For example, serverid "3",
              // uid "1001" and time 123456789 give "3_1001_123456789".
              orderId = serverid+"_"+uid+"_"+payTime;
                  
              String OutPayNo = orderId;
              String ServerNo = serverid;
              // rechargeId, amount and coin must parse as ints; they become ProductID, Money and
              // PMoney.
              int ProductID   = Integer.valueOf(rechargeId);
              String ProductName = productName;
              int Money = Integer.valueOf(amount);
              int PMoney = Integer.valueOf(coin);
                  
              CHSDKInstace.CH_PayAction(OutPayNo, ServerNo, ProductID, ProductName, Money, PMoney);
              	 
              // The same order is then reported to TalkingData through TKGame. amount and coin
              // stay strings here and are parsed as doubles there.
              try {            
            	  JSONObject tkRechageObj = new JSONObject();
            	  tkRechageObj.put("orderId", orderId);
            	  tkRechageObj.put("iapId", iapId);
                  tkRechageObj.put("currencyAmount", amount);
                  tkRechageObj.put("currencyType", currencyType);
                  tkRechageObj.put("virtualCurrencyAmount", coin);
                  tkRechageObj.put("paymentType", paymentType); 
                  TKGame.onChargeRequest(tkRechageObj.toString());
  			} catch (JSONException e) {
  				e.printStackTrace();
  			}
          }
      });
  }
  
  public static void setUserInfo(final String userJsonStr) {
  	context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any parse or SDK error is swallowed, so a bad JSON string silently skips the
				// enter-game report.
				try {
					// userObj is replaced on each call, so it holds the last role JSON passed to
					// either setUserInfo or userLevelUp.
					userObj = new JSONObject(userJsonStr);
					int roleId = userObj.getInt("roleId");
					String roleName = userObj.getString("roleName");
					int roleLevel = userObj.getInt("roleLevel");
					int zoneId = userObj.getInt("zoneId");
					String zoneName = userObj.getString("zoneName");
					userObj.getInt("vip");
					userObj.getInt("coin");
					
					// The zone id is sent as text and spaces are removed from the zone name; vip
					// and coin only have to exist.
					CHSDKInstace.CH_EnterGame(String.valueOf(zoneId), zoneName.replaceAll(" ", ""), roleId, roleName, roleLevel);
				} catch (Exception e) {}
			}
		});
  }
  
  public static void userLevelUp(final String userJsonStr) {
  	context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					userObj = new JSONObject(userJsonStr);
					userObj.getInt("roleId");
					userObj.getString("roleName");
					int roleLevel = userObj.getInt("roleLevel");
					userObj.getInt("zoneId");
					userObj.getString("zoneName");
					userObj.getInt("vip");
					userObj.getInt("coin");
					
					// Uses the same key checks as setUserInfo, but only roleLevel is passed on.
					CHSDKInstace.CH_UserUpLevel(roleLevel);
				} catch (Exception e) {}
			}
		});
  }

  /**
   * Calls the Lua function on the GL thread and then releases it, so the id cannot be used again.
   */
  public static void callbackOnGL(final int luaFuncID, final String result) {
  	context.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFuncID, result);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFuncID);
			}
  	});
  }
    
  public static void callbackOnGL_login(final int luaFuncID, final String result) {
  	context.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// Retaining before releasing leaves the function's reference count unchanged, so,
				// unlike with callbackOnGL, the handler stays registered for later calls.
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFuncID, result);
				Cocos2dxLuaJavaBridge.retainLuaFunction(luaFuncID);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFuncID);
			}
  	});
  }
}
