package cn.selrilor.common.utils;

import java.security.MessageDigest;

/**
 * MD5 of a text, as 32 lowercase hex digits.
 */
public class MD5 {

	public static String encode(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02x keeps the leading zero, so every byte gives two digits: 0x0a gives "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always there
			throw new RuntimeException(e);
		}
	}
}
