/*
 * Runs one HTTP request on whatever thread executes it and reports progress through an optional
 * response handler. A handler gets the start message first, then the request is made unless the
 * handler reports it was cancelled, then the finish message. A successful body is parsed from JSON
 * into resultType. An EdgException becomes a failure message carrying its error code and message.
 */
package cn.selrilor.common.net.core;

import cn.selrilor.common.exc.EdgException;
import cn.selrilor.common.utils.JsonUtil;
import cn.selrilor.common.utils.L;

import org.apache.http.client.methods.HttpUriRequest;

class AsyncHttpRequest<T> implements Runnable {
	private final HucnHttpClient client;
	private final HttpUriRequest request;
	private final AsyncHttpResponseHandler responseHandler;
	private final Class<T> resultType;

	public AsyncHttpRequest(HucnHttpClient client,
			HttpUriRequest request,
			AsyncHttpResponseHandler responseHandler,
			Class<T> resultType) {
		this.resultType = resultType;
		this.request = request;
		this.client = client;
		this.responseHandler = responseHandler;
	}

	@Override
	public void run() {
		if (responseHandler != null) {
			responseHandler.sendStartMessage();
		}
		// With no handler the request still runs, but its result is not passed anywhere.
		if (responseHandler != null && !responseHandler.isCancle() || responseHandler == null) {
			makeRequest();
		}
		if (responseHandler != null) {
			responseHandler.sendFinishMessage();
		}
	}

	private void makeRequest() {
		try {
			HttpResponse response = client.getResponseFromWeb(request);
			if (responseHandler != null) {
				@SuppressWarnings("hiding")
				T result = JsonUtil.read2Object(response.getBody(),
						resultType);
				responseHandler.sendSuccessMessage(result);
			}
		} catch (EdgException e) {
			L.w(">>> AsyncHttpRequest :" + e.getMessage());
			if (responseHandler != null) {
				responseHandler.sendFailureMessage(e,
						e.getErrorCode(),
						e.getMessage());
			}
		}

	}
}
