/*
 * Builds signed query strings for the SDK's HTTP API: GetParamsTable seeds a map with GameID and
 * SourceID from sEntity, callers add their fields, and GetParams adds device fields and a time,
 * then signs them.
 */
package com.ch.chsdk.biz.http;

import android.net.Uri;

import com.ch.chsdk.core.CHSDKInstace;
import com.ch.chsdk.core.CommonUntilImpl;

import java.util.HashMap;
import java.util.Map;

public class HttpBizBase {

	protected static final String BaseUrl = "http://api.gamesdk.example/Api/Api.ashx?";

	public static HashMap<String, String> GetParamsTable() {
		HashMap<String, String> list = new HashMap<String, String>();
		list.put("GameID", String.valueOf(CHSDKInstace.sEntity.GameID));
		list.put("SourceID", String.valueOf(CHSDKInstace.sEntity.SourceID));
		return list;
	}

	public static String GetParams(HashMap<String, String> parms) {
		parms.put("DeviceID", String.valueOf(CHSDKInstace.sEntity.DeviceID));
		parms.put("DeviceNo", CHSDKInstace.sEntity.DeviceNo);
		parms.put("Times", CommonUntilImpl.GetNowUnixTime());
		String _url = "", _sgin = "";
		for (Map.Entry<String, String> entry : parms.entrySet()) {
			String Key = entry.getKey(), Value = entry.getValue();
			// The value is URL-encoded in the query; the sign is over the values as they are.
			_url += Key + "=" + Uri.encode(Value) + "&";
			_sgin += Value;
		}
		// The sign is the MD5 of all values joined in map iteration order, then SourceKey; the
		// query came from the same loop, so both follow one order.
		_sgin = CommonUntilImpl.GetMD5Code(_sgin
				+ CHSDKInstace.sEntity.SourceKey);
		_url += "Sign=" + _sgin;
		return _url;
	}
}
