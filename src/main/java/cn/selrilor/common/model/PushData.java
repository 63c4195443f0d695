/*
 * Parses a push payload and can flatten it into one string through object2String.
 */
package cn.selrilor.common.model;

import cn.selrilor.common.utils.JsonUtil;

import org.json.JSONObject;

/**
 * 推送通知的内容。
 */
public class PushData implements JsonResponse, ValidData {
	private String title;
	private String content;
	private String link;
	private int type;// 2 = 打开游戏，其他打开 link

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getLink() {
		return link;
	}

	public int getType() {
		return type;
	}

	@Override
	public void parse(JSONObject object) {
		title = JsonUtil.getString(object, "title");
		content = JsonUtil.getString(object, "content");
		link = JsonUtil.getString(object, "link");
		type = JsonUtil.getInt(object, "type");
	}

	@Override
	public String object2String() {
		// Joins title, content, link and type with no separators, and a null field becomes the
		// text "null". Example: title "A", content "B", link null and type 2 give "ABnull2".
		StringBuilder sb = new StringBuilder();
		sb.append(title);
		sb.append(content);
		sb.append(link);
		sb.append(type);
		return sb.toString();
	}
}
