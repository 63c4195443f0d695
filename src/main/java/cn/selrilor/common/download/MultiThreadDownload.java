/*
 * Downloads the byte range from startPos + compeleteSize to endPos, both ends included, with an
 * HTTP Range request. The bytes are written at the same offset of the shared file. The loop ends
 * at the end of the range, on a pause reported by the Listener, or at end of stream. finished,
 * error and compeleteSize are volatile so other threads can read progress and outcome. A segment
 * that is already complete skips the network and is just marked finished.
 */
package cn.selrilor.common.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/** 下载文件的一段 [startPos, endPos]，从已完成处续传，供 DownLoadTask 多线程下载 */
public class MultiThreadDownload implements Runnable {

	public interface Listener {
		boolean isPause();
	}

	private int threadId;
	private long startPos;
	private long endPos;
	private volatile long compeleteSize;// 本段已完成大小
	private String url;
	private File file;
	private Listener listener;
	private volatile boolean finished;
	private volatile boolean error;

	public MultiThreadDownload(int threadId, long startPos, long endPos,
			long compeleteSize, String url, File file, Listener listener) {
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
		this.url = url;
		this.file = file;
		this.listener = listener;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		InputStream in = null;
		RandomAccessFile accessFile = null;
		try {
			// Example: startPos 0, endPos 999 and compeleteSize 1000 mean the segment is done, so
			// no request is made.
			if (startPos + compeleteSize <= endPos) {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				// Both ends of the range are inclusive, matching endPos. Example: startPos 1000,
				// compeleteSize 200 and endPos 1999 ask for bytes=1200-1999.
				conn.setRequestProperty("Range", "bytes="
						+ (startPos + compeleteSize) + "-" + endPos);
				// 服务器不支持断点时返回整个文件，不能写进本段
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + conn.getResponseCode());
				}
				// In "rwd" mode every write to the file content reaches storage before write
				// returns, so bytes counted in compeleteSize are on disk.
				accessFile = new RandomAccessFile(file, "rwd");
				accessFile.seek(startPos + compeleteSize);
				in = conn.getInputStream();
				byte[] buffer = new byte[8192];
				int len;
				// Pause is checked before each read, so it takes effect between buffers and not
				// mid-write.
				while (startPos + compeleteSize <= endPos && !listener.isPause()
						&& (len = in.read(buffer)) != -1) {
					// Clamps a read that runs past endPos. Example: startPos 1000, endPos 1999 and
					// compeleteSize 990 leave 10 bytes, so an 8192-byte read writes only 10.
					len = (int) Math.min(len, endPos - startPos - compeleteSize + 1);
					accessFile.write(buffer, 0, len);
					compeleteSize += len;
				}
				// 连接提前结束：记为出错，否则 DownLoadTask 会一直等待
				if (startPos + compeleteSize <= endPos && !listener.isPause()) {
					throw new IOException("connection closed early");
				}
			}
			// A paused segment ends neither finished nor in error, and a later resume continues
			// from its compeleteSize.
			finished = startPos + compeleteSize > endPos;
		} catch (Exception ex) {
			// Any exception, including a status other than 206, sets error and leaves finished
			// false.
			ex.printStackTrace();
			error = true;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (accessFile != null) {
					accessFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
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

	public boolean isFinished() {
		return finished;
	}

	public boolean isError() {
		return error;
	}
}
