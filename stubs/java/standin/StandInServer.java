package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's servers (not the servers): one loopback HTTP server that answers the
 * channel server's API and keeps what it is told in memory. The hosts the code names are reached
 * through the JVM's http proxy setting, which points here.
 */
public class StandInServer {
	private final HttpServer server;
	/** Each request as "METHOD path?query", in order. */
	public final List<String> requests = new ArrayList<String>();
	public final ChannelApi channel = new ChannelApi();

	private StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/Api/Api.ashx", new Handler() {
			Reply handle(String method, String path, Map<String, String> params, byte[] body) {
				return channel.api(params);
			}
		});
		server.createContext("/gapk.ashx", new Handler() {
			Reply handle(String method, String path, Map<String, String> params, byte[] body) {
				return new Reply(200, channel.apk, "application/vnd.android.package-archive");
			}
		});
		server.start();
	}

	/** Starts the server on a free port and routes the JVM's plain http through it. */
	public static StandInServer start() throws IOException {
		StandInServer s = new StandInServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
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
		try {
			return text.getBytes("UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Parses a decoded query or form text into its parameters, in order. */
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
		abstract Reply handle(String method, String path, Map<String, String> params, byte[] body);

		public void handle(HttpExchange exchange) throws IOException {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getQuery();
			byte[] body = readAll(exchange.getRequestBody());
			String line = method + " " + path + (query == null ? "" : "?" + query);
			synchronized (StandInServer.this) {
				requests.add(line);
			}
			System.out.println("[server] " + line);
			Map<String, String> params = parse(query, new LinkedHashMap<String, String>());
			Reply reply;
			try {
				reply = handle(method, path, params, body);
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = new Reply(500, String.valueOf(e));
			}
			exchange.getResponseHeaders().set("Content-Type", reply.type);
			exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply.body);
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
