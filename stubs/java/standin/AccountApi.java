package standin;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the platform server's account-centre paths (not the server): the password change,
 * the password check, the bound mobile (checked against the SMS codes LoginApi "sends", kept in
 * PlatformApi.smsCodes), setting security questions, and users' photos.
 */
public class AccountApi implements PlatformApi.Part {
	private final PlatformApi platform;

	AccountApi(PlatformApi platform) {
		this.platform = platform;
		platform.parts.add(this);
	}

	public StandInServer.Reply api(String method, String path, Map<String, String> p) {
		if (path.equals("/password/reset_by_password") && method.equals("POST")) {
			PlatformApi.Account a = platform.accounts.get(p.get("name"));
			if (a == null || !a.passwordMd5.equals(ChannelApi.md5(String.valueOf(p.get("password"))))) {
				return PlatformApi.refuse(401, "原密码错误");
			}
			// The new password arrives already hashed.
			a.passwordMd5 = p.get("newPassword");
			return platform.login(a);
		} else if (path.equals("/user/verify") && method.equals("POST")) {
			PlatformApi.Account a = platform.accounts.get(p.get("name"));
			if (a == null || !a.passwordMd5.equals(ChannelApi.md5(String.valueOf(p.get("password"))))) {
				return PlatformApi.refuse(401, "密码错误");
			}
			return PlatformApi.json(new JSONObject());
		} else if (path.equals("/vcode/checkVcode")) {
			return codeOf(p.get("mobile"), p.get("code")) ? PlatformApi.json(new JSONObject())
					: PlatformApi.refuse(400, "验证码错误");
		} else if (path.equals("/user/mobile") && method.equals("POST")) {
			PlatformApi.Account a = platform.byCc(p.get("cc"));
			if (a == null) {
				return PlatformApi.refuse(401, "登录已失效，请重新登录");
			}
			String mobile = p.get("mobile");
			if (!codeOf(mobile, p.get("verifyCode"))) {
				return PlatformApi.refuse(400, "验证码错误");
			}
			platform.smsCodes.remove(mobile);
			a.mobile = mobile;
			return PlatformApi.json(object("mobile", mobile));
		} else if (path.equals("/password/protection") && method.equals("POST")) {
			PlatformApi.Account a = platform.accounts.get(p.get("name"));
			if (a == null || !a.passwordMd5.equals(ChannelApi.md5(String.valueOf(p.get("password"))))) {
				return PlatformApi.refuse(401, "密码错误");
			}
			a.question1 = p.get("question1");
			a.answer1 = p.get("answer1");
			a.question2 = p.get("question2");
			a.answer2 = p.get("answer2");
			return PlatformApi.json(new JSONObject());
		}
		return null;
	}

	/** Gives the account a photo of one colour, which PagesApi serves with the other files. */
	public String photo(PlatformApi.Account a, int rgb) {
		synchronized (platform) {
			a.photoUrl = "/files/photo" + a.userId + ".png";
			platform.pages.files.put(a.photoUrl, PagesApi.png(8, 8, rgb));
			return a.photoUrl;
		}
	}

	private boolean codeOf(String mobile, String code) {
		return mobile != null && code != null && code.equals(platform.smsCodes.get(mobile));
	}

	private static JSONObject object(String key, String value) {
		JSONObject r = new JSONObject();
		try {
			r.put(key, value);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return r;
	}
}
