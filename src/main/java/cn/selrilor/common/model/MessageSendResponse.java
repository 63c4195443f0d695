/*
 * Parses the nested message object into a MessageInfo; a reply without it leaves message null.
 */
package cn.selrilor.common.model;

import cn.selrilor.common.utils.JsonUtil;

import org.json.JSONObject;

/**
 * 发送消息的返回：服务器保存后的那条消息。
 */
public class MessageSendResponse implements JsonResponse {
	private MessageInfo message;

	public MessageInfo getMessage() {
		return message;
	}

	@Override
	public void parse(JSONObject object) {
		JSONObject obj = JsonUtil.getJSONObject(object, "message");
		if (obj != null) {
			message = new MessageInfo();
			message.parse(obj);
		}
	}
}
