/*
 * Holds the outcome of a recharge order: a success flag, a message, the order id and a subject
 * that decides how message is read. All four fields come only from parse, as there are no setters.
 */
package cn.selrilor.common.model;

import cn.selrilor.common.utils.JsonUtil;

import org.json.JSONObject;

/**
 * 充值下单（/pay/recharge）的返回。
 */
public class PayResult implements JsonResponse {
	private boolean result;
	private String message;// subject 为 "1" 时是支付网页地址
	private String orderId;
	private String subject;

	public boolean isResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSubject() {
		return subject;
	}

	@Override
	public void parse(JSONObject object) {
		result = JsonUtil.getBoolean(object, "result");
		message = JsonUtil.getString(object, "message");
		orderId = JsonUtil.getString(object, "orderId");
		subject = JsonUtil.getString(object, "subject");
	}
}
