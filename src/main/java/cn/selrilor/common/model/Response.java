/*
 * Parses the nested total object into a Total; a reply without it leaves total null.
 */
package cn.selrilor.common.model;

import cn.selrilor.common.utils.JsonUtil;

import org.json.JSONObject;

/**
 * 领取礼包（/gamecard/give）的返回。
 */
public class Response implements JsonResponse {
	private Total total;

	public Total getTotal() {
		return total;
	}

	@Override
	public void parse(JSONObject object) {
		JSONObject obj = JsonUtil.getJSONObject(object, "total");
		if (obj != null) {
			total = new Total();
			total.parse(obj);
		}
	}
}
