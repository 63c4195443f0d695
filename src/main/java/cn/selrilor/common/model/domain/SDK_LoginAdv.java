/*
 * Holds the login screen's advertisement as parse reads it from a JSON object: an image string, a
 * topic id and, when present, nested download info that SDK_DownInfo parses itself.
 */
package cn.selrilor.common.model.domain;

import cn.selrilor.common.model.JsonResponse;
import cn.selrilor.common.utils.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 登录界面的广告图。
 */
public class SDK_LoginAdv implements JsonResponse, Serializable {
	private static final long serialVersionUID = 1L;
	private String image;
	private Long topicId;// 论坛专题
	private SDK_DownInfo downInfo;

	public String getImage() {
		return image;
	}

	public Long getTopicId() {
		return topicId;
	}

	public SDK_DownInfo getDownInfo() {
		return downInfo;
	}

	@Override
	public void parse(JSONObject object) {
		image = JsonUtil.getString(object, "image");
		topicId = JsonUtil.getLong(object, "topicId");
		JSONObject downInfoObj = JsonUtil.getJSONObject(object, "downInfo");
		// downInfo is set only when a downInfo object is present, so callers must check it for
		// null.
		if (downInfoObj != null) {
			downInfo = new SDK_DownInfo();
			downInfo.parse(downInfoObj);
		}
	}
}
