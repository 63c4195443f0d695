/*
 * Wraps a GiftPageBean read from the pageBean key; when that key yields no object, parse leaves
 * pageBean unchanged, which is null on a fresh instance.
 */
package cn.selrilor.common.model;

import cn.selrilor.common.utils.JsonUtil;

import org.json.JSONObject;

public class GiftResponse implements JsonResponse {

	private GiftPageBean pageBean;

	public GiftPageBean getPageBean() {
		return pageBean;
	}

	public void setPageBean(GiftPageBean pageBean) {
		this.pageBean = pageBean;
	}

	@Override
	public void parse(JSONObject object) {
		JSONObject obj = JsonUtil.getJSONObject(object, "pageBean");
		if (obj != null) {
			pageBean = new GiftPageBean();
			pageBean.parse(obj);
		}
	}
}
