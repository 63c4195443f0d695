/*
 * Turns JSON strings into TalkingData game-analytics calls: custom events, account data,
 * virtual-currency rewards and charges, item purchase and use, and mission stages. Each method
 * parses its string, reads fixed keys and forwards them, throwing JSONException when a required
 * key is missing. The account methods share the static account, so setAccount must run before
 * setLevel or setAccountName.
 */
package com.telderia.tank;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TKGame {
	/**
	 * Set by setAccount and null until then; setLevel and setAccountName dereference it.
	 */
	private static TDGAAccount account;
	public static final String TDGA_APP_ID = "YOUR_TALKINGDATA_APP_ID";
	public static final String TDGA_CHANNEL_ID = "chYh_client";
	
	/**
	 * Input without "event" is ignored. Without "map", the event is sent with an empty map.
	 */
	public static void onEvent(String jsonStr) throws JSONException {
		JSONObject obj = new JSONObject(jsonStr);
		if (obj.has("event")) {
			String _event = obj.getString("event");
			if (obj.has("map")) {
				// "map" may be a nested object or a string of JSON; getString yields its text,
				// which is parsed again. Each value is read as a string, so {"lv":3} becomes lv ->
				// "3".
				JSONObject _map = new JSONObject(obj.getString("map"));
				HashMap<String,String> map = new HashMap<String,String>();
				Iterator itor = _map.keys();
				while(itor.hasNext()) {
					String key = itor.next().toString();
					map.put(key, _map.getString(key));
				}
				TalkingDataGA.onEvent(_event, map);
			} else {
				TalkingDataGA.onEvent(_event, new HashMap<String,String>());
			}
		} else {
			return;
		}
	}
	
	public static void setAccount(String jsonStr) throws JSONException {
		JSONObject obj = new JSONObject(jsonStr);
		String accountId = obj.getString("account");
		account = TDGAAccount.setAccount(accountId);
		// The "area" value is recorded as the account's game server.
		account.setGameServer(obj.getString("area"));
	}
	
	public static void setLevel(String jsonStr) throws JSONException {
		JSONObject obj = new JSONObject(jsonStr);
		account.setLevel(obj.getInt("level"));
	}
	
	public static void setAccountName(String jsonStr) throws JSONException {
		JSONObject obj = new JSONObject(jsonStr);
		account.setAccountName(obj.getString("accountName"));
	}
	
	public static void onReward(String jsonStr) throws JSONException {
		JSONObject obj = new JSONObject(jsonStr);
		int amount = obj.getInt("amount");
		String origin = obj.getString("origin");
		TDGAVirtualCurrency.onReward(amount, origin);
	}
	
	public static void onPurchase(String jsonStr) throws JSONException {
		JSONObject obj = new JSONObject(jsonStr);
		String item = obj.getString("item");
		int count = obj.getInt("count");
		// price is read as a double, so integer JSON values are accepted as well.
		double price = obj.getDouble("price");
		TDGAItem.onPurchase(item, count, price);
	}
	
	public static void onUse(String jsonStr) throws JSONException {
		JSONObject obj = new JSONObject(jsonStr);
		String item = obj.getString("item");
		int count = obj.getInt("count");
		TDGAItem.onUse(item, count);
	}
	
	public static void onBegin(String jsonStr) throws JSONException {
		JSONObject obj = new JSONObject(jsonStr);
		String stage = obj.getString("stage");
		TDGAMission.onBegin(stage);
	}
	
	public static void onCompleted(String jsonStr) throws JSONException {
		JSONObject obj = new JSONObject(jsonStr);
		String stage = obj.getString("stage");
		TDGAMission.onCompleted(stage);
	}
	
	public static void onFailed(String jsonStr) throws JSONException {
		JSONObject obj = new JSONObject(jsonStr);
		String stage = obj.getString("stage");
		String failInfo = obj.getString("failInfo");
		TDGAMission.onFailed(stage, failInfo);
	}
	
	public static void onChargeRequest(String jsonStr) throws JSONException {
		JSONObject obj = new JSONObject(jsonStr);
		String orderId = obj.getString("orderId");
		String iapId = obj.getString("iapId");
		// The amounts arrive as strings, as SDKHelper.pay builds them, and are parsed to doubles;
		// a non-numeric value throws NumberFormatException.
		double currencyAmount = Double.parseDouble(obj.getString("currencyAmount"));
		String currencyType = obj.getString("currencyType");
		double virtualCurrencyAmount = Double.parseDouble(obj.getString("virtualCurrencyAmount"));
		String paymentType = obj.getString("paymentType");
		
		System.out.println("onChargeRequest====" + obj.toString());
		
		TDGAVirtualCurrency.onChargeRequest(orderId, iapId, 
				currencyAmount, currencyType, virtualCurrencyAmount, paymentType);
	}
	
	/**
	 * Only orderId is forwarded, and it must match the id sent earlier in onChargeRequest for the
	 * same order.
	 */
	public static void onChargeSuccess(String jsonStr) throws JSONException {
		JSONObject obj = new JSONObject(jsonStr);
		String orderId = obj.getString("orderId");
		
		System.out.println("onChargeSuccess====" + obj.toString());
		
		TDGAVirtualCurrency.onChargeSuccess(orderId);
	}
}
