/*
 * parse accepts the object and keeps nothing from it.
 */
package cn.selrilor.common.model;

import org.json.JSONObject;

/**
 * 领取礼包返回中的 status 对象；客户端不读取其内容。
 */
public class TotalStatus implements JsonResponse {

	@Override
	public void parse(JSONObject object) {
	}
}
