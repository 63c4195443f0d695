/*
 * Sends HTTP requests through BaseHttp.client() from one shared instance. Each request object
 * becomes AjaxParams by reflection, and initParams adds the ss session id and the cc value. It
 * takes each from the in-memory field, or from the shared-preference cache when that field is
 * empty. Asynchronous calls pass along the handler stored by setResponseHandler and return null or
 * 0 at once. getSync returns the client's result directly, so setResponseHandler should run before
 * any asynchronous request.
 */
package cn.selrilor.common.net;

import android.content.Context;
import android.text.TextUtils;

import cn.selrilor.common.exc.EdgException;
import cn.selrilor.common.logic.DataCacheSharepreference;
import cn.selrilor.common.net.core.AjaxParams;
import cn.selrilor.common.net.core.AsyncHttpResponseHandler;
import cn.selrilor.common.net.core.HucnHttpClient;
import cn.selrilor.common.utils.ReflexHelper;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * http请求底层
 */
public class HttpManager implements IHttpManager{
	private static HttpManager instance = null;

	// 该类使用的全局sessionId，为空时去cache中获取
	private String sessionId;
	
	// 该类使用的全局cc，为空时去cache中获取
	private String cc;

	private Context mContext;
	private HttpManager(Context mContext)
	{
		this.mContext = mContext;
	}

	/**
	 * Creates the instance on the first call only, so the Context from that call is kept and the
	 * Context arguments of later calls are ignored.
	 */
	public static HttpManager getInstance(Context mContext)
	{
		if (instance == null)
		{
			instance = new HttpManager(mContext);
		}
		return instance;
	}

	/**
	 * Always updates the in-memory value but persists only a non-empty one. Passing null therefore
	 * clears memory while the cached id stays, and initParams then falls back to that cached id.
	 */
	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
		//保存到sp中
		if(!TextUtils.isEmpty(sessionId))
		{
			DataCacheSharepreference.saveSessionId(mContext, sessionId);
		}
	}
	
	/**
	 * Same rule as setSessionId: an empty or null cc clears only the in-memory value, and the
	 * cached one remains as the fallback.
	 */
	public void setCc(String cc)
	{
		this.cc = cc;
		
		if(!TextUtils.isEmpty(cc))
		{
			DataCacheSharepreference.saveCc(mContext, cc);
		}
	}
	
	private AsyncHttpResponseHandler responseHandler;
	@Override
	public void setResponseHandler(AsyncHttpResponseHandler responseHandler)
	{
		this.responseHandler = responseHandler;
	}
	/**
	 * ss is always added, even when the cached value is empty, but cc is added only when one of
	 * its sources is non-empty. Example: sessionId null, cached id abc, cc field empty and cache
	 * empty gives ss=abc and no cc key.
	 */
	private <T> AjaxParams initParams(T t)
	{
		AjaxParams ajaxParams = ReflexHelper.getFiledsInfo(t);
		//如果没有，则从sp中取一个
		if(!TextUtils.isEmpty(sessionId))
		{
			ajaxParams.put("ss", sessionId);
		}else
		{
			ajaxParams.put("ss", DataCacheSharepreference.getSessionId(mContext));
		}
		
		//从外部设置进来的值一定覆盖本地值
		if(!TextUtils.isEmpty(this.cc))
		{
			ajaxParams.put("cc", this.cc);
		}else
		{
			String cc = DataCacheSharepreference.getCc(mContext);
			if(!TextUtils.isEmpty(cc))
			{
				ajaxParams.put("cc", cc);
			}
		}
		return ajaxParams;
	}
	
	@Override
	public <T,W> T get(String url, W query, Class<T> returnObj) throws EdgException {
		// Returns null at once; the parsed response is handled through responseHandler, not
		// returned to the caller.
		BaseHttp.client().getObjectAsyc(url, initParams(query), returnObj, HucnHttpClient.Method.GET, responseHandler);
		return null;
		
	}
	
	@Override
	public <T, W> T getSync(String url, W query, Class<T> returnObj)
			throws EdgException {
		// The only request method here that returns the client's result instead of a placeholder.
		return BaseHttp.client().getObject(url, initParams(query), returnObj, HucnHttpClient.Method.GET);
	}

	@Override
	public <T> T getArray(String url, List<NameValuePair> query, Class<T> returnObj)
			throws EdgException {
		// Works like get, but the NameValuePair list itself goes through the reflection in
		// initParams.
		BaseHttp.client().getObjectAsyc(url, initParams(query), returnObj, HucnHttpClient.Method.GET, responseHandler);
		return null;
	}

	@Override
	public <T, W> W post(String url, T payload, Class<W> returnObj)
			throws EdgException {
		BaseHttp.client().getObjectAsyc(url, initParams(payload), returnObj, HucnHttpClient.Method.POST, responseHandler);
		return null;
	}

	@Override
	public String postEncodedEntry(String url, Map<String, String> query)
			throws EdgException {
		// Asks the client for a String response yet returns null to the caller.
		BaseHttp.client().getObjectAsyc(url,  initParams(query), String.class, HucnHttpClient.Method.POST, responseHandler);
		return null;
	}

	@Override
	public String postMultipartEntry(String url, Map<String, String> query)
			throws EdgException {
		return null;
	}

	@Override
	public <T> int postResponseCodeOnly(String url, T payload) throws EdgException {
		// Returns 0 rather than a real status code; any response goes only to responseHandler.
		BaseHttp.client().getObjectAsyc(url, initParams(payload), String.class, HucnHttpClient.Method.POST, responseHandler);
		return 0;
	}

	@Override
	public <T, W> W put(String url, T payload, Class<W> returnObj)
			throws EdgException {
		return null;
	}

	@Override
	public <T> int putResponseCodeOnly(String url, T payload) throws EdgException {
		return 0;
	}

	@Override
	public <T> int delete(String url, T payload) throws EdgException {
		// Sends with DELETE and returns 0; the outcome reaches only responseHandler.
		BaseHttp.client().getObjectAsyc(url, initParams(payload), String.class, HucnHttpClient.Method.DELETE, responseHandler);
		return 0;
	}

	@Override
	public AsyncHttpResponseHandler getResponseHandler() {
		return responseHandler;
	}
	
}
