/*
 * Reads the single card code from the card key of a JSON reply.
 */
package cn.selrilor.common.model;

import cn.selrilor.common.utils.JsonUtil;

import org.json.JSONObject;

/**
 * 领取到的礼包卡号。
 */
public class GameCard implements JsonResponse {
	private String card;

	public String getCard() {
		return card;
	}

	@Override
	public void parse(JSONObject object) {
		card = JsonUtil.getString(object, "card");
	}
}
