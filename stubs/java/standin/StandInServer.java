package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import cn.selrilor.common.constans.HucnConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game's servers (not the servers): one loopback HTTP server that answers the
 * channel server's API (ChannelApi) and the platform server's (PlatformApi), and keeps what it is
 * told in memory. The channel's host is reached through the JVM's http proxy setting, which points
 * here; the platform's through its server setting.
 */
public class StandInServer {
	static final Charset UTF8 = Charset.forName("UTF-8");
	/** Keeps each byte as one char, so a body can travel as a String. */
	static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	private final HttpServer server;
	/** Each request as "METHOD path?query", in order. */
	public final List<String> requests = new ArrayList<String>();
	public final ChannelApi channel = new ChannelApi();
	public final PlatformApi platform = new PlatformApi();

	private StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/Api/Api.ashx", new Handler() {
			Reply handle(HttpExchange exchange, byte[] body) {
				return channel.api(form(exchange.getRequestURI().getRawQuery(), new LinkedHashMap<String, String>()));
			}
		});
		server.createContext("/gapk.ashx", new Handler() {
			Reply handle(HttpExchange exchange, byte[] body) {
				return new Reply(200, channel.apk, "application/vnd.android.package-archive");
			}
		});
		server.createContext("/", new Handler() {
			Reply handle(HttpExchange exchange, byte[] body) {
				Map<String, String> params = form(exchange.getRequestURI().getRawQuery(), new LinkedHashMap<String, String>());
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
					form(new String(body, UTF8), params);
				} else if (type != null && type.startsWith("multipart/form-data")) {
					// The part that serves the path reads the parts: it gets the body and its type.
					params.put("Content-Type", type);
					params.put("body", new String(body, LATIN1));
				}
				String range = exchange.getRequestHeaders().getFirst("Range");
				if (range != null) {
					params.put("Range", range);
				}
				return platform.api(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params);
			}
		});
		// Several requests at once, as a file's ranges are fetched in parallel.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/**
	 * Starts the server on a free port, routes the JVM's plain http through it, and points the
	 * platform SDK's server setting at it.
	 */
	public static StandInServer start() throws IOException {
		StandInServer s = new StandInServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
		HucnConfig.SDK_SERVER = s.address();
		System.out.println("[server] stand-in listening on " + s.address());
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String address() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
	}

	/** Whether a request whose "METHOD path?query" starts with the given text was made. */
	public synchronized boolean asked(String prefix) {
		for (String request : requests) {
			if (request.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	static class Reply {
		final int status;
		final byte[] body;
		final String type;
		final Map<String, String> headers = new LinkedHashMap<String, String>();
		/** Milliseconds to wait after each 4 KB of the body, as a slow network would; 0 for none. */
		int pace;

		Reply(int status, byte[] body, String type) {
			this.status = status;
			this.body = body;
			this.type = type;
		}

		Reply(int status, String text) {
			this(status, utf8(text), "text/plain; charset=utf-8");
		}
	}

	static byte[] utf8(String text) {
		return text.getBytes(UTF8);
	}

	/** Parses an URL-encoded query or form body into its parameters, in order. */
	static Map<String, String> form(String text, Map<String, String> into) {
		try {
			for (Map.Entry<String, String> entry : parse(text, new LinkedHashMap<String, String>()).entrySet()) {
				into.put(URLDecoder.decode(entry.getKey(), "UTF-8"), URLDecoder.decode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return into;
	}

	/** Splits "k=v&k=v" into its parameters, in order. */
	static Map<String, String> parse(String query, Map<String, String> into) {
		if (query == null || query.length() == 0) {
			return into;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(pair.substring(0, eq), pair.substring(eq + 1));
			} else if (pair.length() > 0) {
				into.put(pair, "");
			}
		}
		return into;
	}

	abstract class Handler implements HttpHandler {
		abstract Reply handle(HttpExchange exchange, byte[] body);

		public void handle(HttpExchange exchange) throws IOException {
			byte[] body = readAll(exchange.getRequestBody());
			String query = exchange.getRequestURI().getQuery();
			String line = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
					+ (query == null ? "" : "?" + query);
			synchronized (StandInServer.this) {
				requests.add(line);
			}
			System.out.println("[server] " + line);
			Reply reply;
			try {
				reply = handle(exchange, body);
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = new Reply(500, String.valueOf(e));
			}
			String range = exchange.getRequestHeaders().getFirst("Range");
			if (range != null && range.startsWith("bytes=") && reply.status == 200) {
				// The asked part of the body, as a server that resumes downloads answers.
				String[] ends = range.substring("bytes=".length()).split("-", -1);
				// Only a single "bytes=from-to" or "bytes=from-" range is served here. HTTP also
				// allows a suffix range such as "bytes=-500", meaning the last 500 bytes, and a
				// list of ranges such as "bytes=0-1,5-9". For either of those, parseInt throws,
				// and the request gets no reply.
				int from = Integer.parseInt(ends[0]);
				int to = ends[1].length() == 0 ? reply.body.length - 1 : Math.min(Integer.parseInt(ends[1]), reply.body.length - 1);
				exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + reply.body.length);
				Reply part = new Reply(206, Arrays.copyOfRange(reply.body, from, to + 1), reply.type);
				part.pace = reply.pace;
				reply = part;
			}
			exchange.getResponseHeaders().set("Content-Type", reply.type);
			for (Map.Entry<String, String> header : reply.headers.entrySet()) {
				exchange.getResponseHeaders().set(header.getKey(), header.getValue());
			}
			exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			OutputStream out = exchange.getResponseBody();
			for (int at = 0; at < reply.body.length; at += 4096) {
				out.write(reply.body, at, Math.min(4096, reply.body.length - at));
				if (reply.pace > 0) {
					out.flush();
					try {
						Thread.sleep(reply.pace);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
			out.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
