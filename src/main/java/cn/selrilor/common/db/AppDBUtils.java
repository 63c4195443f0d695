/*
 * Stores download records in a SQLite table that is looked up by URL. creatAppTable builds the
 * table. saveApp and updateApp write an AppInfo through getContentValues, and the queries rebuild
 * AppInfo objects through cursorToApp, whose column indexes follow the SELECT lists. Each method
 * fetches its database from DatabaseHelper on every call. All public methods except creatAppTable
 * are synchronized on the class, so calls from download threads run one at a time. The download
 * column holds the per-range progress string that DownLoadTask writes and parses.
 */
package cn.selrilor.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.selrilor.common.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppDBUtils {

	/**
	 * Table name shared by every statement here; the column constants below are used both as
	 * quoted names in the CREATE statement and as keys in ContentValues and WHERE clauses.
	 */
	private static String TABLENAME = "appTable";

	private static final String NAME = "name";
	private static final String ICON = "icon";
	private static final String URL = "url";
	private static final String DOWNLOAD = "download";
	private static final String SIZE = "size";
	private static final String STATUS = "status";

	public static void creatAppTable(Context ctx) {
		SQLiteDatabase db = DatabaseHelper.getWritableDatabase(ctx);
		// IF NOT EXISTS leaves an existing table and its rows untouched on repeated calls; url has
		// no unique constraint, so two inserts for one URL give two rows.
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ TABLENAME
				+ " ( "
				+ "\"_id\" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "\""
				+ NAME
				+ "\" NVARCHAR  DEFAULT NULL,"
				+ "\""
				+ ICON
				+ "\" NVARCHAR DEFAULT NULL,"
				+ "\""
				+ URL
				+ "\" NVARCHAR DEFAULT NULL,"
				+ "\""
				+ DOWNLOAD
				+ "\" NVARCHAR DEFAULT NULL,"
				+ "\""
				+ SIZE
				+ "\" INTEGER ,"
				+ "\""
				+ STATUS
				+ "\" INTEGER "
				+ ");";
		db.execSQL(sql);
	}

	/**
	 * The flag goes into status, which deleteAllComplete reads as finished when it is 1; _id is
	 * never set, so inserts get a new id and updates keep the old one.
	 */
	private static ContentValues getContentValues(AppInfo model) {
		ContentValues values = new ContentValues();
		values.put(NAME, model.getName());
		values.put(ICON, model.getIcon());
		values.put(URL, model.getUrl());
		values.put(DOWNLOAD, model.getDownloadInfo());
		values.put(SIZE, model.getSize());
		values.put(STATUS, model.getFlag());
		return values;
	}

	/**
	 * 保存App信息
	 * 
	 * @param ctx
	 * @param model
	 */
	public synchronized static void saveApp(Context ctx, AppInfo model) {
		SQLiteDatabase db = DatabaseHelper.getWritableDatabase(ctx);
		// Plain insert with no check for an existing row of the same URL; DownLoadTask deletes
		// that URL first.
		db.insert(TABLENAME, null, getContentValues(model));
	}

	/**
	 * 获取下载App信息
	 * 
	 * @param ctx
	 * @return
	 */
	public synchronized static AppInfo getAppInfoByUrl(Context ctx, String url) {
		AppInfo appInfo = null;
		SQLiteDatabase db = DatabaseHelper.getReadableDatabase(ctx);
		Cursor cursor = null;

		try {
			// String.valueOf turns a null url into the text "null", so a null argument matches
			// only rows storing that literal text.
			cursor = db
					.rawQuery("SELECT name,icon,url,download,size,status FROM "
							+ TABLENAME + " where url=?",
							new String[] { String.valueOf(url) });
			cursor.moveToFirst();
			// An empty result leaves the cursor past the end after moveToFirst, so null is
			// returned; with several rows for one URL only the first is used.
			if (!cursor.isAfterLast()) {
				appInfo = cursorToApp(cursor);
			}
		} catch (Exception ex) {
			// Query failures are printed and swallowed, so the caller gets null just as for a
			// missing row.
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return appInfo;
	}

	/**
	 * 获取下载App信息 list
	 * 
	 * @param ctx
	 * @return
	 */
	public synchronized static List<AppInfo> getAppInfos(Context ctx) {
		List<AppInfo> appInfoList = new ArrayList<AppInfo>();
		SQLiteDatabase db = DatabaseHelper.getReadableDatabase(ctx);
		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery("SELECT name,icon,url,download,size,status FROM "
							+ TABLENAME + " ", null);
			appInfoList = cursorToApps(cursor);
		} catch (Exception ex) {
			// On failure the empty list created above is returned.
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return appInfoList;
	}

	/**
	 * 删除单个应用程序下载项
	 * 
	 * @param ctx
	 * @param downloadUrl
	 */
	public synchronized static void deleteApp(Context ctx, String downloadUrl) {
		SQLiteDatabase db = DatabaseHelper.getWritableDatabase(ctx);
		db.delete(TABLENAME, URL + "=?",
				new String[] { String.valueOf(downloadUrl) });
	}

	public synchronized static void deleteAllComplete(Context ctx) {
		SQLiteDatabase db = DatabaseHelper.getWritableDatabase(ctx);
		// Status 1 is the value DownLoadTask stores once a download has finished.
		db.delete(TABLENAME, STATUS + "=1", null);
	}

	/**
	 * 更新应用程序下载信息
	 * 
	 * @param ctx
	 * @param model
	 */
	public synchronized static void updateApp(Context ctx, AppInfo model) {
		SQLiteDatabase db = DatabaseHelper.getWritableDatabase(ctx);
		// Every row with the model's URL is overwritten, including its progress string and status.
		db.update(TABLENAME, getContentValues(model), URL + "=?",
				new String[] { String.valueOf(model.getUrl()) });
	}

	/**
	 * Steps from the first row until past the last, one AppInfo per row; an empty cursor gives an
	 * empty list.
	 */
	private static List<AppInfo> cursorToApps(Cursor cursor) {
		List<AppInfo> cList = new ArrayList<AppInfo>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			cList.add(cursorToApp(cursor));
			cursor.moveToNext();
		}
		return cList;
	}

	/**
	 * Indexes follow the SELECT order name, icon, url, download, size, status; changing one list
	 * means changing the other.
	 */
	private static AppInfo cursorToApp(Cursor cursor) {
		AppInfo app = new AppInfo();

		app.setName(cursor.getString(0));
		app.setIcon(cursor.getString(1));
		app.setUrl(cursor.getString(2));
		app.setDownloadInfo(cursor.getString(3));
		app.setSize(cursor.getLong(4));
		app.setFlag(cursor.getInt(5));

		return app;
	}
}
