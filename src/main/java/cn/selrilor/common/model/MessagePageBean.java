/*
 * Turns the recordList array of a JSON page into MessageInfo objects, keeping the array's order.
 */
package cn.selrilor.common.model;

import cn.selrilor.common.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息列表的一页（最新的在前）。
 */
public class MessagePageBean implements JsonResponse {
	private List<MessageInfo> recordList;

	public List<MessageInfo> getRecordList() {
		return recordList;
	}

	@Override
	public void parse(JSONObject object) {
		JSONArray array = JsonUtil.getJSONArray(object, "recordList");
		// A missing array leaves recordList null rather than empty; an empty array gives an empty
		// list.
		if (array != null) {
			recordList = new ArrayList<MessageInfo>();
			int size = array.length();
			for (int i = 0; i < size; i++) {
				JSONObject itemObj = array.optJSONObject(i);
				// Non-object entries are skipped, so list positions may not match array positions.
				if (itemObj != null) {
					MessageInfo item = new MessageInfo();
					item.parse(itemObj);
					recordList.add(item);
				}
			}
		}
	}
}
