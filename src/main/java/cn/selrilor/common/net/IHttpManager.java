/*
 * Declares the HTTP operations a manager offers: setting and reading the result handler, GET in
 * asynchronous and synchronous forms, several POST variants, PUT and DELETE. Each request names a
 * URL, a query or payload object and, where a result is typed, the expected result class.
 */
package cn.selrilor.common.net;

import cn.selrilor.common.exc.EdgException;
import cn.selrilor.common.net.core.AsyncHttpResponseHandler;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * http管理，通过一个AsyncHttpResponseHandler来处理请求结果
 */
public interface IHttpManager {
    /**
     * 添加结果处理
     * @param responseHandler
     */
    public void setResponseHandler(AsyncHttpResponseHandler responseHandler);
    
    /**
     * 请求网络
     */
    public <T, W> T get(String url, W query, Class<T> returnObj)
            throws EdgException;
    
    /**
     * 请求网络, 同步请求
     */
    public <T, W> T getSync(String url, W query, Class<T> returnObj)
    		throws EdgException;

    /**
	 * 请求网络
	 */
    public <T> T getArray(String url, List<NameValuePair> query,
    		Class<T> returnObj) throws EdgException;

    /**
     * The type parameter roles are reversed from get: here T is the payload and W the result type.
     */
    public <T, W> W post(String url, T query, Class<W> returnObj)
    		throws EdgException;
    
    public String postEncodedEntry(String url, Map<String, String> query)
    		throws EdgException;
    
    public String postMultipartEntry(String url, Map<String, String> query)
    		throws EdgException;
    
    /**
     * Declared to return an int instead of a parsed object.
     */
    public <T> int postResponseCodeOnly(String url, T query)
    		throws EdgException;
    
    public <T, W> W put(String url, T query, Class<W> returnObj)
    		throws EdgException;
    
    public <T> int putResponseCodeOnly(String url, T query)
    		throws EdgException;


    public <T> int delete(String url, T query) throws EdgException;
    
    /**
     * Gives back the handler stored by setResponseHandler.
     */
    public AsyncHttpResponseHandler getResponseHandler();
}
