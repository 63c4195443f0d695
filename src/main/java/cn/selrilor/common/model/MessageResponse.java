/*
 * Wraps the nested pageBean object, parsed by MessagePageBean; a reply without it leaves pageBean
 * null.
 */
package cn.selrilor.common.model;

import cn.selrilor.common.utils.JsonUtil;

import org.json.JSONObject;

/**
 * 会话、对话及未读消息查询的返回。
 */
public class MessageResponse implements JsonResponse {
	private MessagePageBean pageBean;

	public MessagePageBean getPageBean() {
		return pageBean;
	}

	@Override
	public void parse(JSONObject object) {
		JSONObject obj = JsonUtil.getJSONObject(object, "pageBean");
		if (obj != null) {
			pageBean = new MessagePageBean();
			pageBean.parse(obj);
		}
	}
}
