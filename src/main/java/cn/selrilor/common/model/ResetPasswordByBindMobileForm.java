/*
 * Has setters for name, mobile, password and verification code but no getters, so its values can
 * only be read directly from the fields, as by reflection.
 */
package cn.selrilor.common.model;

/**
 * 通过绑定手机验证、改密的请求表单。
 */
public class ResetPasswordByBindMobileForm {
	private String name;
	private String mobile;
	private String password;
	private String verifyCode;

	public void setName(String name) {
		this.name = name;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}
}
