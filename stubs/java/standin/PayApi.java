package standin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the platform server's pay paths (not the server): /pay/recharge (the game's pay
 * settings, and orders, also from the web pay page), /pay/promo/check, /hb/data, and the web pay
 * pages /pay/return and /pay/callback. It keeps the orders, each account's wallet (red packets and
 * coupons) and the promo codes in memory. It pays nothing by itself: an order for a card, a pay app
 * or a web page stays unpaid until a test's own call to paid(orderId) reports what the pay provider
 * would; only the wallet, coupons and promo codes it keeps settle an order at once.
 */
public class PayApi implements PlatformApi.Part {
	static final long CARD = 1, WAP = 2, PAYPAL = 4, UPPAY = 6, ALIPAY_APP = 7, TENPAY = 8, MYCARD = 13,
			MYCARD_CARD = 14, COUPON = 16, WEIXIN = 18, PROMO = 19;

	/**
	 * What GET /pay/recharge answers (a RechargeInfo), with the server the account's server login
	 * named; a test may change it, see payApis.
	 */
	public final JSONObject settings = PlatformApi.object("{gameName:'红警归来',"
			+ " minRmb:2, maxRmb:5000, minDollor:1, maxDollor:800, minTwd:50, maxTwd:5000, rateTwd:0.2,"
			+ " rateDollor:6.5, feeTwd:1, allowRedPacket:1, allowPromo:1, setting:{unit:'金币', rate:10},"
			+ " payApiList:[]}");
	/** The red-packet and coupon rules /hb/data describes. */
	public String hbDescire = "<p>红包可直接抵扣充值金额。</p>", cpDescire = "<p>满额即可使用优惠券。</p>";
	/** Promo codes by code: {code, type, unit, discount}. */
	public final Map<String, JSONObject> promoCodes = new HashMap<String, JSONObject>();
	public final Map<String, Wallet> wallets = new HashMap<String, Wallet>();
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private final PlatformApi platform;
	private long nextOrder = 880001;

	/** An account's red packets, its coupons, and the promo codes it checked or used. */
	public static class Wallet {
		public double redPackets;
		public final List<JSONObject> coupons = new ArrayList<JSONObject>();
		public final List<JSONObject> used = new ArrayList<JSONObject>();
		final List<String> checkedCodes = new ArrayList<String>();
		final List<String> usedCodes = new ArrayList<String>();

		/** Gives the account a coupon: type 2 adds game money, 3 takes discount off from unit up. */
		public void coupon(long id, int type, double unit, double discount) {
			coupons.add(PlatformApi.object("{id:" + id + ", name:'充值券', gameName:'红警归来', gameId:7, type:" + type
					+ ", unit:" + unit + ", discount:" + discount + ", startTime:0, endTime:2000000000, use_time:0}"));
		}
	}

	/** An order as the form was sent, and whether it is paid. */
	public static class Order {
		public final String account;
		public final Map<String, String> form;
		public boolean paid;

		Order(String account, Map<String, String> form) {
			this.account = account;
			this.form = form;
		}
	}

	PayApi(PlatformApi platform) {
		this.platform = platform;
		platform.parts.add(this);
	}

	/** Offers the given pay channels (SDK_PayApi ids) from now on. */
	public synchronized void payApis(long... ids) {
		JSONArray list = new JSONArray();
		for (long id : ids) {
			list.put(PlatformApi.object("{id:" + id + ", type:1, name:'', imageUrl:'', imageSize:0}"));
		}
		put(settings, "payApiList", list);
	}

	public synchronized Wallet wallet(String account) {
		Wallet w = wallets.get(account);
		if (w == null) {
			w = new Wallet();
			wallets.put(account, w);
		}
		return w;
	}

	public synchronized void promo(String code, int type, double unit, double discount) {
		promoCodes.put(code, PlatformApi.object("{code:'" + code + "', type:" + type + ", unit:" + unit + ", discount:"
				+ discount + "}"));
	}

