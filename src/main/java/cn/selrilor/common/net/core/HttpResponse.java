package cn.selrilor.common.net.core;

/**
 * The text of a successful answer of the server.
 */
class HttpResponse {
	private final String body;

	/**
	 * As built by HucnHttpClient the body is trimmed, and "" when the answer had none.
	 */
	HttpResponse(String body) {
		this.body = body;
	}

	public String getBody() {
		return body;
	}
}
