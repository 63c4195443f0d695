/*
 * Opens one SQLite database for the whole process through a lazily created singleton. Callers get
 * the writable or readable handle through the static methods. onCreate does nothing, so a fresh
 * database has no tables until other code creates them.
 */
package cn.selrilor.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** SDK 本地数据库（下载表 appTable、账号表 userTable）的单例，库由调用方长期持有，不关闭 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "hucn.db";
	/**
	 * Raising this would call onUpgrade, which does nothing, so existing tables would stay as they
	 * are.
	 */
	private static final int DB_VERSION = 1;

	private static DatabaseHelper instance;

	private DatabaseHelper(Context ctx) {
		super(ctx, DB_NAME, null, DB_VERSION);
	}

	private static synchronized DatabaseHelper getInstance(Context ctx) {
		if (instance == null) {
			// The application context keeps the singleton from holding on to an Activity.
			instance = new DatabaseHelper(ctx.getApplicationContext());
		}
		return instance;
	}

	public static SQLiteDatabase getWritableDatabase(Context ctx) {
		return getInstance(ctx).getWritableDatabase();
	}

	public static SQLiteDatabase getReadableDatabase(Context ctx) {
		return getInstance(ctx).getReadableDatabase();
	}

	/** 表由 AppDBUtils.creatAppTable、UserDBUtils.creatUserTable 创建 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只有第 1 版，无需升级
	}
}