	/** The pay provider reports the order paid: the wallet, coupon and code it used are spent. */
	public synchronized void paid(String orderId) {
		Order order = orders.get(orderId);
		order.paid = true;
		Wallet w = wallet(order.account);
		w.redPackets -= number(order.form, "redPacket");
		JSONObject coupon = coupon(w, (long) number(order.form, "couponId"));
		if (coupon != null) {
			w.coupons.remove(coupon);
			put(coupon, "use_time", System.currentTimeMillis() / 1000);
			w.used.add(coupon);
		}
		if (order.form.get("promoCode") != null) {
			w.usedCodes.add(order.form.get("promoCode"));
		}
	}

	public synchronized StandInServer.Reply api(String method, String path, Map<String, String> p) {
		if (path.equals("/pay/return")) {
			Order order = orders.get(p.get("orderId"));
			String back = "/pay/callback?orderId=" + p.get("orderId")
					+ (order.paid ? "&success=true" : "&success=false&msg=" + encode("订单尚未支付"));
			return html("<meta http-equiv=\"refresh\" content=\"0;url=" + back + "\">");
		} else if (path.equals("/pay/callback")) {
			return html(p.containsKey("msg") ? p.get("msg") : "支付成功");
		} else if (!path.equals("/pay/recharge") && !path.equals("/pay/promo/check") && !path.equals("/hb/data")) {
			return null;
		}
		PlatformApi.Account a = platform.byCc(p.get("cc"));
		if (a == null && p.get("cc") == null && method.equals("POST")) {
			a = platform.accounts.get(p.get("account")); // the web pay page sends no cc
		}
		if (a == null) {
			return PlatformApi.refuse(401, "登录已失效，请重新登录");
		}
		Wallet w = wallet(a.name);
		if (path.equals("/hb/data")) {
			return PlatformApi.json(hbData(w));
		} else if (path.equals("/pay/promo/check")) {
			JSONObject code = promoCodes.get(p.get("promoCode"));
			if (code == null) {
				return PlatformApi.refuse(404, "优惠码不存在");
			} else if (w.usedCodes.contains(p.get("promoCode"))) {
				return PlatformApi.refuse(400, "优惠码已使用");
			} else if (Double.parseDouble(p.get("rmbAmount")) < code.optDouble("unit")) {
				return PlatformApi.refuse(400, "未达到优惠码的使用金额");
			}
			if (!w.checkedCodes.contains(p.get("promoCode"))) {
				w.checkedCodes.add(p.get("promoCode"));
			}
			return PlatformApi.json(code);
		} else if (method.equals("GET")) {
			GameApi.Player player = platform.game.players.get(a.userId);
			JSONObject info = PlatformApi.object(settings.toString());
			if (player != null) {
				put(info, "serverId", player.serverId);
				put(info, "serverName", player.serverId + "区");
			}
			return PlatformApi.json(info);
		}
		return recharge(a, w, p);
	}

