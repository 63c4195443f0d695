/*
 * Describes an app offered for download: id, version code and version name, name, download and
 * icon URLs, package name and byte size. Every field is filled by parse and read through getters.
 */
package cn.selrilor.common.model.domain;

import cn.selrilor.common.model.JsonResponse;
import cn.selrilor.common.utils.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 广告推荐应用的下载信息。
 */
public class SDK_DownInfo implements JsonResponse, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A boxed Long, so id is null until parse runs, while the primitive fields start at 0.
	 */
	private Long id;
	private int versionCode;
	private String name;
	private String url;
	private String version;
	private long byteSize;
	private String packageName;
	private String iconUrl;

	public Long getId() {
		return id;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getVersion() {
		return version;
	}

	public long getByteSize() {
		return byteSize;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	@Override
	public void parse(JSONObject object) {
		id = JsonUtil.getLong(object, "id");
		versionCode = JsonUtil.getInt(object, "versionCode");
		name = JsonUtil.getString(object, "name");
		url = JsonUtil.getString(object, "url");
		version = JsonUtil.getString(object, "version");
		byteSize = JsonUtil.getLong(object, "byteSize");
		packageName = JsonUtil.getString(object, "packageName");
		iconUrl = JsonUtil.getString(object, "iconUrl");
	}
}
