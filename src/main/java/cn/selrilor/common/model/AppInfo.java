/*
 * Plain holder of one app's download record: name, icon, URL, size, per-thread progress text, a
 * completion flag and packages.
 */
package cn.selrilor.common.model;

/**
 * 下载中心的一条应用记录（appTable 的一行）。
 */
public class AppInfo {
	private String name;
	private String icon;
	private String url;
	private String downloadInfo;// "线程id|开始|结束|已完成," 重复
	private long size;
	private int flag;// 1 = 下载完成
	private String packages;

	public AppInfo() {
	}

	/**
	 * Leaves downloadInfo, flag and packages at their defaults: null, 0 and null.
	 */
	public AppInfo(String url, String icon, String name, long size) {
		this.url = url;
		this.icon = icon;
		this.name = name;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDownloadInfo() {
		return downloadInfo;
	}

	public void setDownloadInfo(String downloadInfo) {
		this.downloadInfo = downloadInfo;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getPackages() {
		return packages;
	}
}
