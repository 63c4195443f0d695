/*
 * Keeps login users in a SQLite table. creatUserTable builds it, and saveUser and updateUser write
 * a User through getContentValues. The queries rebuild users through cursorToUser, whose indexes
 * follow the SELECT lists. The recommend column marks which user getLastUser may return: the
 * newest row, by autoincrement id, with recommend=1. Public methods other than the table creator
 * are synchronized on the class and fetch the database from DatabaseHelper on each call.
 */
package cn.selrilor.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.selrilor.common.model.User;

import java.util.ArrayList;
import java.util.List;

public class UserDBUtils {
	private static String TABLENAME = "userTable";

	public static void creatUserTable(Context ctx) {
		SQLiteDatabase db = DatabaseHelper.getWritableDatabase(ctx);
		// uid is a text column that cursorToUser parses back with Long.parseLong; recommend
		// defaults to 0, so rows inserted without it are never picked by getLastUser.
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ TABLENAME
				+ " ( "
				+ "\"_id\" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "\"uid\" NVARCHAR  DEFAULT NULL,"
				+ "\"account\" NVARCHAR  DEFAULT NULL,"
				+ "\"password\" NVARCHAR DEFAULT NULL,"
				+ "\"recommend\" INTEGER DEFAULT 0" + ");";
		db.execSQL(sql);
	}

	/**
	 * _id is not set here, so updates keep a row's original id and therefore its place in the
	 * newest-first ordering.
	 */
	private static ContentValues getContentValues(User user) {
		ContentValues values = new ContentValues();
		values.put("uid", user.getUserId());
		values.put("account", user.getName());
		values.put("password", user.getPassword());
		values.put("recommend", user.getRecommend());
		return values;
	}

	/**
	 * 保存当前登录用户
	 * 
	 * @param ctx
	 * @param user
	 */
	public synchronized static void saveUser(Context ctx, User user) {
		SQLiteDatabase db = DatabaseHelper.getWritableDatabase(ctx);
		// No check for an existing uid; saving the same user twice gives two rows.
		db.insert(TABLENAME, null, getContentValues(user));
	}

	/**
	 * 获取用户列表
	 * 
	 * @param ctx
	 * @return
	 */
	public synchronized static List<User> getAllUsers(Context ctx) {

		List<User> userList = new ArrayList<User>();
		SQLiteDatabase db = DatabaseHelper.getReadableDatabase(ctx);
		Cursor cursor = null;
		try {
			// "limit 0,100" means offset 0 and at most 100 rows, newest _id first.
			cursor = db
					.rawQuery(
							"SELECT uid,account,password,recommend FROM "
									+ TABLENAME
									+ " order by _id desc limit 0,100", null);
			// If the query or parsing throws, the empty list created above is returned.
			userList = cursorToUsers(cursor);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return userList;
	}

	/**
	 * 获取上一个登录用户
	 * 
	 * @param ctx
	 * @return
	 */
	public synchronized static User getLastUser(Context ctx) {
		User user = null;
		SQLiteDatabase db = DatabaseHelper.getReadableDatabase(ctx);
		Cursor cursor = null;

		try {
			// Newest row with recommend=1; null when no row qualifies.
			cursor = db.rawQuery(
					"SELECT uid,account,password,recommend FROM " + TABLENAME
							+ " where recommend=1 order by _id desc limit 0,1",
					null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				user = cursorToUser(cursor);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return user;
	}

	/**
	 * 根据用户名获取用户
	 * 
	 * @param ctx
	 * @return
	 */
	public synchronized static User geUserByName(Context ctx, String name) {
		User user = null;
		SQLiteDatabase db = DatabaseHelper.getReadableDatabase(ctx);
		Cursor cursor = null;

		try {
			cursor = db.rawQuery(
					"SELECT uid,account,password,recommend FROM " + TABLENAME
							+ " where account=? limit 0,1",
					new String[] { String.valueOf(name) });
			// The schema does not make account unique, so only the first matching row is read.
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				user = cursorToUser(cursor);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return user;
	}

	/**
	 * 删除当前登录用户
	 * 
	 * @param ctx
	 * @param user
	 */
	public synchronized static void deleteUser(Context ctx, User user) {
		// A null user is ignored rather than raising an error.
		if (user != null) {
			SQLiteDatabase db = DatabaseHelper.getWritableDatabase(ctx);
			db.delete(TABLENAME, "uid=" + user.getUserId(), null);
		}
	}

	public synchronized static void updateUser(Context ctx, User user) {
		SQLiteDatabase db = DatabaseHelper.getWritableDatabase(ctx);
		// Overwrites every row with that uid, including its recommend value.
		db.update(TABLENAME, getContentValues(user),
				"uid=" + user.getUserId(), null);
	}

	private static List<User> cursorToUsers(Cursor cursor) {
		List<User> cList = new ArrayList<User>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			cList.add(cursorToUser(cursor));
			cursor.moveToNext();
		}
		return cList;
	}

	private static User cursorToUser(Cursor cursor) {
		User user = new User();
		// Long.parseLong throws on a null or non-numeric uid; the query methods catch it, so
		// callers get null or an empty list.
		user.setUserId(Long.parseLong(cursor.getString(0)));
		user.setName(cursor.getString(1));
		user.setPassword(cursor.getString(2));
		user.setRecommend(cursor.getInt(3));
		return user;
	}

}
