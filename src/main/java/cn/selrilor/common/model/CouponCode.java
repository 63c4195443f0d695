/*
 * Holds a coupon code entry that is Serializable and filled from a JSON object by parse.
 */
package cn.selrilor.common.model;

import cn.selrilor.common.utils.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class CouponCode implements Serializable, JsonResponse{
	private static final long serialVersionUID = 6858735664567679168L;
	public String code;
	/**
	 * -1 matches none of the TYPE_ constants, so it marks a code whose type was never parsed.
	 * parse overwrites it with JsonUtil's result.
	 */
	public int type = -1;
	public double unit;
	public double discount;
	
	
	public static final int TYPE_FULL_ADD = 0;
	public static final int TYPE_FULL_SUB = 1;
	public static final int TYPE_FOLD_ADD = 2;
	public static final int TYPE_FOLD_SUB = 3;  
	public static final int MAX_FOLD = 100;
	@Override
	public void parse(JSONObject object) {
		code = JsonUtil.getString(object, "code");
		type = JsonUtil.getInt(object, "type");
		unit = JsonUtil.getDouble(object, "unit");
		discount = JsonUtil.getDouble(object, "discount");
	}
}
