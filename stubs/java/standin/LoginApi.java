package standin;

import cn.selrilor.common.constans.HucnConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;


/**
 * Stand-in for the platform server's sign-in side (not the server): name checks, the password
 * resets (security questions, the bound mobile, this device's accounts), the SMS codes it "sends",
 * the third-party sign-ins (QQ and Sina through their web callback, Alipay by its code), the
 * WeChat help page and the adverts' images. The questions, answers and mobiles are the accounts'
 * own, on PlatformApi.Account.
 */
public class LoginApi implements PlatformApi.Part {
	private final PlatformApi platform;
	private final SecureRandom random = new SecureRandom();
	/** The mobile each session last asked a code for. */
	private final Map<String, String> smsMobile = new HashMap<String, String>();

	LoginApi(PlatformApi platform) {
		this.platform = platform;
		platform.parts.add(this);
	}

	public StandInServer.Reply api(String method, String path, Map<String, String> p) {
		String ss = p.get("ss");
		if (path.startsWith("/user/exists/") && method.equals("POST")) {
			String name = path.substring("/user/exists/".length());
			if (!platform.accounts.containsKey(name)) {
				return PlatformApi.json("{}");
			}
			String suggestion;
			do {
				suggestion = name + (10 + random.nextInt(90));
			} while (platform.accounts.containsKey(suggestion));
			return PlatformApi.json("{\"name\":\"" + suggestion + "\"}");
		} else if (path.equals("/password/protection") && method.equals("GET")) {
			PlatformApi.Account a = platform.accounts.get(p.get("userName"));
			if (a == null) {
				return PlatformApi.refuse(404, "用户不存在");
			}
			if (a.question1 == null) {
				return PlatformApi.refuse(404, "该账号未设置密保问题");
			}
			return PlatformApi.json("{\"question1\":" + quote(a.question1) + ",\"question2\":" + quote(a.question2) + "}");
		} else if (path.equals("/password/protection_verify")) {
			StandInServer.Reply refused = answered(p);
			return refused != null ? refused : new StandInServer.Reply(200, "");
		} else if (path.equals("/password/reset_by_protection")) {
			StandInServer.Reply refused = answered(p);
			return refused != null ? refused : reset(platform.accounts.get(p.get("name")), p.get("password"));
		} else if (path.equals("/password/mobile_verify")) {
			PlatformApi.Account a = platform.accounts.get(p.get("name"));
			if (a == null || a.mobile.length() == 0 || !a.mobile.equals(p.get("mobile"))) {
				return PlatformApi.refuse(400, "手机号码与账号绑定的不一致");
			}
			return new StandInServer.Reply(200, "");
		} else if (path.equals("/vcode/sms") && method.equals("GET")) {
			String code = String.valueOf(100000 + random.nextInt(900000));
			platform.smsCodes.put(p.get("mobile"), code);
			smsMobile.put(ss, p.get("mobile"));
			System.out.println("[sms] " + p.get("mobile") + " <- " + code + " (type " + p.get("type") + ")");
			return PlatformApi.json("{}");
		} else if (path.equals("/vcode/sms") && method.equals("POST")) {
			String code = platform.smsCodes.get(smsMobile.get(ss));
			return code != null && code.equals(p.get("verifyCode")) ? new StandInServer.Reply(200, "")
					: PlatformApi.refuse(400, "验证码错误");
		} else if (path.equals("/password/reset_by_mobile")) {
			PlatformApi.Account a = platform.accounts.get(p.get("name"));
			String code = platform.smsCodes.get(p.get("mobile"));
			if (a == null || !a.mobile.equals(p.get("mobile")) || code == null || !code.equals(p.get("verifyCode"))) {
				return PlatformApi.refuse(400, "验证码错误");
			}
			platform.smsCodes.remove(p.get("mobile"));
			return reset(a, p.get("password"));
		} else if (path.equals("/password/reset_by_imei")) {
			PlatformApi.Account a = platform.accounts.get(p.get("name"));
			if (a == null || a.imei == null || !a.imei.equals(platform.sessionImei.get(ss))) {
				return PlatformApi.refuse(403, "该账号不是在本机注册的");
			}
			return reset(a, p.get("password"));
		} else if (path.equals("/openplatform/platform")) {
			// The sign-in page sends the user to the third party, which comes back to the callback
			// page with its code.
			String callback = HucnConfig.SDK_SERVER + "/appResponse?type=" + p.get("type") + "&ss=" + ss;
			String site = "4".equals(p.get("type")) ? "https://api.weibo.example/oauth2/authorize"
					: "https://graph.qq.example/oauth2.0/authorize";
			return page("<a href=\"" + site + "?response_type=code&redirect_uri=" + encode(callback) + "\">授权登录</a>");
		} else if (path.equals("/appResponse")) {
			String code = p.get("code");
			if (code == null || code.length() == 0) {
				return page("授权失败");
			}
			return page(signIn(("4".equals(p.get("type")) ? "sina_" : "qq_") + code));
		} else if (path.equals("/openplatform/ali")) {
			String code = p.get("code");
			if (code == null || code.length() == 0) {
				return PlatformApi.refuse(400, "授权失败");
			}
			return new StandInServer.Reply(200, signIn("ali_" + code));
		} else if (path.startsWith("/images/") && path.endsWith(".png")) {
			return image();
		} else if (path.equals("/weixin/return_url")) {
			return page("关注官方微信公众号，发送“找回密码”和您的账号，即可找回密码。");
		}
		return null;
	}

	/** Null when an answer sent matches its question on the account, else the refusal. */
	private StandInServer.Reply answered(Map<String, String> p) {
		PlatformApi.Account a = platform.accounts.get(p.get("name"));
		if (a == null || a.question1 == null) {
			return PlatformApi.refuse(404, "该账号未设置密保问题");
		}
		if (!(a.question1.equals(p.get("question1")) && a.answer1.equals(p.get("answer1")))
				&& !(a.question2 != null && a.question2.equals(p.get("question2")) && a.answer2.equals(p.get("answer2")))) {
			return PlatformApi.refuse(400, "密保答案错误");
		}
		return null;
	}

	private StandInServer.Reply reset(PlatformApi.Account a, String password) {
		a.passwordMd5 = ChannelApi.md5(password);
		return platform.login(a);
	}

	/** The third-party user's account, made at its first sign-in; its login as JSON text. */
	private String signIn(String name) {
		PlatformApi.Account a = platform.accounts.get(name);
		if (a == null) {
			a = platform.register(name, Long.toHexString(random.nextLong()), null);
		}
		return new String(platform.login(a).body, StandInServer.UTF8);
	}

	private static StandInServer.Reply page(String body) {
		return new StandInServer.Reply(200, StandInServer.utf8("<html><body>" + body + "</body></html>"),
				"text/html; charset=utf-8");
	}

	/** A plain image, as the server keeps its adverts' pictures. */
	private static StandInServer.Reply image() {
		return new StandInServer.Reply(200, PagesApi.png(320, 80, 0xff6100), "image/png");
	}

	private static String quote(String text) {
		return text == null ? "null" : org.json.JSONObject.quote(text);
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
