/*
 * Carries the name, password and two question-answer pairs out, while parse reads back only the
 * two questions. Answers, name and password have setters but no getters, and parse leaves them
 * untouched. A parsed instance therefore never carries answers from the server.
 */
package cn.selrilor.common.model;

import cn.selrilor.common.utils.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 密保表单：设置、验证密保及按密保改密时发送，查询密保问题时返回。
 */
public class PasswordProtectionForm implements JsonResponse, Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String password;
	private String question1;
	private String question2;
	private String answer1;
	private String answer2;

	public void setName(String name) {
		this.name = name;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getQuestion1() {
		return question1;
	}

	public void setQuestion1(String question1) {
		this.question1 = question1;
	}

	public String getQuestion2() {
		return question2;
	}

	public void setQuestion2(String question2) {
		this.question2 = question2;
	}

	public void setAnswer1(String answer1) {
		this.answer1 = answer1;
	}

	public void setAnswer2(String answer2) {
		this.answer2 = answer2;
	}

	@Override
	public void parse(JSONObject object) {
		question1 = JsonUtil.getString(object, "question1");
		question2 = JsonUtil.getString(object, "question2");
	}
}
