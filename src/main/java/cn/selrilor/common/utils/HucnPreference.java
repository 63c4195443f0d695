/*
 * Reads and writes long, string and boolean settings in one SharedPreferences file private to the
 * app. Each getter returns its default when the key is absent, and each setter writes through
 * commit, which saves to disk before returning.
 */
package cn.selrilor.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.selrilor.common.constans.HucnConfig;

/**
 * The SDK's settings, kept in the preference file HucnConfig.PREFERENCE_FILE_NAME.
 */
public class HucnPreference {

	/**
	 * Opened once in the constructor and shared by every getter and setter.
	 */
	private SharedPreferences sp;

	public HucnPreference(Context context) {
		sp = context.getSharedPreferences(HucnConfig.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
	}

	public long getLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public void setLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void setSBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
