package com.ch.chsdk.core;

import android.os.Handler;
import android.os.Looper;

import com.ch.chsdk.callback.HttpDataCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUntilImpl {
	/** The code HttpFail gets when the server cannot be reached (CommonControl's "busy"). */
	public static final int ERR_NETWORK = -404;

	/**
	 * GETs the url off the main thread and hands the trimmed reply text to HttpSuccess, or the
	 * HTTP status (ERR_NETWORK when unreachable) to HttpFail, on the main thread. callBack may be
	 * null when the reply does not matter.
	 */
	public static void getStringFromUrl(final String url, final HttpDataCallBack callBack) {
		// The handler is created on the caller's thread but bound to the main looper, so callbacks
		// reach the main thread from any caller.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				// The code stays ERR_NETWORK if openConnection or getResponseCode throws.
				int code = ERR_NETWORK;
				String body = null;
				try {
					// The url comes with its query values already URL-encoded (HttpBizBase.GetParams).
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					code = conn.getResponseCode();
					// Only 2xx replies are read. Any other status leaves body null, so HttpFail
					// gets that status.
					if (code / 100 == 2) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						int n;
						while ((n = in.read(buffer)) > 0) {
							out.write(buffer, 0, n);
						}
						in.close();
						body = new String(out.toByteArray(), "UTF-8").trim();
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					// A failure after a 2xx status, such as one while reading, reports ERR_NETWORK
					// rather than that status.
					code = ERR_NETWORK;
				}
				if (callBack == null) {
					return;
				}
				final int errCode = code;
				final String result = body;
				handler.post(new Runnable() {
					public void run() {
						// An empty 2xx reply trims to "" and still counts as success.
						if (result != null) {
							callBack.HttpSuccess(result);
						} else {
							callBack.HttpFail(errCode);
						}
					}
				});
			}
		}.start();
	}
}
