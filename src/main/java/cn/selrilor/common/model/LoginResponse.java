/*
 * Holds a login result read from a JSON response: a timestamp, a user id, a signature, the cc and
 * valib strings and a nested User. parse copies each scalar key through JsonUtil. It builds a new
 * User only when userInfo yields an object; otherwise userInfo keeps its earlier value, which is
 * null on a fresh instance.
 */
package cn.selrilor.common.model;

import cn.selrilor.common.utils.JsonUtil;

import org.json.JSONObject;

public class LoginResponse implements JsonResponse {
	private long timestamp;// 时间戳
	private long userId;// 通行证
	private String sign;// Sign签名：户UID+时间戳+钥匙
	/**
	 * valib and cc are stored as strings from the keys of the same names and are not interpreted
	 * here.
	 */
	private String valib;
	private String cc;
	private User userInfo;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public User getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(User userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * 通行证Uid+时间戳+单点登录
	 */
	public String getValib() {
		return valib;
	}

	public void setValib(String valib) {
		this.valib = valib;
	}

	@Override
	public void parse(JSONObject object) {
		timestamp = JsonUtil.getLong(object, "timestamp");
		sign = JsonUtil.getString(object, "sign");
		userId = JsonUtil.getLong(object, "userId");
		cc = JsonUtil.getString(object, "cc");
		valib = JsonUtil.getString(object, "valib");
		// Each parse that finds userInfo replaces any User held before with a freshly parsed one.
		JSONObject userInfoObject = JsonUtil.getJSONObject(object, "userInfo");
		if (userInfoObject != null) {
			userInfo = new User();
			userInfo.parse(userInfoObject);
		}
	}
}
