/*
 * Caches session data in one private SharedPreferences file. Strings such as the session id, cc
 * and amount are stored as text. AppConfig, User and RechargeInfo objects go through Java
 * serialization and are written as uppercase hex, and reads reverse that path. Failures are caught
 * and printed, so a bad write stores "" and a bad read yields null or 0, and callers must handle
 * both.
 */
package cn.selrilor.common.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import cn.selrilor.common.model.AppConfig;
import cn.selrilor.common.model.RechargeInfo;
import cn.selrilor.common.model.User;
import cn.selrilor.common.utils.DataSecurityUtils;
import cn.selrilor.common.utils.L;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

public final class DataCacheSharepreference {
	/**
	 * Each key and the file name pass through DataSecurityUtils.encrypt at class load, so saved
	 * entries are found again only if it returns the same string on every run.
	 */
	private static final String KEY_USER = DataSecurityUtils.encrypt("key_uu");
	private static final String KEY_APPCONFIG = DataSecurityUtils.encrypt("key_appconfig");
	private static final String KEY_SESSIONID = DataSecurityUtils.encrypt("key_sessionId");
	private static final String KEY_CC = DataSecurityUtils.encrypt("key_ccluif");
	private static final String KEY_AMOUNT = DataSecurityUtils.encrypt("key_amount");
	private final static String KEY_RECHARGE = DataSecurityUtils.encrypt("key_recharge");

	private static final String XML_NAME = DataSecurityUtils.encrypt("hucn_datacache");

	/**
	 * commit writes synchronously, and its boolean result is ignored.
	 */
	private static void save(Context context, String key, String cache) {
		SharedPreferences sh = context.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE);
		Editor edit = sh.edit();
		edit.putString(key, cache);
		edit.commit();
		L.i("save=" + key + "  ");
	}

	private static String get(Context context, String key, String def) {
		L.i(" get=" + key + "  ");
		SharedPreferences sh = context.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE);
		return sh.getString(key, def);
	}

	/**
	 * Writes two uppercase hex digits per byte, so {0x0A, -1} gives "0AFF". Null input gives null,
	 * and an empty array gives "".
	 */
	private static String bytesToHexString(byte[] bArray) {
		String str = null;
		if (bArray != null) {
			if (bArray.length != 0) {
				StringBuffer sb = new StringBuffer(bArray.length);
				String sTemp;
				for (int i = 0; i < bArray.length; i++) {
					// Masking with 0xFF keeps negative bytes from sign-extending, so -1 becomes
					// 255 and is written as "ff", not "ffffffff".
					sTemp = Integer.toHexString(0xFF & bArray[i]);
					if (sTemp.length() < 2){
						sb.append(0);
					}
					sb.append(sTemp.toUpperCase(Locale.getDefault()));
				}
				str=sb.toString();
			} else {
				str = "";
			}
		}
		return str;
	}

	private static byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}
	/**
	 * Reads two characters per byte. "0AFF" gives 0x0A, then (15 << 4 | 15) cast to byte, which is
	 * -1. Null stays null, and "" returns null.
	 */
	private static byte[] stringToBytes(String hex) {
		byte[] d = null;
		if (hex != null) {
			if (!hex.equals("")) {
				hex = hex.toUpperCase(Locale.getDefault());
				int len = hex.length() / 2;
				d = new byte[len];
				char[] hexChars = hex.toCharArray();
				for (int i = 0; i < len; i++) {
					int pos = i * 2;
					d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
				}
			} else {
				return null;
			}
		}
		return d;
	}

	/**
	 * Any exception, such as a field that is not Serializable, is printed and "" is returned,
	 * which readers treat as no entry. A null object still yields a non-empty string, and that
	 * string reads back as null.
	 */
	private static String serialize(Object object) {
		ByteArrayOutputStream bos = null;
		ObjectOutputStream objectOutputStream = null;

		String serStr = "";
		try {
			bos = new ByteArrayOutputStream();

			objectOutputStream = new ObjectOutputStream(bos);

			objectOutputStream.writeObject(object);

			serStr = bytesToHexString(bos.toByteArray());

			objectOutputStream.close();

			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serStr;
	}

	/**
	 * Empty input and any read failure, including a changed serialVersionUID, give null. The cast
	 * to T is unchecked, so a stored object of another type fails with ClassCastException at the
	 * caller's assignment.
	 */
	private static <T> T deSerialization(String str) {
		Object obj = null;
		if (TextUtils.isEmpty(str)) {
			return null;
		} else {
			ByteArrayInputStream byteArrayInputStream = null;
			ObjectInputStream objectInputStream = null;
			try {
				byte[] byteArr = stringToBytes(str);

				byteArrayInputStream = new ByteArrayInputStream(byteArr);

				objectInputStream = new ObjectInputStream(byteArrayInputStream);

				obj = objectInputStream.readObject();
				
				objectInputStream.close();
				
				byteArrayInputStream.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return (T) obj;
		}
	}

	public static void saveAppConfig(Context context, AppConfig appConfig) {
		String config = serialize(appConfig);
		save(context, KEY_APPCONFIG, config);
	}

	public static void saveSessionId(Context context, String sessionId) {
		save(context, KEY_SESSIONID, sessionId);
	}

	public static void saveCc(Context context, String cc) {
		save(context, KEY_CC, cc);
	}

	public static void saveAmount(Context context, double amount) {
		save(context, KEY_AMOUNT, String.valueOf(amount));
	}

	/**
	 * Gives 0 when nothing was saved (the "0" default) or when the text does not parse. saveAmount
	 * stores a value such as 12.5 as "12.5".
	 */
	public static double getAmount(Context context) {
		double result = 0d;
		try {
			result = Double.parseDouble(get(context, KEY_AMOUNT, "0"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getSessionId(Context context) {
		return get(context, KEY_SESSIONID, "");
	}
	
	public static String getCc(Context context) {
		return get(context, KEY_CC, "");
	}
	
	/**
	 * Returns null when nothing is cached, after cleanAll, or when deserialization fails.
	 */
	public static AppConfig getAppConfig(Context context) {
		String cache = get(context, KEY_APPCONFIG, "");
		AppConfig appConfig = null;

		if (!TextUtils.isEmpty(cache)) {
			appConfig = deSerialization(cache);
		}

		return appConfig;
	}

	public static void saveUser(Context context, User user) {
		String str = serialize(user);
		save(context, KEY_USER, str);
	}

	public static User getUser(Context context) {
		String cache = get(context, KEY_USER, "");
		User user = null;
		if (!TextUtils.isEmpty(cache)) {
			user = deSerialization(cache);
		}
		return user;
	}
	//保存充值实体
	public static void savePay(Context context, RechargeInfo info) {
		String str = serialize(info);
		save(context, KEY_RECHARGE, str);
	}
	
	public static RechargeInfo getInfo(Context context) {
		String cache = get(context, KEY_RECHARGE, "");
		RechargeInfo info = null;
		if (!TextUtils.isEmpty(cache)) {
			info = deSerialization(cache);
		}
		return info;
	}

	/**
	 * Leaves the amount and recharge entries untouched. The null objects are stored as serialized
	 * nulls, so getAppConfig and getUser then return null.
	 */
	public static void cleanAll(Context context) {
		saveCc(context, "");
		saveSessionId(context, "");
		saveAppConfig(context, null);
		saveUser(context, null);
	}

}
