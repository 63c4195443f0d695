package standin;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the platform server's in-game paths (not the server): it keeps what the SDK tells
 * it of each user's game (server, level, nickname, exit), answers the heartbeat with the unread
 * messages a test gives a user, the adverts and push messages a test puts, and each user's id
 * code. The files adverts name are served by PagesApi.
 */
public class GameApi implements PlatformApi.Part {
	private final PlatformApi platform;
	private final SecureRandom random = new SecureRandom();

	/** What the SDK reported of a user's game. */
	public static class Player {
		public int serverId;
		public int level;
		public String nickName;
		public boolean inGame;
		public int exits;
	}

	/** Each user's game, by user id. */
	public final Map<Long, Player> players = new HashMap<Long, Player>();
	/** Unread messages per user id, which /heartbeat reports; a test sets them. */
	public final Map<Long, Integer> unread = new HashMap<Long, Integer>();
	/** The advert of each type (6 exit, 7 timed) as PopAdvResponse {url, popAdv}; a test puts them. */
	public final Map<Integer, JSONObject> adverts = new HashMap<Integer, JSONObject>();
	/** The push message {title, content, link, type} of each appid; a test puts them. */
	public final Map<String, JSONObject> pushes = new HashMap<String, JSONObject>();
	/** Each user's id code, made when first asked for, by user id. */
	public final Map<Long, String> idCodes = new HashMap<Long, String>();

	GameApi(PlatformApi platform) {
		this.platform = platform;
		platform.parts.add(this);
	}

	public StandInServer.Reply api(String method, String path, Map<String, String> p) {
		if (path.equals("/sdk/popadv/byType")) {
			JSONObject advert = adverts.get(Integer.valueOf(p.get("type")));
			return advert == null ? PlatformApi.refuse(404, "没有广告") : PlatformApi.json(advert);
		} else if (path.startsWith("/push/")) {
			JSONObject push = pushes.get(path.substring("/push/".length()));
			return push == null ? PlatformApi.refuse(404, "没有推送") : PlatformApi.json(push);
		} else if (!path.startsWith("/sdk/notify/") && !path.equals("/heartbeat") && !path.startsWith("/idcode/")) {
			return null;
		}
		PlatformApi.Account a = platform.byCc(p.get("cc"));
		if (a == null) {
			return PlatformApi.refuse(401, "登录已失效，请重新登录");
		}
		Player player = players.get(a.userId);
		if (player == null) {
			player = new Player();
			players.put(a.userId, player);
		}
		if (path.equals("/heartbeat")) {
			Integer count = unread.get(a.userId);
			return PlatformApi.json(PlatformApi.object("{msgCount:" + (count == null ? 0 : count) + "}"));
		} else if (path.startsWith("/idcode/")) {
			if (!path.equals("/idcode/" + a.userId)) {
				return PlatformApi.refuse(403, "无权查看");
			}
			String code = idCodes.get(a.userId);
			if (code == null) {
				code = String.valueOf(100000 + random.nextInt(900000));
				idCodes.put(a.userId, code);
			}
			return new StandInServer.Reply(200, code);
		} else if (path.equals("/sdk/notify/login")) {
			player.serverId = Integer.parseInt(p.get("serverId"));
			player.inGame = true;
		} else if (path.equals("/sdk/notify/role")) {
			player.serverId = Integer.parseInt(p.get("serverId"));
			if (p.containsKey("level")) {
				player.level = Integer.parseInt(p.get("level"));
			}
			if (p.containsKey("nickName")) {
				player.nickName = p.get("nickName");
			}
		} else if (path.equals("/sdk/notify/exit")) {
			player.inGame = false;
			player.exits++;
		} else {
			return null;
		}
		return new StandInServer.Reply(200, "ok");
	}
}
