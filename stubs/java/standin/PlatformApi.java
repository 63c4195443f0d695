package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the platform server (not the server): it keeps accounts in memory and answers the
 * SDK's paths in the shapes its models parse. A refusal is an error status with {"message":…}.
 */
public class PlatformApi {
	/** What /sdk/init answers (an AppConfig); a test may change it. */
	public final JSONObject appConfig = object("{orentation:0, payType:0, openPrePay:false, qqGroup:'',"
			+ " appName:'红警归来', appCode:'hjgl', serviceQQ:'', hideIcon:false, pushFrequency:60, debug:false,"
			+ " admin:false, bbsHost:'bbs.sdk.example', gameId:7, forumId:1, fuliURL:'', popAdvList:[]}");
	/** The last parameters each path received, by "METHOD path". */
	public final Map<String, Map<String, String>> received = new HashMap<String, Map<String, String>>();
	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** The SMS code last sent to each mobile. */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	/** The device (imei) each session came from. */
	final Map<String, String> sessionImei = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private long nextUserId = 100001;
	static final int ACCOUNTS_PAGE = 10;

	/** One account the server keeps; passwords are kept as their MD5. */
	public static class Account {
		public long userId;
		public String name;
		public String passwordMd5;
		public String cc;
		public String imei;
		public String nickName = "";
		public String mobile = "";
		public String photoUrl = "";
		/** The security questions, null when not set, and their answers as sent. */
		public String question1;
		public String answer1;
		public String question2;
		public String answer2;
	}

	/**
	 * A part of the platform's API kept in a class of its own, which adds itself to parts when it
	 * is made; it answers null for a path it does not serve.
	 */
	interface Part {
		StandInServer.Reply api(String method, String path, Map<String, String> p);
	}

	final List<Part> parts = new ArrayList<Part>();
	public final LoginApi login = new LoginApi(this);
	public final AccountApi account = new AccountApi(this);
	public final PayApi pay = new PayApi(this);
	public final GameApi game = new GameApi(this);
	public final PagesApi pages = new PagesApi(this);

	synchronized StandInServer.Reply api(String method, String path, Map<String, String> p) {
		received.put(method + " " + path, p);
		String ss = p.get("ss");
		if (path.equals("/sdk/init")) {
			sessionImei.put(ss, p.get("me"));
			return json(appConfig);
		} else if (path.equals("/user") && method.equals("POST")) {
			if (accounts.containsKey(p.get("name"))) {
				return refuse(409, "用户名已存在");
			}
			return login(register(p.get("name"), p.get("password"), sessionImei.get(ss)));
		} else if (path.equals("/user/login")) {
			Account a = accounts.get(p.get("name"));
			if (a == null) {
				return refuse(404, "用户不存在");
			}
			if (!a.passwordMd5.equals(ChannelApi.md5(p.get("password")))) {
				return refuse(401, "密码错误");
			}
			return login(a);
		} else if (path.equals("/user/cclogin/")) {
			Account a = byCc(p.get("cc"));
			return a == null ? refuse(401, "登录已失效，请重新登录") : login(a);
		} else if (path.equals("/password/accounts_of_imei")) {
			// Pages of ACCOUNTS_PAGE names, page 1 first.
			JSONArray names = new JSONArray();
			int first = (Integer.parseInt(p.get("page")) - 1) * ACCOUNTS_PAGE, i = 0;
			for (Account a : accounts.values()) {
				if (a.imei != null && a.imei.equals(sessionImei.get(ss)) && i++ >= first && names.length() < ACCOUNTS_PAGE) {
					names.put(a.name);
				}
			}
			return new StandInServer.Reply(200, names.toString());
		}
		for (Part part : parts) {
			StandInServer.Reply reply = part.api(method, path, p);
			if (reply != null) {
				return reply;
			}
		}
		return refuse(404, "没有这个接口");
	}

	/** Keeps a new account, made on the device imei (or null), and returns it. */
	public synchronized Account register(String name, String password, String imei) {
		Account a = new Account();
		a.userId = nextUserId++;
		a.name = name;
		a.passwordMd5 = ChannelApi.md5(password);
		a.imei = imei;
		accounts.put(name, a);
		return a;
	}

	Account byCc(String cc) {
		for (Account a : accounts.values()) {
			if (a.cc != null && a.cc.equals(cc)) {
				return a;
			}
		}
		return null;
	}

	/**
	 * A LoginResponse for the account, with the cc it has or, at its first login, a new one: the
	 * userId and 12 more characters.
	 */
	StandInServer.Reply login(Account a) {
		long timestamp = System.currentTimeMillis() / 1000;
		a.cc = a.cc != null ? a.cc : a.userId + Long.toHexString(random.nextLong() | Long.MIN_VALUE).substring(4);
		JSONObject r = new JSONObject();
		try {
			r.put("timestamp", timestamp);
			r.put("userId", a.userId);
			r.put("sign", ChannelApi.md5(a.userId + "" + timestamp + "platform key"));
			r.put("cc", a.cc);
			r.put("valib", a.userId + "_" + timestamp);
			r.put("userInfo", user(a));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return json(r);
	}

	JSONObject user(Account a) {
		JSONObject u = new JSONObject();
		try {
			u.put("id", a.userId);
			u.put("userId", a.userId);
			u.put("name", a.name);
			u.put("nickName", a.nickName);
			u.put("mobile", a.mobile);
			u.put("photoUrl", a.photoUrl);
			u.put("hasPasswordProtection", a.question1 != null);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return u;
	}

	static StandInServer.Reply json(Object value) {
		return new StandInServer.Reply(200, StandInServer.utf8(value.toString()), "application/json; charset=utf-8");
	}

	static StandInServer.Reply refuse(int status, String message) {
		JSONObject r = new JSONObject();
		try {
			r.put("message", message);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return new StandInServer.Reply(status, StandInServer.utf8(r.toString()), "application/json; charset=utf-8");
	}

	static JSONObject object(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
