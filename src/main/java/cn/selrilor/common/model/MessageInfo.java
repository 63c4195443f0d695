/*
 * Parses one message from JSON, building the sender and the receiver through User.parse. Every
 * field except id has a setter, so id is set only by parse and stays 0 on an instance created with
 * new.
 */
package cn.selrilor.common.model;

import cn.selrilor.common.utils.JsonUtil;

import org.json.JSONObject;

/**
 * 一条站内消息。
 */
public class MessageInfo implements JsonResponse {
	private int id;// 0 = 本地未发送
	private String content;// 文本或 <img src="..." />
	private int isView;// 0 = 未读
	private User sendUser;
	private User takeUser;
	private long time;// 毫秒

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getIsView() {
		return isView;
	}

	public void setIsView(int isView) {
		this.isView = isView;
	}

	public User getSendUser() {
		return sendUser;
	}

	public void setSendUser(User sendUser) {
		this.sendUser = sendUser;
	}

	public User getTakeUser() {
		return takeUser;
	}

	public void setTakeUser(User takeUser) {
		this.takeUser = takeUser;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public void parse(JSONObject object) {
		id = JsonUtil.getInt(object, "id");
		content = JsonUtil.getString(object, "content");
		isView = JsonUtil.getInt(object, "isView");
		// time is read as a long; a millisecond value does not fit in an int.
		time = JsonUtil.getLong(object, "time");
		JSONObject sendObj = JsonUtil.getJSONObject(object, "sendUser");
		// A missing sendUser leaves the field as it was, and likewise for takeUser, so a reused
		// instance keeps its old users in that case.
		if (sendObj != null) {
			sendUser = new User();
			sendUser.parse(sendObj);
		}
		JSONObject takeObj = JsonUtil.getJSONObject(object, "takeUser");
		if (takeObj != null) {
			takeUser = new User();
			takeUser.parse(takeObj);
		}
	}
}
