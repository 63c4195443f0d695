/*
 * Contract for model types that fill their own fields from a JSONObject.
 */
package cn.selrilor.common.model;

import org.json.JSONObject;

public interface JsonResponse {
	public void parse(JSONObject object);
}
