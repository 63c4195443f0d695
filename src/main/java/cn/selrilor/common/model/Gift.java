/*
 * Describes a gift pack: its id, game and server ids, display text, icon URL, a remaining
 * percentage and a claimed flag. parse fills every field from the JSON key of the same name. Only
 * card and already have setters, so those two are the only values that can change after parsing.
 */
package cn.selrilor.common.model;

import cn.selrilor.common.utils.JsonUtil;

import org.json.JSONObject;

/**
 * 礼包列表中的一个礼包。
 */
public class Gift implements JsonResponse {
	private int id;
	private String name;
	private String card;
	private String iconUrl;
	private String descrip;
	private String use;
	private int rePart;// 剩余百分比 0-100
	private boolean already;// 已领取
	private int type;
	private int gameId;
	private int serverId;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getDescrip() {
		return descrip;
	}

	public String getUse() {
		return use;
	}

	public int getRePart() {
		return rePart;
	}

	public boolean isAlready() {
		return already;
	}

	public void setAlready(boolean already) {
		this.already = already;
	}

	public int getType() {
		return type;
	}

	public int getGameId() {
		return gameId;
	}

	public int getServerId() {
		return serverId;
	}

	/**
	 * Overwrites every field, so calling parse again on the same object replaces all earlier
	 * values.
	 */
	@Override
	public void parse(JSONObject object) {
		id = JsonUtil.getInt(object, "id");
		name = JsonUtil.getString(object, "name");
		card = JsonUtil.getString(object, "card");
		iconUrl = JsonUtil.getString(object, "iconUrl");
		descrip = JsonUtil.getString(object, "descrip");
		use = JsonUtil.getString(object, "use");
		rePart = JsonUtil.getInt(object, "rePart");
		already = JsonUtil.getBoolean(object, "already");
		type = JsonUtil.getInt(object, "type");
		gameId = JsonUtil.getInt(object, "gameId");
		serverId = JsonUtil.getInt(object, "serverId");
	}
}
