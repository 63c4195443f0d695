/*
 * Holds a user built either from JSON or through setters. parse fills id, userId, name, nickName,
 * mobile, photoUrl and the password-protection flag. It leaves password, cc and recommend as they
 * were, so those three come only from setters. nickName has no setter and comes only from parse.
 */
package cn.selrilor.common.model;

import cn.selrilor.common.utils.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 通行证用户：登录返回的 userInfo、消息的收发者，也是本地保存的账号。
 */
public class User implements JsonResponse, Serializable {
	private static final long serialVersionUID = 1L;
	private long id;// 消息中的用户编号
	private long userId;// 通行证
	private String name;
	private String nickName;
	private String password;// 本地保存的加密串
	private String cc;// userId 后接 12 位
	private String mobile;
	private String photoUrl;
	private int recommend;// 1 = 自动登录
	private boolean hasPasswordProtection;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public int getRecommend() {
		return recommend;
	}

	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}

	public boolean isHasPasswordProtection() {
		return hasPasswordProtection;
	}

	public void setHasPasswordProtection(boolean hasPasswordProtection) {
		this.hasPasswordProtection = hasPasswordProtection;
	}

	@Override
	public void parse(JSONObject object) {
		// Parsing into an existing instance keeps a password, cc and recommend set earlier, so a
		// stored account can be refreshed from a reply without losing them.
		id = JsonUtil.getLong(object, "id");
		userId = JsonUtil.getLong(object, "userId");
		name = JsonUtil.getString(object, "name");
		nickName = JsonUtil.getString(object, "nickName");
		mobile = JsonUtil.getString(object, "mobile");
		photoUrl = JsonUtil.getString(object, "photoUrl");
		hasPasswordProtection = JsonUtil.getBoolean(object, "hasPasswordProtection");
	}
}
