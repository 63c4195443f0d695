/*
 * Runs downloads keyed by URL. start builds a DownLoadTask with a TaskListener, stores both under
 * the URL and starts the task; stop asks the task to stop and marks it not running. Each
 * TaskListener mirrors the task's events into a notification and, on finish, into a broadcast
 * carrying the URL and file path. It then forwards every event to whichever DownloadListener is
 * set at that moment. The running flag goes false on stop, pause, failure and finish, and only
 * then does start begin the same URL again.
 */
package cn.selrilor.common.download;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.selrilor.common.model.AppInfo;
import cn.selrilor.common.utils.NotificationUtils;
import cn.selrilor.common.utils.RP;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** 下载服务单例：每个链接一个 DownLoadTask，进度转给监听器并显示在以链接为 key 的通知里 */
public class DownloadService {
	private static DownloadService instance;

	/**
	 * Entries stay in both maps after a task ends; the next start for that URL replaces both.
	 */
	private final Map<String, DownLoadTask> tasks = new HashMap<String, DownLoadTask>();
	private final Map<String, TaskListener> states = new HashMap<String, TaskListener>();
	/**
	 * volatile so a listener set on one thread is seen by event callbacks running on another.
	 */
	private volatile DownloadListener listener;

	private DownloadService() {
	}

	public static synchronized DownloadService getInstance() {
		if (instance == null) {
			instance = new DownloadService();
		}
		return instance;
	}

	/**
	 * 开始或继续下载；同一链接正在下载时不重复开始
	 */
	public synchronized void start(Context context, String url, String name,
			String icon, long size) {
		TaskListener state = states.get(url);
		// A stopped, paused, failed or finished URL has running false and falls through to a fresh
		// task; a second start while it is running is ignored.
		if (state != null && state.running) {
			return;
		}
		// The task and listener keep only the application context, not the caller's possibly
		// short-lived one.
		Context appContext = context.getApplicationContext();
		DownLoadTask task = new DownLoadTask(appContext, new AppInfo(url, icon,
				name, size), getSavePath(context));
		state = new TaskListener(appContext, url, name);
		task.addListener(state);
		tasks.put(url, task);
		states.put(url, state);
		task.start();
	}

	/**
	 * 暂停下载，进度已存入数据库，再次 start 时续传
	 */
	public synchronized void stop(String url) {
		DownLoadTask task = tasks.get(url);
		if (task != null) {
			task.stop();
			// Set here as well as in onPause, so a start right after stop is not ignored while the
			// task's pause event has yet to arrive.
			states.get(url).running = false;
		}
	}

	public synchronized DownLoadTask getTask(String url) {
		return tasks.get(url);
	}

	public Map<String, DownLoadTask> getTasks() {
		return tasks;
	}

	/**
	 * 设置接收所有下载任务事件的监听器，替换之前设置的
	 */
	public void setDownloadListener(DownloadListener l) {
		listener = l;
	}

	/**
	 * 下载文件保存目录
	 */
	public String getSavePath(Context context) {
		// getExternalFilesDir returns null when shared storage is unavailable; internal storage is
		// used then.
		File dir = context.getExternalFilesDir("download");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "download");
		}
		return dir.getAbsolutePath();
	}

	/** 一个任务的事件：更新通知、完成时广播，再转给当前监听器 */
	private class TaskListener implements DownloadListener {
		private final Context context;
		private final String url;
		private final String name;
		private final PendingIntent contentIntent;
		volatile boolean running = true;

		TaskListener(Context context, String url, String name) {
			this.context = context;
			this.url = url;
			this.name = name;
			// The same request code and an empty Intent give every listener an equal
			// PendingIntent; FLAG_IMMUTABLE is required when targeting Android 12 or later.
			contentIntent = PendingIntent.getActivity(context, 0, new Intent(),
					PendingIntent.FLAG_IMMUTABLE);
		}

		@Override
		public void onStart() {
			// The URL is the notification key, so every event of one download updates the same
			// notification.
			NotificationUtils.showNotification(context, url,
					RP.drawable(context, "hucn_down_arrow"), name + " 开始下载",
					name, "正在下载", contentIntent);
			// Reads the volatile field once, so a concurrent setDownloadListener(null) cannot
			// clear it between the check and the call.
			DownloadListener l = listener;
			if (l != null) {
				l.onStart();
			}
		}

		@Override
		public void onPause() {
			running = false;
			NotificationUtils.updateNotification(context, url, name, "已暂停",
					false, contentIntent);
			DownloadListener l = listener;
			if (l != null) {
				l.onPause();
			}
		}

		@Override
		public void onFailed(String msg) {
			running = false;
			NotificationUtils.updateNotification(context, url, name, "下载失败",
					true, contentIntent);
			DownloadListener l = listener;
			if (l != null) {
				l.onFailed(msg);
			}
		}

		@Override
		public void onLoading(long size, long completeSize, int percent,
				int speed) {
			NotificationUtils.updateNotification(context, url, name, "已下载 "
					+ percent + "%", false, contentIntent);
			DownloadListener l = listener;
			if (l != null) {
				l.onLoading(size, completeSize, percent, speed);
			}
		}

		@Override
		public void onFinish(File file) {
			running = false;
			NotificationUtils.updateNotification(context, url, name, "下载完成",
					true, contentIntent);
			// PopLayout 的 DownloadReceiver 按 url 收听完成
			Intent intent = new Intent("cn.selrilor.sdk.DownloadReceiver");
			intent.putExtra("url", url);
			intent.putExtra("path", file.getAbsolutePath());
			context.sendBroadcast(intent);
			DownloadListener l = listener;
			if (l != null) {
				l.onFinish(file);
			}
		}
	}
}
