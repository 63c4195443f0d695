package cn.selrilor.common.utils;

/**
 * Message digests of texts.
 */
public class MessageDigestUtil {

	/** MD5 as 32 lowercase hex digits. */
	public static String getMD5(String text) {
		// Same digits as MD5.encode, so values from either can be compared.
		return MD5.encode(text);
	}
}
