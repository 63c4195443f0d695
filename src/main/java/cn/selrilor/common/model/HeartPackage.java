/*
 * parse reads one integer, msgCount, from the heartbeat reply.
 */
package cn.selrilor.common.model;

import cn.selrilor.common.utils.JsonUtil;

import org.json.JSONObject;

/**
 * 心跳返回：未读消息数。
 */
public class HeartPackage implements JsonResponse {
	private int msgCount;

	public int getMsgCount() {
		return msgCount;
	}

	@Override
	public void parse(JSONObject object) {
		msgCount = JsonUtil.getInt(object, "msgCount");
	}
}
