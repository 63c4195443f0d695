/*
 * Reads the currency unit name and the integer rate from JSON; with no setters, parse is the only
 * way to fill them.
 */
package cn.selrilor.common.model;

import cn.selrilor.common.utils.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 游戏虚拟币的名称和兑换比例。
 */
public class PaySetting implements JsonResponse, Serializable {
	private static final long serialVersionUID = 1L;
	private String unit;
	private int rate;

	public String getUnit() {
		return unit;
	}

	public int getRate() {
		return rate;
	}

	@Override
	public void parse(JSONObject object) {
		unit = JsonUtil.getString(object, "unit");
		rate = JsonUtil.getInt(object, "rate");
	}
}
