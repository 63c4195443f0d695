/*
 * Keeps decoded images as files in one directory and bounds their total size by evicting the least
 * recently used files. An access-ordered LinkedHashMap maps each key to its byte length, and mSize
 * holds the sum of those lengths. record, remove and trim must keep the map and mSize in step, and
 * after construction they run only under the instance lock. At startup, existing files are
 * registered oldest first so their modification order stands in for past use, then the cache is
 * trimmed. Each successful get or put records the key again, which moves it to the newest end.
 */
package cn.selrilor.common.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** 图片硬盘缓存：每张图存为 <目录>/<key> 的 PNG 文件，总大小超出上限时删除最久未用的 */
public class DiskLruCache {
	private final File mCacheDir;
	private final long mMaxBytes;
	// key -> 文件大小，按访问顺序排列
	private final Map<String, Long> mEntries = new LinkedHashMap<String, Long>(32, 0.75f, true);
	/**
	 * Sum of the lengths recorded in mEntries, not a scan of the directory, so a file written
	 * without put counts only once get records it.
	 */
	private long mSize = 0;

	private DiskLruCache(File cacheDir, long maxBytes) {
		mCacheDir = cacheDir;
		mMaxBytes = maxBytes;
		// listFiles returns null when the path is not a readable directory; the cache then starts
		// empty and nothing is trimmed.
		File[] files = cacheDir.listFiles();
		if (files != null) {
			// 已有的缓存文件按修改时间从旧到新登记
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File f1, File f2) {
					// A three-way comparison of the long timestamps; subtracting them and casting
					// to int could overflow and flip the order.
					return f1.lastModified() < f2.lastModified() ? -1
							: (f1.lastModified() == f2.lastModified() ? 0 : 1);
				}
			});
			for (File f : files) {
				if (f.isFile()) {
					// Subdirectories are skipped; every regular file in the directory counts
					// toward the size.
					record(f.getName(), f.length());
				}
			}
			// Trims at once in case the directory already holds more than maxBytes; the
			// oldest-modified files are deleted first.
			trim();
		}
	}

	/**
	 * 打开缓存目录，目录不存在时创建
	 */
	public static DiskLruCache openCache(Context context, File cacheDir, long maxBytes) {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return new DiskLruCache(cacheDir, maxBytes);
	}

	/**
	 * 缓存目录：有外部存储时在外部缓存目录下，否则在应用内部缓存目录下
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File root = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			root = context.getExternalCacheDir();
		}
		if (root == null) {
			root = context.getCacheDir();
		}
		return new File(root, uniqueName);
	}

	/**
	 * 读取缓存图片；没有登记的 key 也会按文件读取（ImageLoader.download 直接写文件）
	 */
	public Bitmap get(String key) {
		File file = new File(mCacheDir, key);
		// A missing file also drops any stale entry, so mSize stops counting bytes that are gone.
		if (!file.exists()) {
			synchronized (this) {
				remove(key);
			}
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		// Only a file that decodes is recorded, which moves its key to the most recent end; a file
		// that fails to decode stays unrecorded.
		if (bitmap != null) {
			synchronized (this) {
				record(key, file.length());
				trim();
			}
		}
		return bitmap;
	}

	/**
	 * 把图片以 PNG 写入 <目录>/<key>：先写到旁边的 .part 再改名，别的线程的 get 读不到写了一半的文件
	 */
	public void put(String key, Bitmap bitmap) {
		File file = new File(mCacheDir, key);
		File part = new File(mCacheDir, key + ".part");
		// The rename is tried only if the write succeeded, and nothing is recorded if either step
		// fails.
		if (ImageUtils.writeToFile(bitmap, part.getAbsolutePath()) && part.renameTo(file)) {
			synchronized (this) {
				record(key, file.length());
				trim();
			}
		}
	}

	public synchronized boolean containsKey(String key) {
		// True for a recorded key and also for any file of that name that has not been read or
		// recorded yet.
		return mEntries.containsKey(key) || new File(mCacheDir, key).exists();
	}

	private void record(String key, long length) {
		// Removing first subtracts the old length, so mSize stays exact when a key changes size.
		// Example: recording a key at 100 and then at 150 raises mSize by 150, not 250.
		remove(key);
		mEntries.put(key, length);
		mSize += length;
	}

	private void remove(String key) {
		Long old = mEntries.remove(key);
		if (old != null) {
			mSize -= old;
		}
	}

	private void trim() {
		Iterator<Map.Entry<String, Long>> it = mEntries.entrySet().iterator();
		// Iteration starts at the least recently accessed entry. Example: with a limit of 1000 and
		// entries a=400, b=400, c=400 (a oldest), mSize is 1200; a is deleted, mSize drops to 800
		// and the loop stops.
		while (mSize > mMaxBytes && it.hasNext()) {
			Map.Entry<String, Long> eldest = it.next();
			new File(mCacheDir, eldest.getKey()).delete();
			mSize -= eldest.getValue();
			it.remove();
		}
	}
}
