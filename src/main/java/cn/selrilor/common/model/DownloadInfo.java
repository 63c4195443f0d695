/*
 * All fields are set only by the constructor and read through getters, so new progress needs a new
 * instance.
 */
package cn.selrilor.common.model;

/**
 * 多线程下载中一个线程负责的区段及其进度。
 */
public class DownloadInfo {
	private int threadId;
	private long startPos;
	private long endPos;
	private long compeleteSize;
	private String url;

	public DownloadInfo(int threadId, long startPos, long endPos, long compeleteSize, String url) {
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
		this.url = url;
	}

	public int getThreadId() {
		return threadId;
	}

	public long getStartPos() {
		return startPos;
	}

	public long getEndPos() {
		return endPos;
	}

	public long getCompeleteSize() {
		return compeleteSize;
	}
}
