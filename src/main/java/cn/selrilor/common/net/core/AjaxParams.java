/*
 * Collects a request's text values and upload files in insertion-ordered maps, then renders them
 * as a UTF-8 URL-encoded query string or as a request body. Text values go into both the query and
 * the body, while files go only into the body. Adding any file turns the body from a form into
 * multipart.
 */
package cn.selrilor.common.net.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * The parameters of a request: text values, and files to upload. A null key or value is left out.
 */
public class AjaxParams {
	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		if (key != null && value != null) {
			// A repeated key replaces the earlier value but keeps its first position in the
			// LinkedHashMap.
			urlParams.put(key, value);
		}
	}

	public void put(String key, File file) throws FileNotFoundException {
		// The file must exist when it is added, so a missing file throws here rather than when the
		// body is built.
		if (!file.exists()) {
			throw new FileNotFoundException(file.getPath());
		}
		fileParams.put(key, file);
	}

	/** The text values as an URL-encoded query, "k=v&k=v". */
	public String getParamString() {
		// Files are left out. For example, a=1 and b="x y" become a=1&b=x+y.
		return URLEncodedUtils.format(getParamsList(), "UTF-8");
	}

	/** A form body, or a multipart body when there are files. */
	HttpEntity getEntity() throws UnsupportedEncodingException {
		if (fileParams.isEmpty()) {
			return new UrlEncodedFormEntity(getParamsList(), "UTF-8");
		}
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		ContentType text = ContentType.create("text/plain", "UTF-8");
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			// Text parts are sent as UTF-8 text/plain so that non-ASCII values survive. Files are
			// added without a content type, so the builder's binary default applies.
			builder.addTextBody(entry.getKey(), entry.getValue(), text);
		}
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			builder.addBinaryBody(entry.getKey(), entry.getValue());
		}
		return builder.build();
	}

	private List<NameValuePair> getParamsList() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return list;
	}

	@Override
	public String toString() {
		return getParamString();
	}
}
