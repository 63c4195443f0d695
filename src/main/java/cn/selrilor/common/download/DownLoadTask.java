/*
 * Downloads one app file in several byte ranges at once and resumes from progress stored in the
 * app table. start notifies listeners and queues run on a pool. run calls initDownloadInfo, which
 * loads or creates the ranges in infos and prepares the target file, then either reports
 * completion or calls startDownload. startDownload runs one MultiThreadDownload per range and
 * polls until all finish, a pause is requested or one reports an error. About every 1.2 seconds it
 * sends progress to listeners and writes the range string back to the database. stop only sets a
 * volatile flag that the range threads read through downloadListener and the polling loop checks.
 */
package cn.selrilor.common.download;

import android.content.Context;
import android.text.TextUtils;

import cn.selrilor.common.db.AppDBUtils;
import cn.selrilor.common.model.AppInfo;
import cn.selrilor.common.model.DownloadInfo;
import cn.selrilor.common.utils.AppHelper;
import cn.selrilor.common.utils.FileHelper;
import cn.selrilor.common.utils.L;
import cn.selrilor.common.utils.ThreadPoolUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class DownLoadTask implements Runnable {
	private Context mContext;
	private File mFile;
	/**
	 * Filled by startDownload; isError reads this field, so it only works once startDownload has
	 * assigned it.
	 */
	private MultiThreadDownload[] threads;
	
	private List<DownloadListener> listeners;
	private int percent = 0;// 已完成百分比
	private long compeleteSize;// 已完成大小,单位字节
	private int speed = 0;// 运行速度，单位kb/s
	private int usedTime = 0;// 已用时，单位秒
	/**
	 * Volatile because stop runs on the caller's thread while the polling loop and range threads
	 * read the flag.
	 */
	private volatile boolean isPause;
	private AppInfo model;
	
	private String savePath;

	public DownLoadTask(Context ctx, AppInfo model, String saveFolderPath) {
		this.model = model;
		mContext = ctx;
		savePath = saveFolderPath;
		listeners = new ArrayList<DownloadListener>();
	}

	public void start() {
		isPause = false;
		// Listeners hear onStart on the caller's thread before the task is queued.
		for (int i = 0; i < listeners.size(); i++) {
			DownloadListener listener = listeners.get(i);
			if (listener != null) {
				listener.onStart();
			}
		}
		ThreadPoolUtils.execute(this);
	}

	public void stop() {
		isPause = true;
	}

	private void pause() {
		for (int i = 0; i < listeners.size(); i++) {
			DownloadListener listener = listeners.get(i);
			if (listener != null) {
				listener.onPause();
			}
		}
	}

	private void loading() {
		for (int i = 0; i < listeners.size(); i++) {
			DownloadListener listener = listeners.get(i);
			if (listener != null) {
				listener.onLoading(model.getSize(), compeleteSize, percent,
						speed);
			}
		}
	}

	private void success() {
		for (int i = 0; i < listeners.size(); i++) {
			DownloadListener listener = listeners.get(i);
			if (listener != null) {
				listener.onFinish(mFile);
			}
		}
		// The install request is made only after every listener has received onFinish.
		AppHelper.install(mContext,mFile.getAbsolutePath());
	}

	private void fail(String msg) {
		for (int i = 0; i < listeners.size(); i++) {
			DownloadListener listener = listeners.get(i);
			if (listener != null) {
				listener.onFailed(msg);
			}
		}
	}

	public void addListener(DownloadListener l) {
		listeners.add(l);
	}

	public void removeListener(DownloadListener l) {
		// Removes only the first entry that is the same object; a listener added twice stays
		// registered once.
		for (int i = 0; i < listeners.size(); i++) {
			if (listeners.get(i) == l) {
				listeners.remove(i);
				break;
			}
		}
	}

	/**
	 * Handed to each range thread so it can poll the pause flag of this task.
	 */
	private MultiThreadDownload.Listener downloadListener = new MultiThreadDownload.Listener() {

		@Override
		public boolean isPause() {
			return isPause;
		}
	};

	@Override
	public void run() {
		L.i("start....");
		try {
			initDownloadInfo();
		} catch (Exception ex) {
			ex.printStackTrace();
			fail(ex.getMessage());
			return;
		}
		// 检查是否下载完毕
		if (isDownloadComplete()) {
			// Stored ranges already cover the file, so no threads start; complete sets percent to
			// 100 for the single progress report that follows.
			complete();
			loading();
			success();
			L.i(">>>download has complete");
		} else {
			try {
				startDownload();
			} catch (Exception ex) {
				ex.printStackTrace();
				fail(ex.getMessage());
			}
		}
	}

	/**
	 * Sizes the file to its full length up front so each range thread can write at its own offset;
	 * "rwd" mode writes content synchronously to the device.
	 */
	private void accessFile() throws IOException {
		mFile.createNewFile();
		RandomAccessFile accessFile = new RandomAccessFile(mFile, "rwd");
		accessFile.setLength(model.getSize());
		accessFile.close();
	}

	/**
	 * With stored progress and an existing file that FileHelper.isExists accepts, the file and
	 * loaded ranges are kept. With stored progress but a missing or rejected file, the file is
	 * recreated and ranges restart at zero. With no stored progress, any old file is deleted and a
	 * new one preallocated.
	 */
	private void initFile(AppInfo temp) throws Exception {
		// 下载位置
		File fileDir = new File(savePath);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		// fileName is set by initDownloadInfo, which must run before this.
		mFile = new File(fileDir, this.fileName);
		// 判断存储空间是否够用
		if (temp != null && !TextUtils.isEmpty(temp.getDownloadInfo())) {
			// 是否没有下载文件或有下载文件但被删除
			if (!mFile.exists()) {
				// 判断空间是否够用
				if (FileHelper.isEnoughForDownload(model.getSize())) {

					accessFile();
					// 创建线程，创建对应数据库信息
					infos = createDownloadInfos(model.getSize());

				} else {
					throw new Exception("存储空间不足！");
				}
			} else {// 下载的文件存在
				// 空间是否够用 和 重复的文件
				if (!FileHelper.isExists(mFile, model.getSize())) {
					// 没有重复的文件 则删除该文件，判断空间
					mFile.delete();
					if (FileHelper.isEnoughForDownload(model.getSize())) {
						// 创建随机文件
						accessFile();
						// 创建线程，创建对应数据库信息
						infos = createDownloadInfos(model.getSize());
					} else {
						throw new Exception("存储空间不足！");
					}
				}
			}
		} else {
			if (mFile.exists()) {
				mFile.delete();
			}
			if (FileHelper.isEnoughForDownload(model.getSize())) {
				accessFile();
			} else {
				throw new Exception("存储空间不足！");
			}
		}
	}

	/**
	 * 判断是否下载完毕
	 * 
	 * @return
	 */
	private boolean isDownloadComplete() {
		// Example: ranges with 500 and 500 bytes done against a size of 1000 give true.
		long compeleteSize = 0;
		for (int i = 0; i < infos.size(); i++) {
			compeleteSize += infos.get(i).getCompeleteSize();
		}
		if (compeleteSize == model.getSize()) {
			return true;
		}
		return false;
	}

	private int threadCount = 2;
	private List<DownloadInfo> infos;
	private String fileName;
	private long curTime, lastTime;// 用于计算刷新界面时间
	private long startTime;// 用于存储开始时间

	private void initDownloadInfo() throws Exception {
		String url = this.model.getUrl();
		// 检测数据库中是否有 下载进程信息;若有则加载进度信息
		AppInfo temp = AppDBUtils.getAppInfoByUrl(mContext, url);
		if (temp == null) {
			temp = new AppInfo();
		}
		String infoString = temp.getDownloadInfo();
		// A stored progress string means a resume: ranges come from the string and no size request
		// is made.
		if (!TextUtils.isEmpty(infoString)) {
			infos = string2List(infoString);
			fileName = FileHelper.getFileNameFromUrl(url);
			if (model.getSize() == 0) {
				// The last range ends at size - 1, so an end of 999 gives a size of 1000.
				model.setSize(infos.get(infos.size() - 1).getEndPos() + 1);
			}
		} else {
			// 获取文件大小，文件名
			String[] fileInfo = FileHelper.getFileInfoFromUrl(url);
			// Index 0 holds the size as text and index 1 the name; a non-numeric size throws,
			// which run reports through fail.
			fileName = fileInfo[1];
			long length = Long.parseLong(fileInfo[0]);
			if (length != model.getSize()) {
				model.setSize(length);
			}
			infos = createDownloadInfos(length);
			// Stored right away so an interrupted first run can resume from these ranges.
			saveDownloadInfo();
		}
		initFile(temp);
	}

	/**
	 * Entries are separated by commas and fields by "|". Example: "0|0|499|120,1|500|999|0," gives
	 * two ranges. Empty pieces are skipped, and entries that fail to parse are printed and
	 * dropped.
	 */
	private List<DownloadInfo> string2List(String infoString) {
		List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
		// 格式：线程id|开始位置|结束位置|已完成大小,...
		
		String[] threads = infoString.split(",");
		for (int i = 0; i < threads.length; i++) {
			String temp = threads[i];
			if (TextUtils.isEmpty(temp)) {
				continue;
			}
			String[] infosString = temp.split("\\|");
			try {
				int threadId = Integer.parseInt(infosString[0]);
				long start = Long.parseLong(infosString[1]);
				long end = Long.parseLong(infosString[2]);
				long compelete = Long.parseLong(infosString[3]);
				DownloadInfo info = new DownloadInfo(threadId, start, end,
						compelete, model.getUrl());
				infos.add(info);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return infos;
	}

	/**
	 * 
	 * @param size
	 *            文件的大小
	 * @return
	 */
	private List<DownloadInfo> createDownloadInfos(long size) {
		// Integer division gives every range but the last the same length; the last takes the
		// remainder. Example: size 1001 with two threads gives 0..499 and 500..1000.
		long range = size / threadCount;
		List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
		for (int i = 0; i < threadCount - 1; i++) {
			DownloadInfo info = new DownloadInfo(i, i * range, (i + 1) * range
					- 1, 0, model.getUrl());
			infos.add(info);
		}
		DownloadInfo info = new DownloadInfo(threadCount - 1, (threadCount - 1)
				* range, size - 1, 0, model.getUrl());
		infos.add(info);
		return infos;
	}

	/**
	 * 保存下载信息
	 */
	private void saveDownloadInfo() {
		// Deleting first means the insert leaves a single row for this URL.
		AppDBUtils.deleteApp(mContext, model.getUrl());
		String downloadInfo = "";
		for (int i = 0; i < infos.size(); i++) {
			DownloadInfo info = infos.get(i);
			if (info != null) {
				String temp = info.getThreadId() + "|" + info.getStartPos()
						+ "|" + info.getEndPos() + "|"
						+ info.getCompeleteSize() + ",";
				downloadInfo += temp;
			}
		}
		model.setDownloadInfo(downloadInfo);
		AppDBUtils.saveApp(mContext, model);
	}

	/**
	 * 更新下载信息
	 */
	private void updateDownloadInfo(MultiThreadDownload[] threads) {
		// Built from each thread's current completed size, so a later resume starts where the
		// threads stopped.
		String downaloadInfo = "";
		for (int i = 0; i < threads.length; i++) {
			MultiThreadDownload t = threads[i];
			String temp = t.getThreadId() + "|" + t.getStartPos() + "|"
					+ t.getEndPos() + "|" + t.getCompeleteSize() + ",";
			downaloadInfo += temp;
		}
		model.setDownloadInfo(downaloadInfo);
		AppDBUtils.updateApp(mContext, model);
	}

	/**
	 * 判断所有的子线程是否下载完毕
	 * 
	 * @return
	 */
	private boolean isFinish(MultiThreadDownload[] threads) {
		boolean isfinish = true;
		int len = threads.length;
		for (int i = 0; i < len; i++) {
			if (!threads[i].isFinished()) {
				isfinish = false;
				break;
			}
		}
		return isfinish;
	}

	/**
	 * 判断子线程是否有错误
	 * 
	 * @return
	 */
	private boolean isError() {
		boolean isError = false;
		int len = threads.length;
		for (int i = 0; i < len; i++) {
			if (threads[i].isError()) {
				isError = true;
				break;
			}
		}
		return isError;
	}

	/**
	 * 获取已经已下载的大小
	 * 
	 * @return
	 */
	private int getDownloadedSize(MultiThreadDownload[] threads) {
		// 已经完成的总大小
		int size = 0;
		int len = threads.length;
		for (int i = 0; i < len; i++) {
			size += threads[i].getCompeleteSize();
		}
		return size;
	}

	public void startDownload() throws Exception {
		threads = new MultiThreadDownload[infos.size()];
		for (int i = 0; i < infos.size(); i++) {
			DownloadInfo info = infos.get(i);
			threads[i] = new MultiThreadDownload(info.getThreadId(),
					info.getStartPos(), info.getEndPos(),
					info.getCompeleteSize(), model.getUrl(), mFile,
					downloadListener);
			// Range threads are started directly; only this task itself runs on the pool.
			new Thread(threads[i]).start();
		}
		// 前一次已有大小，这里是为了计算当前实时速度
		long preComplete = getDownloadedSize(threads);

		// lastTime takes the previous curTime, so once curTime is refreshed the gap exceeds 1200
		// and the first report comes on the second pass.
		lastTime = curTime;
		startTime = System.currentTimeMillis();
		while (!isFinish(threads) && !isPause) {
			// 出现错误
			if (isError()) {
				fail("网络数据异常，请重试");
				// Returns without writing progress, so the database keeps the last periodic
				// update.
				return;
			} else {
				if (curTime - lastTime > 1200) {
					loading();
					// 将下载情况实时更新到数据库中
					updateDownloadInfo(threads);
					lastTime = curTime;
				}

				curTime = System.currentTimeMillis();
				if (isPause) {
					break;
				}

				// Elapsed whole seconds, raised to at least 1 so the speed division never divides
				// by zero.
				usedTime = (int) ((curTime - startTime) / 1000);
				if (usedTime == 0) {
					usedTime = 1;
				}
				compeleteSize = getDownloadedSize(threads);
				// 当前速度
				speed = (int) (((compeleteSize - preComplete) / usedTime) / 1024);
				if (model.getSize() != 0) {
					// Example: 250 of 1000 bytes gives 25.
					percent = (int) ((compeleteSize * 100) / model.getSize());
				}
			}
		}

		// Recomputed after the loop so the final report includes bytes written after the last
		// pass.
		compeleteSize = getDownloadedSize(threads);
		if (model.getSize() != 0) {
			percent = (int) ((compeleteSize * 100) / model.getSize());
		}

		if (!isPause) {
			loading();
			// 下载完成: saved as finished before the listeners hear of it, so a list they rebuild
			// shows it finished.
			model.setFlag(1);
			updateDownloadInfo(threads);
			success();
		} else {
			// On pause, listeners get onPause, and the write below stores the ranges for the next
			// start.
			pause();
		}
		// 将下载情况实时更新到数据库中
		updateDownloadInfo(threads);

		L.i(">>>download end");
	}

	/**
	 * Used only when stored ranges already cover the file, so no thread counts were gathered.
	 */
	private void complete() {
		this.percent = 100;
		this.compeleteSize = model.getSize();
	}
}
