package cn.selrilor.common.net.core;

import cn.selrilor.common.exc.EdgException;
import cn.selrilor.common.utils.JsonUtil;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the platform server's requests, and turns the answers into the callers' result types
 * through JsonUtil. A status other than 2xx, or no answer, is an EdgException with the server's
 * message.
 */
@SuppressWarnings("deprecation")
public class HucnHttpClient {
	public enum Method {
		GET, POST, DELETE
	}

	/**
	 * Milliseconds, used for both the connect and the socket read timeout: 20 s each.
	 */
	private static final int TIMEOUT = 20000;
	private final DefaultHttpClient httpClient;
	/**
	 * Cached pool: each async request gets a thread, and idle threads are reused.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public HucnHttpClient() {
		DefaultHttpClient plain = new DefaultHttpClient();
		HttpParams params = plain.getParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		// Requests run on several threads at once, so the connections are pooled.
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
				plain.getConnectionManager().getSchemeRegistry()), params);
	}

	/** Sends the request on this thread and returns its result. */
	public <T> T getObject(String url, AjaxParams params, Class<T> resultType, Method method) throws EdgException {
		Object result = JsonUtil.read2Object(getResponseFromWeb(buildRequest(url, params, method)).getBody(), resultType);
		// A null result passes through. A result of any other type than the one asked for is a
		// format error.
		if (result != null && !resultType.isInstance(result)) {
			throw new EdgException(-1, "数据格式错误");
		}
		return resultType.cast(result);
	}

	/** Sends the request on a worker thread; its events go to the handler. */
	public <T> void getObjectAsyc(String url, AjaxParams params, Class<T> resultType, Method method,
			AsyncHttpResponseHandler handler) throws EdgException {
		// The request is built on the calling thread, so a bad POST body throws here rather than
		// reaching the handler.
		executor.execute(new AsyncHttpRequest<T>(this, buildRequest(url, params, method), handler, resultType));
	}

	private HttpUriRequest buildRequest(String url, AjaxParams params, Method method) throws EdgException {
		String query = params.getParamString();
		// Joined with "&" when url already has a query, e.g. "a?x=1" and "y=2" give "a?x=1&y=2".
		String urlWithQuery = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
		switch (method) {
		case POST:
			// POST sends the values in the body, not in the URL.
			HttpPost post = new HttpPost(url);
			try {
				post.setEntity(params.getEntity());
			} catch (IOException e) {
				throw new EdgException(-1, e.getMessage());
			}
			return post;
		case DELETE:
			return new HttpDelete(urlWithQuery);
		default:
			return new HttpGet(urlWithQuery);
		}
	}

	HttpResponse getResponseFromWeb(HttpUriRequest request) throws EdgException {
		try {
			org.apache.http.HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			// The body is read before the status check so that an error answer can supply its
			// message.
			String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8").trim();
			if (status / 100 != 2) {
				// Here the code is the HTTP status; local failures use -1.
				throw new EdgException(status, messageOf(body, response.getStatusLine().getReasonPhrase()));
			}
			return new HttpResponse(body);
		} catch (IOException e) {
			// Gives the connection back to the pool, which a request cut short would keep.
			request.abort();
			// The IOException's detail is dropped, so callers see only this fixed message with
			// code -1.
			throw new EdgException(-1, "网络连接失败，请稍后再试");
		}
	}

	/** The "message" of a JSON error body, else the body's text, else the reason. */
	private static String messageOf(String body, String reason) {
		// Only a body starting with "{" is parsed. JSON without "message" gives the reason phrase,
		// and unparsable JSON gives the raw body.
		if (body.startsWith("{")) {
			try {
				return new JSONObject(body).optString("message", reason);
			} catch (JSONException e) {
				return body;
			}
		}
		return body.length() > 0 ? body : reason;
	}
}
