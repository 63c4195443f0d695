/*
 * Parses one promotion's id, title, summary, content, image URL and date, and offers getters only.
 */
package cn.selrilor.common.model;

import cn.selrilor.common.utils.JsonUtil;

import org.json.JSONObject;

/**
 * 一个福利活动。
 */
public class Promotions implements JsonResponse {
	private long id;
	private String title;
	private String summary;
	private String content;
	private String imgURL;
	private long date;// 秒

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getContent() {
		return content;
	}

	public String getImgURL() {
		return imgURL;
	}

	/**
	 * In seconds, unlike MessageInfo time in milliseconds; multiply by 1000 before passing it to
	 * java.util.Date.
	 */
	public long getDate() {
		return date;
	}

	@Override
	public void parse(JSONObject object) {
		id = JsonUtil.getLong(object, "id");
		title = JsonUtil.getString(object, "title");
		summary = JsonUtil.getString(object, "summary");
		content = JsonUtil.getString(object, "content");
		imgURL = JsonUtil.getString(object, "imgURL");
		date = JsonUtil.getLong(object, "date");
	}
}
