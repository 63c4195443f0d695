/*
 * Carries the mobile number and verification code to send; parse reads only mobile, so verifyCode
 * keeps whatever was set.
 */
package cn.selrilor.common.model;

import cn.selrilor.common.utils.JsonUtil;

import org.json.JSONObject;

/**
 * 绑定手机的请求表单，也是 /user/mobile 的返回。
 */
public class BindMobileForm implements JsonResponse {
	private String mobile;
	private String verifyCode;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	@Override
	public void parse(JSONObject object) {
		mobile = JsonUtil.getString(object, "mobile");
	}
}
