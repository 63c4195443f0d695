/*
 * Receives a download task's start, pause, failure, progress and finished-file events.
 */
package cn.selrilor.common.download;

import java.io.File;

public interface DownloadListener {
	void onStart();

	void onPause();

	void onFailed(String msg);

	void onLoading(long size, long completeSize, int percent,int speed);

	void onFinish(File file);
}
