package cn.selrilor.common.net;

import cn.selrilor.common.net.core.HucnHttpClient;

/**
 * Holds the one HTTP client that every request goes through.
 */
class BaseHttp {
	private static HucnHttpClient client;

	/**
	 * Synchronized so that threads racing on the first call still share a single client.
	 */
	static synchronized HucnHttpClient client() {
		if (client == null) {
			client = new HucnHttpClient();
		}
		return client;
	}
}
