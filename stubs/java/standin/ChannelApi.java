package standin;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the channel server's Api.ashx (not the server): it checks each request's Sign,
 * gives devices their ids, keeps roles and orders, and announces a version that a test may raise.
 */
public class ChannelApi {
	/** The key the channel shares with the game (the manifest's CH_SourceKey). */
	public String sourceKey = "chsdk_source_key";
	/** The client version this server announces. */
	public String version = "1.0";
	/** Whether the channel's top-up is locked: InsertOrder then answers "2". */
	public boolean locked;
	/** The update package /gapk.ashx serves. */
	public byte[] apk = StandInServer.utf8("update package");

	private long nextDeviceId = 1024;
	private long nextRoleId = 1;
	private long nextOrder = 100000;
	private final Map<String, Long> roles = new HashMap<String, Long>();
	public final Map<String, String> orders = new HashMap<String, String>();

	synchronized StandInServer.Reply api(Map<String, String> params) {
		String act = params.get("act");
		if (!signOk(params)) {
			return new StandInServer.Reply(403, "Sign error");
		}
		if ("Init".equals(act)) {
			long deviceId = Long.parseLong(params.get("DeviceID"));
			if (deviceId <= 0) {
				deviceId = nextDeviceId++;
			}
			return ok(deviceId + "|" + version);
		} else if ("EnterGame".equals(act)) {
			String key = params.get("ServerNo") + "/" + params.get("GRoleID");
			Long roleId = roles.get(key);
			if (roleId == null) {
				roleId = nextRoleId++;
				roles.put(key, roleId);
			}
			return ok(String.valueOf(roleId));
		} else if ("LevelUp".equals(act)) {
			return ok(roles.containsValue(Long.valueOf(params.get("RoleID"))) ? "1" : "0");
		} else if ("InsertOrder".equals(act)) {
			if (locked) {
				return ok("2");
			}
			// An order for a role that never entered the game is not placed.
			if (!roles.containsValue(Long.valueOf(params.get("RoleID")))) {
				return ok("0");
			}
			String orderNo = String.valueOf(nextOrder++);
			orders.put(orderNo, params.get("OutOrderNo"));
			return ok(orderNo);
		} else if ("LoginOut".equals(act)) {
			return ok("1");
		}
		return new StandInServer.Reply(404, "unknown act");
	}

	private static StandInServer.Reply ok(String text) {
		return new StandInServer.Reply(200, text);
	}

	/** Sign is the MD5 of the values in query order, leaving out act and Sign, then the key. */
	private boolean signOk(Map<String, String> params) {
		StringBuilder values = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!entry.getKey().equals("act") && !entry.getKey().equals("Sign")) {
				values.append(entry.getValue());
			}
		}
		return md5(values + sourceKey).equalsIgnoreCase(String.valueOf(params.get("Sign")));
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(StandInServer.utf8(text))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
