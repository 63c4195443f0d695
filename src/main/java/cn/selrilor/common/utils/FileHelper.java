package cn.selrilor.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import android.content.Context;
import android.os.Environment;

/**
 * Files: download names and sizes, free space, and the saved-account file.
 */
public class FileHelper {

	private static final String ACCOUNT_FILE = "hucn_account";

	/** {content length, file name} of the file at url. */
	public static String[] getFileInfoFromUrl(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// 10 s limits for connecting and for reading the answer.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Asking for identity stops gzip, so the content length is the file's real size.
			conn.setRequestProperty("Accept-Encoding", "identity");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode() + " " + url);
			}
			// getContentLength is -1 when the server sends no length or the length exceeds an int.
			return new String[] { String.valueOf(conn.getContentLength()), getFileNameFromUrl(url) };
		} finally {
			conn.disconnect();
		}
	}

	/** The last segment of the url's path, e.g. "game.apk"; the md5 of the url if it has none. */
	public static String getFileNameFromUrl(String url) {
		// Query and fragment are cut off first, e.g. "a/b/game.apk?v=2" gives "game.apk", and
		// "a/b/" gives the md5 of the whole url.
		String path = url.split("[?#]")[0];
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.length() > 0 ? name : MD5.encode(url);
	}

	/**
	 * Whether there is room for size bytes where downloads go: external storage, or internal
	 * storage when there is no external one.
	 */
	public static boolean isEnoughForDownload(long size) {
		// Takes the larger of the external and internal free space.
		long free = Math.max(Environment.getExternalStorageDirectory().getUsableSpace(),
				Environment.getDataDirectory().getUsableSpace());
		// Strictly more than size, so exactly size bytes free is not enough.
		return free > size;
	}

	/** Whether the file exists with exactly that size. */
	public static boolean isExists(File file, long size) {
		return file.exists() && file.length() == size;
	}

	/** A size for display, e.g. "512B", "1.50KB", "1.23MB". */
	public static String formetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Units of 1024, e.g. 1572864 bytes / 1048576 = 1.50MB.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	public static long getFileSize(File file) throws Exception {
		if (!file.exists()) {
			throw new FileNotFoundException(file.getPath());
		}
		return file.length();
	}

	/** Saves the account text in the app's account file. */
	public static void createAccountFile(Context context, String text) {
		OutputStream out = null;
		try {
			// Overwrites any earlier account text. Write failures are only logged, so the caller
			// cannot tell that saving failed.
			out = new FileOutputStream(getAccountFile(context));
			out.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			L.e(FileHelper.class, "createAccountFile: " + e);
		} finally {
			close(out);
		}
	}

	public static void deleteAccountFile(Context context) {
		// Deleting a missing file is not an error, and the result is ignored.
		getAccountFile(context).delete();
	}

	/** The saved account text, or null if there is none. */
	public static String getStringFromAccountFile(Context context) {
		File file = getAccountFile(context);
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// Collects the whole file before decoding it as UTF-8, so a character split across 1
			// KB chunks stays whole.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			L.e(FileHelper.class, "getStringFromAccountFile: " + e);
			return null;
		} finally {
			close(in);
		}
	}

	private static File getAccountFile(Context context) {
		// In the app's private files directory, which is removed on uninstall.
		return new File(context.getFilesDir(), ACCOUNT_FILE);
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
