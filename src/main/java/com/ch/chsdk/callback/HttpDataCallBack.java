/*
 * Gets a request's result: response text on success, an error code on failure.
 */
package com.ch.chsdk.callback;

public abstract class HttpDataCallBack {

	public abstract void HttpSuccess(String result);
	
	public abstract void HttpFail(int ErrCode);	
}
