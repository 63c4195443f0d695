package com.ch.chsdk.core;

import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;

public class CommonUntilImpl {

	/**
	 * A stable id of this device: the MD5 of its ANDROID_ID and serial, so it holds none of the
	 * separators (",", "|", "&") that the login string and the query use.
	 */
	public static String GetDeviceNo() {
		String androidId = Settings.Secure.getString(
				CHSDKInstace.Context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return GetMD5Code(androidId + Build.SERIAL);
	}

	/** Seconds since 1970. */
	public static String GetNowUnixTime() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** Lower-case hex MD5 of the UTF-8 text. */
	public static String GetMD5Code(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x pads each
				// byte, so 0x0a gives "0a" and the result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Java guarantees both MD5 and UTF-8, so this is not expected to happen.
			throw new RuntimeException(e);
		}
	}
}
