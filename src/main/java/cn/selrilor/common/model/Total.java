/*
 * Reads a response holding a TotalStatus under status and a list of GameCard under gamecard. Each
 * part is built only when its key yields an object or array. Array entries that are not objects
 * come back null from optJSONObject and are skipped. When a key is absent, its field keeps its
 * previous value, which is null on a fresh instance.
 */
package cn.selrilor.common.model;

import cn.selrilor.common.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Total implements JsonResponse{
	private TotalStatus status;
	private List<GameCard> gamecard;
	public TotalStatus getStatus() {
		return status;
	}
	public void setStatus(TotalStatus status) {
		this.status = status;
	}
	public List<GameCard> getGamecard() {
		return gamecard;
	}
	public void setGamecard(List<GameCard> gamecard) {
		this.gamecard = gamecard;
	}
	@Override
	public void parse(JSONObject object) {
		JSONObject statusObj = JsonUtil.getJSONObject(object, "status");
		if (statusObj != null) {
			status = new TotalStatus();
			status.parse(statusObj);
		}
		JSONArray array = JsonUtil.getJSONArray(object, "gamecard");
		if (array != null) {
			gamecard = new ArrayList<GameCard>();
			int size = array.length();
			for (int i = 0; i < size; i++) {
				JSONObject itemObj = array.optJSONObject(i);
				if (itemObj != null) {
					GameCard item = new GameCard();
					item.parse(itemObj);
					gamecard.add(item);
				}
			}
		}
	}
	
}
