package standin;

import cn.selrilor.common.logic.MarketAppLogic;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the platform server's welfare and message paths (not the server): gift cards
 * (/gamecard), benefit activities (/benefitActivity), the messages between users and customer
 * service (/message), uploads (/uploadServlet) and the files it serves (/files/…, and the market
 * app's package at its download path; in byte ranges when asked). It keeps them in memory, so each
 * step sees the earlier ones.
 */
public class PagesApi implements PlatformApi.Part {
	/** The user id of customer service, who can talk with everyone. */
	public static final long SERVICE = 1;

	private final PlatformApi platform;
	private final SecureRandom random = new SecureRandom();
	public final List<Gift> gifts = new ArrayList<Gift>();
	public final List<Activity> activities = new ArrayList<Activity>();
	public final List<Message> messages = new ArrayList<Message>();
	/** The files it serves, by path: pictures, uploads and downloads. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** Each "path Range" asked of a file, in order. */
	public final List<String> ranges = new ArrayList<String>();
	/** Milliseconds it waits after each 4 KB of a file, as a slow network would. */
	public int pace;
	private int nextId = 1;

	/** A gift for one game, server and type, with the card numbers it has left to give. */
	public static class Gift {
		public int id;
		public String name;
		public String descrip;
		public String use;
		public String iconUrl = "";
		public int gameId;
		public int serverId;
		public int type;
		public int total;
		public final List<String> cards = new ArrayList<String>();
		/** The card given to each user id. */
		public final Map<Long, String> given = new HashMap<Long, String>();
	}

	/** A benefit activity; its date is in seconds. */
	public static class Activity {
		public long id;
		public String title;
		public String summary;
		public String content;
		public String imgURL;
		public long date;
		public boolean ended;
	}

	/** A message from one user id to another; its time is in milliseconds. */
	public static class Message {
		public int id;
		public long from;
		public long to;
		public String content;
		public long time;
		public boolean viewed;
	}

	PagesApi(PlatformApi platform) {
		this.platform = platform;
		platform.parts.add(this);
		files.put(URI.create(MarketAppLogic.MARKET_APK_DOWNLOAD_URL).getPath(), StandInServer.utf8("market app package"));
	}

	/** Keeps a gift of the game with that many new card numbers. */
	public synchronized Gift addGift(int gameId, int serverId, int type, String name, String descrip, String use,
			int cards) {
		Gift g = new Gift();
		g.id = nextId++;
		g.gameId = gameId;
		g.serverId = serverId;
		g.type = type;
		g.name = name;
		g.descrip = descrip;
		g.use = use;
		g.total = cards;
		for (int i = 0; i < cards; i++) {
			g.cards.add(String.format("HJ%010d", random.nextInt(Integer.MAX_VALUE)));
		}
		gifts.add(g);
		return g;
	}

	/** Keeps an activity of today, with a picture of its own under /files. */
	public synchronized Activity addActivity(String title, String summary, String content, boolean ended) {
		Activity a = new Activity();
		a.id = nextId++;
		a.title = title;
		a.summary = summary;
		a.content = content;
		a.date = System.currentTimeMillis() / 1000;
		a.ended = ended;
		a.imgURL = "/files/activity" + a.id + ".png";
		files.put(a.imgURL, png(300, 100, 0xff6100));
		activities.add(a);
		return a;
	}

	/** Keeps a message sent at time (ms), unread. */
	public synchronized Message addMessage(long from, long to, String content, long time) {
		Message m = new Message();
		m.id = nextId++;
		m.from = from;
		m.to = to;
		m.content = content;
		m.time = time;
		messages.add(m);
		return m;
	}

	/** A picture of w x h pixels in one colour, as PNG. */
	public static byte[] png(int w, int h, int rgb) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	public synchronized StandInServer.Reply api(String method, String path, Map<String, String> p) {
		if ((path.startsWith("/files/") || files.containsKey(path)) && method.equals("GET")) {
			return file(path, p.get("Range"));
		}
		if (!path.startsWith("/gamecard/") && !path.startsWith("/benefitActivity/") && !path.startsWith("/message")
				&& !path.equals("/uploadServlet")) {
			return null;
		}
		if (p.containsKey("body")) {
			p.putAll(parts(p.get("Content-Type"), p.get("body")));
		}
		PlatformApi.Account me = platform.byCc(p.get("cc"));
		if (me == null) {
			return PlatformApi.refuse(401, "请先登录");
		}
		try {
			if (path.equals("/gamecard/list")) {
				return giftList(me, p);
			} else if (path.equals("/gamecard/give")) {
				return give(me, p);
			} else if (path.equals("/benefitActivity/list")) {
				JSONObject r = new JSONObject();
				r.put("startActivities", new JSONArray());
				r.put("endActivityies", new JSONArray());
				for (Activity a : activities) {
					JSONObject o = activity(a);
					o.remove("content");
					r.getJSONArray(a.ended ? "endActivityies" : "startActivities").put(o);
				}
				return PlatformApi.json(r);
			} else if (path.equals("/benefitActivity/content")) {
				for (Activity a : activities) {
					if (String.valueOf(a.id).equals(p.get("activityId"))) {
						return PlatformApi.json(activity(a));
					}
				}
				return PlatformApi.refuse(404, "活动不存在");
			} else if (path.equals("/uploadServlet")) {
				return upload(p);
			}
			return message(me.userId, method, path, p);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private StandInServer.Reply giftList(PlatformApi.Account me, Map<String, String> p) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Gift g : gifts) {
			if (String.valueOf(g.gameId).equals(p.get("gameId"))) {
				JSONObject o = new JSONObject();
				o.put("id", g.id);
				o.put("name", g.name);
				o.put("descrip", g.descrip);
				o.put("use", g.use);
				o.put("iconUrl", g.iconUrl);
				o.put("gameId", g.gameId);
				o.put("serverId", g.serverId);
				o.put("type", g.type);
				o.put("rePart", g.total == 0 ? 0 : g.cards.size() * 100 / g.total);
				o.put("already", g.given.containsKey(me.userId));
				o.put("card", g.given.containsKey(me.userId) ? g.given.get(me.userId) : "");
				list.add(o);
			}
		}
		// The first page is page 0 here.
		return page(list, number(p.get("pN"), 0), number(p.get("tN"), 10));
	}

	private StandInServer.Reply give(PlatformApi.Account me, Map<String, String> p) throws JSONException {
		for (Gift g : gifts) {
			if (String.valueOf(g.gameId).equals(p.get("game")) && String.valueOf(g.serverId).equals(p.get("server"))
					&& String.valueOf(g.type).equals(p.get("type"))) {
				String card = g.given.get(me.userId);
				if (card == null) {
					if (g.cards.isEmpty()) {
						return PlatformApi.refuse(410, "礼包已领完");
					}
					card = g.cards.remove(0);
					g.given.put(me.userId, card);
				}
				JSONObject total = new JSONObject();
				total.put("gamecard", new JSONArray().put(new JSONObject().put("card", card)));
				return PlatformApi.json(new JSONObject().put("total", total));
			}
		}
		return PlatformApi.refuse(404, "礼包不存在");
	}

	private JSONObject activity(Activity a) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", a.id);
		o.put("title", a.title);
		o.put("summary", a.summary);
		o.put("content", a.content);
		o.put("imgURL", a.imgURL);
		o.put("date", a.date);
		return o;
	}

	private StandInServer.Reply message(long me, String method, String path, Map<String, String> p)
			throws JSONException {
		if (path.equals("/message") && method.equals("GET")) {
			// The newest message of each conversation, newest first.
			Map<Long, Message> last = new LinkedHashMap<Long, Message>();
			for (Message m : newestFirst(me, -1)) {
				long other = m.from == me ? m.to : m.from;
				if (!last.containsKey(other)) {
					last.put(other, m);
				}
			}
			return page(json(new ArrayList<Message>(last.values()), false), number(p.get("pN"), 1) - 1,
					number(p.get("tN"), 20));
		} else if (path.equals("/message") && method.equals("POST")) {
			String content = p.get("cn");
			if (content == null || content.trim().length() == 0) {
				return PlatformApi.refuse(400, "内容不能为空");
			}
			Message m = addMessage(me, number(p.get("tkU"), 0), content, System.currentTimeMillis());
			return PlatformApi.json(new JSONObject().put("message", json(m)));
		} else if (path.equals("/message/dialog")) {
			List<Message> dialog = newestFirst(me, number(p.get("u"), 0));
			int size = number(p.get("tN"), 20);
			int from = (number(p.get("pN"), 1) - 1) * size;
			return page(json(dialog.subList(Math.min(from, dialog.size()), Math.min(from + size, dialog.size())), true),
					0, size);
		} else if (path.equals("/message/readCount")) {
			List<Message> unread = new ArrayList<Message>();
			for (Message m : newestFirst(me, number(p.get("talkMan"), 0))) {
				if (m.to == me && !m.viewed) {
					unread.add(m);
				}
			}
			return page(json(unread, true), 0, Integer.MAX_VALUE);
		} else if (path.equals("/message/one") && method.equals("DELETE")) {
			long other = number(p.get("ids"), 0);
			messages.removeAll(newestFirst(me, other));
			return PlatformApi.json(new JSONObject());
		} else if (path.startsWith("/message/") && method.equals("DELETE")) {
			for (Message m : messages) {
				if (String.valueOf(m.id).equals(path.substring("/message/".length())) && (m.from == me || m.to == me)) {
					messages.remove(m);
					return PlatformApi.json(new JSONObject());
				}
			}
			return PlatformApi.refuse(404, "消息不存在");
		}
		return null;
	}

	/** The messages of me with other (-1: with anyone), newest first. */
	private List<Message> newestFirst(long me, long other) {
		List<Message> list = new ArrayList<Message>();
		for (Message m : messages) {
			if ((m.from == me && (other == -1 || m.to == other)) || (m.to == me && (other == -1 || m.from == other))) {
				list.add(m);
			}
		}
		Collections.sort(list, new Comparator<Message>() {
			public int compare(Message a, Message b) {
				return a.time == b.time ? b.id - a.id : (a.time < b.time ? 1 : -1);
			}
		});
		return list;
	}

	/** The messages as JSON; a message read by its receiver is marked viewed when read is true. */
	private List<JSONObject> json(List<Message> list, boolean read) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Message m : list) {
			out.add(json(m));
			if (read) {
				m.viewed = true;
			}
		}
		return out;
	}

	private JSONObject json(Message m) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", m.id);
		o.put("content", m.content);
		o.put("time", m.time);
		o.put("isView", m.viewed ? 1 : 0);
		o.put("sendUser", user(m.from));
		o.put("takeUser", user(m.to));
		return o;
	}

	private JSONObject user(long id) throws JSONException {
		JSONObject u = new JSONObject();
		u.put("id", id);
		u.put("nickName", "客服");
		u.put("photoUrl", "");
		for (PlatformApi.Account a : platform.accounts.values()) {
			if (a.userId == id) {
				u.put("nickName", a.nickName.length() > 0 ? a.nickName : a.name);
				u.put("photoUrl", a.photoUrl);
			}
		}
		return u;
	}

	private StandInServer.Reply upload(Map<String, String> p) throws JSONException {
		String bytes = p.get("file");
		if (bytes == null) {
			return PlatformApi.refuse(400, "没有文件");
		}
		String name = p.containsKey("file.filename") ? p.get("file.filename") : "file";
		String url = "/files/upload" + (nextId++) + "_" + name;
		files.put(url, bytes.getBytes(StandInServer.LATIN1));
		JSONObject r = new JSONObject();
		r.put("url", url);
		r.put("fileName", name);
		r.put("bytesRead", String.valueOf(bytes.length()));
		r.put("filePercent", "100");
		return PlatformApi.json(r);
	}

	/** A file; StandInServer cuts out the part a "bytes=a-b" range asks for. */
	private StandInServer.Reply file(String path, String range) {
		byte[] all = files.get(path);
		if (all == null) {
			return PlatformApi.refuse(404, "文件不存在");
		}
		if (range != null) {
			ranges.add(path + " " + range);
		}
		StandInServer.Reply reply = new StandInServer.Reply(200, all, type(path));
		reply.pace = pace;
		return reply;
	}

	private static String type(String path) {
		if (path.endsWith(".png")) {
			return "image/png";
		}
		return path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
	}

	/** One page of a list (page 0 first) as {pageBean:{recordList:[…]}}. */
	private static StandInServer.Reply page(List<JSONObject> list, int page, int size) throws JSONException {
		JSONArray records = new JSONArray();
		for (int i = Math.max(page, 0) * size; i >= 0 && i < list.size() && records.length() < size; i++) {
			records.put(list.get(i));
		}
		JSONObject bean = new JSONObject().put("recordList", records).put("totalCount", list.size());
		return PlatformApi.json(new JSONObject().put("pageBean", bean));
	}

	private static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/**
	 * The parts of a multipart/form-data body (chars standing for bytes): each by its name, and
	 * a file's name under "name.filename".
	 */
	private static Map<String, String> parts(String type, String body) {
		Map<String, String> parts = new HashMap<String, String>();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!b.find()) {
			return parts;
		}
		String boundary = "--" + b.group(1);
		for (String part : body.split(Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0) {
				continue;
			}
			String head = part.substring(0, end);
			String value = part.substring(end + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
			if (name.find()) {
				Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
				if (file.find()) {
					parts.put(name.group(1) + ".filename", file.group(1));
				} else {
					value = new String(value.getBytes(StandInServer.LATIN1), StandInServer.UTF8);
				}
				parts.put(name.group(1), value);
			}
		}
		return parts;
	}
}