	/** An order: settled at once from the wallet and discounts, or left for its pay channel. */
	private StandInServer.Reply recharge(PlatformApi.Account a, Wallet w, Map<String, String> p) {
		long api = (long) number(p, "payApiId");
		if (api != COUPON && api != PROMO && !offered(api)) {
			return PlatformApi.refuse(400, "不支持的支付方式");
		}
		double orig = number(p, "origAmount") > 0 ? number(p, "origAmount") : number(p, "amount");
		JSONObject coupon = coupon(w, (long) number(p, "couponId"));
		JSONObject code = p.get("promoCode") == null ? null : promoCodes.get(p.get("promoCode"));
		if (number(p, "couponId") > 0 && (coupon == null || orig < coupon.optDouble("unit"))) {
			return PlatformApi.refuse(400, "优惠券不可用");
		} else if (p.get("promoCode") != null && (code == null || w.usedCodes.contains(p.get("promoCode"))
				|| orig < code.optDouble("unit"))) {
			return PlatformApi.refuse(400, "优惠码不可用");
		} else if (number(p, "redPacket") > w.redPackets) {
			return PlatformApi.refuse(400, "红包余额不足");
		}
		// What the coupon and code leave to pay; the wallet covers what the channel does not.
		double due = orig;
		if (coupon != null && coupon.optInt("type") == 3) {
			due -= coupon.optDouble("discount");
		}
		if (code != null && code.optInt("type") == 1) {
			due -= code.optDouble("discount");
		} else if (code != null && code.optInt("type") == 3) {
			due -= orig * code.optDouble("discount") / 100;
		}
		boolean settled = api == COUPON || api == PROMO;
		double fromWallet = Math.min(number(p, "redPacket"), Math.max(due - (settled ? 0 : number(p, "amount")), 0));
		JSONObject r = new JSONObject();
		if (settled && due - fromWallet > 0.005) {
			put(r, "result", false);
			put(r, "message", "余额不足，请选择其他支付方式");
			return PlatformApi.json(r);
		} else if (!settled && number(p, "amount") <= 0) {
			return PlatformApi.refuse(400, "充值金额错误");
		} else if ((api == CARD || api == MYCARD_CARD) && (p.get("cardNum") == null || p.get("cardKey") == null)) {
			return PlatformApi.refuse(400, "请输入卡号和密码");
		}
		p.put("redPacket", String.valueOf(fromWallet));
		String orderId = String.valueOf(nextOrder++);
		orders.put(orderId, new Order(a.name, p));
		put(r, "orderId", orderId);
		put(r, "result", true);
		if (settled) {
			paid(orderId);
			put(r, "message", "支付成功");
		} else if (api == WAP || api == PAYPAL || api == TENPAY || api == MYCARD) {
			return html("<p>订单" + orderId + "，应付" + p.get("amount") + "</p><a href=\"/pay/return?orderId=" + orderId
					+ "\">支付完成</a>");
		} else if (api == CARD) {
			put(r, "message", "充值卡已提交，请等待到账");
		} else if (api == MYCARD_CARD) {
			put(r, "subject", "订单已提交");
			put(r, "message", "卡号和密码已提交，核实后到账");
		} else if (api == UPPAY) {
			put(r, "message", "tn" + orderId);
		} else if (api == WEIXIN) {
			put(r, "message", "{\"prepayId\":\"wx" + orderId + "\",\"amount\":\"" + p.get("amount") + "\"}");
		} else {
			put(r, "message", "out_trade_no=\"" + orderId + "\"&total_fee=\"" + p.get("amount") + "\"");
		}
		return PlatformApi.json(r);
	}

	private boolean offered(long api) {
		JSONArray list = settings.optJSONArray("payApiList");
		for (int i = 0; i < list.length(); i++) {
			if (list.optJSONObject(i).optLong("id") == api) {
				return true;
			}
		}
		return false;
	}

	private JSONObject hbData(Wallet w) {
		JSONObject r = new JSONObject();
		JSONArray codes = new JSONArray();
		for (String code : w.checkedCodes) {
			codes.put(promoCodes.get(code));
		}
		put(r, "redPackets", w.redPackets);
		put(r, "useCouponCounts", w.coupons.size());
		put(r, "unuseCouponCounts", w.used.size());
		put(r, "useCouponList", new JSONArray(w.coupons));
		put(r, "unuseCouponList", new JSONArray(w.used));
		put(r, "promoList", codes);
		put(r, "hbDescire", hbDescire);
		put(r, "cpDescire", cpDescire);
		return r;
	}

	private static JSONObject coupon(Wallet w, long id) {
		for (JSONObject c : w.coupons) {
			if (c.optLong("id") == id) {
				return c;
			}
		}
		return null;
	}

	private static double number(Map<String, String> p, String key) {
		return p.get(key) == null ? 0 : Double.parseDouble(p.get(key));
	}

	private static void put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static StandInServer.Reply html(String body) {
		return new StandInServer.Reply(200, StandInServer.utf8("<html><body>" + body + "</body></html>"),
				"text/html; charset=utf-8");
	}
}
