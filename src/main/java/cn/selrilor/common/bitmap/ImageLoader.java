/*
 * Loads remote images into ImageViews through two cache levels: a memory LruCache sized from the
 * device memory class, then a DiskLruCache, then a network fetch. The display methods turn a
 * relative or absolute URL into a full URL, hash it with MD5 and append the target size to form
 * the cache key. On a miss, startLoadImage puts an AsyncBitmapDrawable on the view that holds a
 * weak link to a LoadImageTask, and the task runs on a five-thread pool. A later request for the
 * same view finds that task through the drawable and either keeps it or cancels it. A shared map
 * of URLs being downloaded makes a second task for the same URL wait instead of fetching again.
 */
package cn.selrilor.common.bitmap;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import android.os.AsyncTask;
import android.util.LruCache;
import cn.selrilor.common.utils.L;
import cn.selrilor.sdk.URLs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	/**
	 * URLs that some task is fetching right now; only the keys are used and every value is null,
	 * so the map acts as a synchronized set.
	 */
	private final Map<String, String> mDownloadingUrls = Collections.synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));
	/**
	 * Memory cache keyed by getKey(...), measured in bytes by sizeOf below.
	 */
	public LruCache<String, Bitmap> mMemoryCache;
	public DiskLruCache mDiskCache;
	/**
	 * 20 MiB, i.e. 20,971,520 bytes.
	 */
	private final static int DISK_CACHE_SIZE = 1024 * 1024 * 20;
	private final static String DISK_CACHE_DIR = "images";
	private ExecutorService mThreadPool = null;
	private static ImageLoader instance = null;

	/**
	 * Builds both caches once, and the singleton keeps them. The Context supplies the memory class
	 * and the disk cache directory.
	 */
	private ImageLoader(Context context) {
		// 获取应用程序最大可用内存
		int maxMemory = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// 设置最大内存为32M
		maxMemory = maxMemory > 32 ? 32 : maxMemory;
		// 设置图片缓存大小为程序最大可用内存的1/8
		final int cacheSize = 1024 * 1024 * maxMemory / 8;
		// Worked example: a memory class of 64 is capped to 32, so the cache gets 1024 * 1024 * 32
		// / 8 = 4 MiB; a class of 24 gives 3 MiB.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Returns the bitmap's pixel bytes, so the budget above is in bytes rather than in
				// entries.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		// This is the same directory that getCacheFileName uses to build absolute paths.
		File cachePath = DiskLruCache.getDiskCacheDir(context, DISK_CACHE_DIR);
		// 设置硬盘缓存大小
		mDiskCache = DiskLruCache.openCache(context, cachePath, DISK_CACHE_SIZE);
		L.i("ImageLoder", "Cache Path=" + cachePath.getAbsolutePath());
	}

	/**
	 * The first Context passed in builds the caches, and later arguments are ignored.
	 */
	public static ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}

	/**
	 * Lookup order is memory, then disk, then network. A disk hit is copied into memory so that
	 * the next call for this URL skips the disk.
	 */
	public void display(ImageView imageView, String imageUrl) {
		if (imageView == null || imageUrl == null || imageUrl.equals("")) {
			return;
		}
		String realUrl = getRealUrl(imageUrl);
		String fileName = urlToFilePath(realUrl);
		// Width and height 0 mean full size, giving a key such as "<md5>-0-0"; LoadImageTask
		// builds the same key from the same arguments.
		String strKey = getKey(fileName, 0, 0);
		Bitmap bitmap = mMemoryCache.get(strKey);
		// 如果内存缓存不存在
		if (bitmap == null) {
			// 从disklrucahe获取缓存
			bitmap = mDiskCache.get(strKey);
			if (bitmap != null) {
				// 硬盘缓存存在放入内存缓存
				mMemoryCache.put(strKey, bitmap);
			}
		}
		if (bitmap != null) {
			setImageBitmap(imageView, bitmap, false);
		} else {
			// Asynchronous miss: the view gets a transparent placeholder now and the bitmap later
			// with a fade-in.
			startLoadImage(imageView, realUrl, fileName, 0, 0, null);
		}
	}

	public void display(ImageView imageView, String imageUrl, int defaultId, int w, int h) {
	}

	/**
	 * Variant that shows defaultImageId right away, when it is positive, and can route the bitmap
	 * to a callback instead of the view. Size is always 0 x 0, so it shares cache entries with
	 * display(ImageView, String).
	 */
	public void display(Context context, ImageView iamgeView, String imageUrl, int defaultImageId, ImageLoadCallBack callBack) {
		if (iamgeView == null || imageUrl == null || imageUrl.equals("")) {
			return;
		}
		int w = 0;
		int h = 0;
		if (defaultImageId > 0) {
			iamgeView.setImageDrawable(context.getResources().getDrawable(defaultImageId));
		}
		String realUrl = getRealUrl(imageUrl);
		String fileName = urlToFilePath(realUrl);
		String strKey = getKey(fileName, w, h);
		Bitmap bitmap = mMemoryCache.get(strKey);
		// 如果内存缓存不存在
		if (bitmap == null) {
			// 从disklrucahe获取缓存
			bitmap = mDiskCache.get(strKey);
			if (bitmap != null) {
				// 硬盘缓存存在放入内存缓存
				mMemoryCache.put(strKey, bitmap);
			}
		}
		if (bitmap != null) {
			// With a callback the view is left alone; the callback decides what to show.
			if (callBack != null) {
				callBack.onCompleted(bitmap);
			} else {
				setImageBitmap(iamgeView, bitmap, false);
			}
		} else {
			// With a callback, startLoadImage keeps the view's current drawable, which is the
			// default image when one was set above, as the placeholder.
			startLoadImage(iamgeView, realUrl, fileName, w, h, callBack);
		}
	}

	/**
	 * Fetches and decodes on the calling thread and writes the file itself; it does not go through
	 * mMemoryCache or mDiskCache.
	 */
	public void download(Context context, String imageUrl) {
		if (!TextUtils.isEmpty(imageUrl)) {
			imageUrl = getRealUrl(imageUrl);
			byte[] data = loadByteArrayFromNetwork(imageUrl);
			Bitmap bm = decodeToBitmap(data, 0, 0);
			// The file name is the cache key for size 0 x 0, inside the disk cache directory.
			String fileName = getCacheFileName(context, imageUrl, 0, 0);
			ImageUtils.writeToFile(bm, fileName);
		}
	}

	/**
	 * Resolves the URL, hashes it and appends the size exactly as display does, then prefixes the
	 * disk cache directory path.
	 */
	public String getCacheFileName(Context context, String imageUrl, int width, int height) {
		String fileName = getRealUrl(imageUrl);
		fileName = urlToFilePath(fileName);
		fileName = getKey(fileName, width, height);
		File f = DiskLruCache.getDiskCacheDir(context, DISK_CACHE_DIR);
		return f.getAbsolutePath() + "/" + fileName;
	}

	/**
	 * isTran is true only for bitmaps that arrive from a task; cache hits are set at once without
	 * the 300 ms fade.
	 */
	private void setImageBitmap(ImageView imageView, Bitmap bitmap, boolean isTran) {
		if (isTran) {
			TransitionDrawable drawable = new TransitionDrawable(new Drawable[] { new ColorDrawable(android.R.color.transparent), new BitmapDrawable(bitmap) });
			imageView.setImageDrawable(drawable);
			drawable.startTransition(300);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * First pass reads only the dimensions; the second decodes at half resolution when a full
	 * ARGB_8888 copy (4 bytes per pixel) would pass 1 MiB. Example: 600 x 500 x 4 = 1,200,000 >
	 * 1,048,576, so it decodes at 300 x 250.
	 */
	public Bitmap decodeToBitmap(byte[] data, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (options.outHeight * options.outWidth * 4 > 1024 * 1024) {
			options.inSampleSize = 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// A non-zero size center-crops and scales to exactly width x height, and the intermediate
		// bitmap is recycled.
		if (width != 0 && height != 0) {
			bm = ThumbnailUtils.extractThumbnail(bm, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bm;
	}

	public Bitmap decodeToBitmap(String filePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// The sample size grows with pixel area. Example: 1000 x 1000 x 4 / 2,000,000 = 2; any
		// image under 500,000 pixels yields 0, which BitmapFactory treats as 1 (no scaling).
		options.inSampleSize = options.outHeight * options.outWidth * 4 / 2000000;
		options.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(filePath, options);
		if (width != 0 && height != 0) {
			bm = ThumbnailUtils.extractThumbnail(bm, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bm;
	}

	/**
	 * Leading-slash paths get the server prepended. Other values not starting with "http:" or
	 * "https:" get the server plus "/", e.g. "a.png" becomes URLs.SERVER + "/a.png".
	 */
	public String getRealUrl(String imageUrl) {
		if (imageUrl.startsWith("/")) {
			imageUrl = URLs.SERVER + imageUrl;
		}
		if (!imageUrl.startsWith("http:") && !imageUrl.startsWith("https:")) {
			imageUrl = URLs.SERVER + "/" + imageUrl;
		}
		return imageUrl;
	}

	/**
	 * Returns the lowercase hex MD5 of the URL, 32 characters long, for use as a file-safe cache
	 * name. If MD5 is unavailable it falls back to the decimal String hashCode, which may start
	 * with "-".
	 */
	public String urlToFilePath(String imageUrl) {
		String possibleFilename;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(imageUrl.getBytes());
			byte[] messageDigest = digest.digest();
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < messageDigest.length; ++i) {
				final String hex = Integer.toHexString(0xFF & messageDigest[i]);
				// Integer.toHexString drops leading zeros, so the byte 0x0A gives "a" and is
				// padded to "0a" to keep two characters per byte.
				if (hex.length() == 1) {
					builder.append('0');
				}
				builder.append(hex);
			}
			possibleFilename = builder.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			possibleFilename = String.valueOf(imageUrl.hashCode());
		}
		return possibleFilename;
	}

	public void stop() {
	}

	/**
	 * The size is part of the key, so the same URL cached at 0 x 0 and at 100 x 100 are separate
	 * entries.
	 */
	private String getKey(String fileName, int width, int height) {
		return fileName + "-" + width + "-" + height;
	}

	/**
	 * Put-if-absent: an entry another task already cached is not replaced.
	 */
	private void addBitmapToMemoryCache(Bitmap bitmap, String key) {
		if (mMemoryCache.get(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	private void addBitmapToDiskCache(Bitmap bitmap, String key) {
		if (!mDiskCache.containsKey(key)) {
			mDiskCache.put(key, bitmap);
		}
	}

	/**
	 * Sets a placeholder that holds the task, so a later call on the same view can find and cancel
	 * it: blank, or with a callback, which alone updates the view, the image the view shows. No new
	 * task starts if the view already loads this URI.
	 */
	private void startLoadImage(ImageView imageView, String uri, String fileName, int width, int height, ImageLoadCallBack callBack) {
		// When the view already runs a task for this URI, nothing is done; when it runs one for
		// another URI, that task is cancelled first.
		if (!bitmapLoadTaskExist(imageView, uri)) {// 判断是否已存在取消旧的,执行新的
			LoadImageTask task = new LoadImageTask(imageView, callBack);
			// The placeholder has to be set before the task starts, because getTaskFromImageView
			// finds the task only through this drawable.
			Drawable dr = callBack != null ? imageView.getDrawable() : new ColorDrawable(Color.TRANSPARENT);
			AsyncBitmapDrawable drawable = new AsyncBitmapDrawable(dr, task);
			imageView.setImageDrawable(drawable);
			// Parameter order uri, fileName, width, height must match how doInBackground reads
			// params[0..3].
			task.executeOnExecutor(getThreadPool(), uri, fileName, width, height);
		}
	}

	/**
	 * Creates the fixed pool of five threads lazily, under a lock, the first time a task is
	 * started.
	 */
	public ExecutorService getThreadPool() {
		if (mThreadPool == null) {
			synchronized (ExecutorService.class) {
				if (mThreadPool == null) {
					mThreadPool = Executors.newFixedThreadPool(5);
				}
			}
		}
		return mThreadPool;
	}

	/**
	 * Returns true only when the view's current task has the same URI. A task that has not yet
	 * reached doInBackground still has a null uri, so it counts as different and is cancelled.
	 */
	private static boolean bitmapLoadTaskExist(ImageView imageView, String uri) {
		LoadImageTask loadImageTask = getTaskFromImageView(imageView);
		if (loadImageTask != null) {
			final String uriStr = loadImageTask.uri;
			if (!TextUtils.isEmpty(uriStr) && uriStr.equals(uri)) {
				L.i("---存在相同下载任务----");
				return true;
			} else {
				L.i("---取消下载任务----");
				// cancel(true) may interrupt the worker thread; the task checks isCancelled()
				// between its own steps.
				loadImageTask.cancel(true);
				L.i("---已存在下载任务----");
			}
		}
		return false;
	}

	/**
	 * Returns null for a null view, for a view whose drawable is not an AsyncBitmapDrawable, or
	 * when the weakly held task has been collected.
	 */
	private static LoadImageTask getTaskFromImageView(ImageView imageview) {
		if (imageview == null) {
			L.i("iamge is null");
			return null;
		}
		final Drawable drawable = imageview.getDrawable();
		if (drawable instanceof AsyncBitmapDrawable) {
			L.i("------drawable instanceof AsyncBitmapDrawable-----");
			final AsyncBitmapDrawable asyncBitmapDrawable = (AsyncBitmapDrawable) drawable;
			return asyncBitmapDrawable.getLoadImageTask();
		}
		L.i("------drawable is not AsyncBitmapDrawable-----");
		return null;
	}

	/**
	 * Placeholder drawable that draws and measures exactly like baseDrawable while carrying a weak
	 * link to the task that will replace it. Each override forwards to baseDrawable and falls back
	 * to the Drawable default only when baseDrawable is null, which happens when the callback path
	 * finds the view with no drawable.
	 */
	public static class AsyncBitmapDrawable extends Drawable {

		private final Drawable baseDrawable;
		/**
		 * Weak, so the view's drawable does not keep a finished or cancelled task alive.
		 */
		private final WeakReference<LoadImageTask> bitmapLoadTaskReference;

		public AsyncBitmapDrawable(Drawable drawable, LoadImageTask task) {
			baseDrawable = drawable;
			bitmapLoadTaskReference = new WeakReference<ImageLoader.LoadImageTask>(task);
		}

		public LoadImageTask getLoadImageTask() {
			return bitmapLoadTaskReference != null ? bitmapLoadTaskReference.get() : null;
		}

		@Override
		public void draw(Canvas canvas) {
			if (baseDrawable != null) {
				baseDrawable.draw(canvas);
			}
		}

		@Override
		public void setAlpha(int alpha) {
			if (baseDrawable != null) {
				baseDrawable.setAlpha(alpha);
			}
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			if (baseDrawable != null) {
				baseDrawable.setColorFilter(cf);
			}
		}

		@Override
		public int getOpacity() {
			return baseDrawable != null ? baseDrawable.getOpacity() : PixelFormat.UNKNOWN;
		}

		public void setBounds(int left, int top, int right, int bottom) {
			if (baseDrawable != null) {
				baseDrawable.setBounds(left, top, right, bottom);
			} else {
				super.setBounds(left, top, right, bottom);
			}
		}

		public void setBounds(Rect bounds) {
			if (baseDrawable != null) {
				baseDrawable.setBounds(bounds);
			} else {
				super.setBounds(bounds);
			}
		}

		public void setChangingConfigurations(int configs) {
			if (baseDrawable != null) {
				baseDrawable.setChangingConfigurations(configs);
			} else {
				super.setChangingConfigurations(configs);
			}
		}

		public int getChangingConfigurations() {
			return baseDrawable != null ? baseDrawable.getChangingConfigurations() : super.getChangingConfigurations();
		}

		public void setDither(boolean dither) {
			if (baseDrawable != null) {
				baseDrawable.setDither(dither);
			} else {
				super.setDither(dither);
			}
		}

		public void setFilterBitmap(boolean filter) {
			if (baseDrawable != null) {
				baseDrawable.setFilterBitmap(filter);
			} else {
				super.setFilterBitmap(filter);
			}
		}

		public void invalidateSelf() {
			if (baseDrawable != null) {
				baseDrawable.invalidateSelf();
			} else {
				super.invalidateSelf();
			}
		}

		public void scheduleSelf(Runnable what, long when) {
			if (baseDrawable != null) {
				baseDrawable.scheduleSelf(what, when);
			} else {
				super.scheduleSelf(what, when);
			}
		}

		public void unscheduleSelf(Runnable what) {
			if (baseDrawable != null) {
				baseDrawable.unscheduleSelf(what);
			} else {
				super.unscheduleSelf(what);
			}
		}

		public void setColorFilter(int color, PorterDuff.Mode mode) {
			if (baseDrawable != null) {
				baseDrawable.setColorFilter(color, mode);
			} else {
				super.setColorFilter(color, mode);
			}
		}

		public void clearColorFilter() {
			if (baseDrawable != null) {
				baseDrawable.clearColorFilter();
			} else {
				super.clearColorFilter();
			}
		}

		public boolean isStateful() {
			return baseDrawable != null ? baseDrawable.isStateful() : super.isStateful();
		}

		public boolean setState(int[] stateSet) {
			return baseDrawable != null ? baseDrawable.setState(stateSet) : super.setState(stateSet);
		}

		public int[] getState() {
			return baseDrawable != null ? baseDrawable.getState() : super.getState();
		}

		public Drawable getCurrent() {
			return baseDrawable != null ? baseDrawable.getCurrent() : super.getCurrent();
		}

		public boolean setVisible(boolean visible, boolean restart) {
			return baseDrawable != null ? baseDrawable.setVisible(visible, restart) : super.setVisible(visible, restart);
		}

		public Region getTransparentRegion() {
			return baseDrawable != null ? baseDrawable.getTransparentRegion() : super.getTransparentRegion();
		}

		public int getIntrinsicWidth() {
			return baseDrawable != null ? baseDrawable.getIntrinsicWidth() : super.getIntrinsicWidth();
		}

		public int getIntrinsicHeight() {
			return baseDrawable != null ? baseDrawable.getIntrinsicHeight() : super.getIntrinsicHeight();
		}

		public int getMinimumWidth() {
			return baseDrawable != null ? baseDrawable.getMinimumWidth() : super.getMinimumWidth();
		}

		public int getMinimumHeight() {
			return baseDrawable != null ? baseDrawable.getMinimumHeight() : super.getMinimumHeight();
		}

		public boolean getPadding(Rect padding) {
			return baseDrawable != null ? baseDrawable.getPadding(padding) : super.getPadding(padding);
		}

		public Drawable mutate() {
			return baseDrawable != null ? baseDrawable.mutate() : super.mutate();
		}

		public ConstantState getConstantState() {
			return baseDrawable != null ? baseDrawable.getConstantState() : super.getConstantState();
		}

	}

	/**
	 * Loads one image off the main thread: disk cache first, then either waiting on another task
	 * for the same URL or downloading it. The result goes to the callback or, if the view still
	 * points at this task, into the view.
	 */
	public class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {
		private String uri;
		private String fileName;
		private int width;
		private int height;
		private final ImageLoadCallBack callBack;
		/**
		 * Weak, so a pending task does not hold the view, and with it its Context, in memory.
		 */
		private WeakReference<ImageView> reference;

		public LoadImageTask(ImageView imageView, ImageLoadCallBack callBack) {
			super();
			this.callBack = callBack;
			reference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap bitmap = null;

			if (params != null && params.length >= 1) {
				uri = (String) params[0];
				// Null file name or size arguments fall back to the URL hash and 0, so the key
				// matches the one display computed.
				fileName = params[1] != null ? (String) params[1] : urlToFilePath(uri);
				width = Integer.parseInt(params[2] != null ? params[2].toString() : "0");
				height = Integer.parseInt(params[3] != null ? params[3].toString() : "0");
				String key = getKey(fileName, width, height);
				// 从disck获取缓存
				if (!this.isCancelled()) {
					bitmap = mDiskCache.get(key);
				}
				// disk不为空，添加到内存
				if (bitmap != null) {
					addBitmapToMemoryCache(bitmap, key);
				} else if (!this.isCancelled()) {
					// disk缓存不存在
					if (downloadExist(uri)) {// 是否mDownloadingUrls存在
						// Another task is fetching this URL, so this one waits for that task's
						// result instead of downloading twice.
						bitmap = waitForResult(key);
					} else {
						// 下载该图片
						bitmap = startDownload(key);
					}
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// A callback gets either onCompleted or onFailed, whether or not the view was reused
			// meanwhile.
			if (callBack != null) {
				if (bitmap != null) {
					callBack.onCompleted(bitmap);
				} else {
					callBack.onFailed();
				}
			} else {
				// Null when the view was collected or now holds a different task, which keeps a
				// recycled list row from getting an image meant for an earlier URL.
				ImageView imageView = getTargetImageView();
				if (bitmap == null || imageView == null) {
					L.e(ImageLoader.class, "返回下载图片  ImageView 或者 bitmao 为空");
				} else {
					setImageBitmap(imageView, bitmap, true);
				}
			}
		}

		@Override
		protected void onCancelled(Bitmap bitmap) {
			super.onCancelled(bitmap);
		}

		private ImageView getTargetImageView() {
			final ImageView imageView = reference.get();
			if (imageView != null) {
				final LoadImageTask bitmapWorkerTask = getTaskFromImageView(imageView);
				// Identity comparison: only the task stored in the view's current placeholder may
				// set its image.
				if (this == bitmapWorkerTask) {
					return imageView;
				}
				L.i("下载任务类型不一致");
			} else {
				L.i("目标Imageview为空");
			}
			return null;
		}

		/**
		 * Busy-waits with an empty loop until no task lists this URL or this task is cancelled,
		 * then reads the disk cache. If the other download failed and left nothing cached, this
		 * task downloads the image itself.
		 */
		private Bitmap waitForResult(String key) {
			Bitmap bitmap = null;
			L.i("等待下载");
			// 等待同一地址的其他下载任务结束
			while (downloadExist(uri) && !isCancelled()) {

			}
			L.i("》》》》等待下载完成");
			bitmap = mDiskCache.get(key);
			if (bitmap == null) {
				// 下载该图片
				bitmap = startDownload(key);
			}
			return bitmap;
		}

		/**
		 * Marks the URL as in flight so that other tasks wait, fetches and decodes it at this
		 * task's size, stores it in both caches, and unmarks the URL. The unmark runs after both
		 * success and failure, because the fetch returns null rather than throwing.
		 */
		private Bitmap startDownload(String key) {
			Bitmap bitmap = null;
			mDownloadingUrls.put(uri, null);
			byte[] data = loadByteArrayFromNetwork(uri);
			if (data != null) {
				bitmap = decodeToBitmap(data, width, height);
				if (bitmap != null) {
					addBitmapToDiskCache(bitmap, key);
					addBitmapToMemoryCache(bitmap, key);
				}
			} else {
				Log.e("ImageLoader", "下载图片失败！》" + uri);
			}
			// Waiting tasks exit their loop once this key is gone and then read the disk cache.
			mDownloadingUrls.remove(uri);
			return bitmap;
		}
	}

	/**
	 * True while some task sits between mDownloadingUrls.put and remove for this exact URL string.
	 */
	private boolean downloadExist(String imageUri) {
		// 是否存在下载任务
		return mDownloadingUrls.containsKey(imageUri);
	}

	/**
	 * Connect timeout is 15 s and read timeout is 30 s. Any failure returns null, so a partly read
	 * image is never decoded or cached.
	 */
	private byte[] loadByteArrayFromNetwork(String imageUrl) {
		L.i("下载图片：" + imageUrl);
		ByteArrayOutputStream baos = null;
		BufferedInputStream in = null;

		try {
			URLConnection conn = null;
			URL url = new URL(imageUrl);
			conn = url.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			baos = new ByteArrayOutputStream();
			in = new BufferedInputStream(conn.getInputStream());
			// Copies the body 1 KB at a time into memory; a read of -1 marks the end of the
			// stream.
			byte[] b = new byte[1024];
			int len = 0;
			while ((len = in.read(b)) != -1) {
				baos.write(b, 0, len);
			}
			baos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		L.i("下载完成：" + imageUrl);
		// ByteArrayOutputStream.close() has no effect, so the bytes are still readable after the
		// finally block closed it.
		return baos != null ? baos.toByteArray() : null;
	}

}
