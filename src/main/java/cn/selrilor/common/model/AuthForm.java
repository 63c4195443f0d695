/*
 * Holds the account name, password and platform type for a request, with a getter and a setter for
 * each.
 */
package cn.selrilor.common.model;

/**
 * 登录、注册、改密等请求表单：各字段按字段名作为参数发送。
 */
public class AuthForm {
	private String name;
	private String password;
	private int platType;// 4 = qq, 3 = sina

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getPlatType() {
		return platType;
	}

	public void setPlatType(int platType) {
		this.platType = platType;
	}
}
