/*
 * Turns the recordList array of a JSON page into Gift objects, each filled by Gift.parse, in array
 * order.
 */
package cn.selrilor.common.model;

import cn.selrilor.common.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 礼包列表的一页。
 */
public class GiftPageBean implements JsonResponse {
	private List<Gift> recordList;

	public List<Gift> getRecordList() {
		return recordList;
	}

	@Override
	public void parse(JSONObject object) {
		// A missing array leaves recordList null, while an empty array gives an empty list, so
		// callers must check for null.
		JSONArray array = JsonUtil.getJSONArray(object, "recordList");
		if (array != null) {
			recordList = new ArrayList<Gift>();
			int size = array.length();
			for (int i = 0; i < size; i++) {
				JSONObject itemObj = array.optJSONObject(i);
				// Entries that are not JSON objects are skipped, so the list can be shorter than
				// the array.
				if (itemObj != null) {
					Gift item = new Gift();
					item.parse(itemObj);
					recordList.add(item);
				}
			}
		}
	}
}
