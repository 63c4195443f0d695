/*
 * Splits a JSON response into two Promotions lists: ingList from startActivities and finishList
 * from endActivityies, both built by the private array parser. Each call to parse replaces both
 * lists with new lists that are never null. The key strings must match the response exactly,
 * spelling included.
 */
package cn.selrilor.common.model;

import cn.selrilor.common.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionsResponse implements JsonResponse {

	private List<Promotions> finishList;
	private List<Promotions> ingList;

	public List<Promotions> getFinishList() {
		return finishList;
	}

	public void setFinishList(List<Promotions> finishList) {
		this.finishList = finishList;
	}

	public List<Promotions> getIngList() {
		return ingList;
	}

	public void setIngList(List<Promotions> ingList) {
		this.ingList = ingList;
	}

	@Override
	public void parse(JSONObject object) {
		ingList = parse(JsonUtil.getJSONArray(object, "startActivities"));
		finishList = parse(JsonUtil.getJSONArray(object, "endActivityies"));
	}

	/**
	 * Returns an empty list for a null array and skips entries that are null or not objects.
	 */
	private List<Promotions> parse(JSONArray array) {
		List<Promotions> list = new ArrayList<Promotions>();
		if (array != null) {
			list = new ArrayList<Promotions>();
			int size = array.length();
			for (int i = 0; i < size; i++) {
				// optJSONObject gives null for an entry that is not an object, and the null check
				// skips it, so the list can be shorter than the array: an array of three with one
				// string yields two items.
				JSONObject itemObj = array.optJSONObject(i);
				if (itemObj != null) {
					Promotions item = new Promotions();
					item.parse(itemObj);
					list.add(item);
				}
			}
		}
		return list;
	}

}
