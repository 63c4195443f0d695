package cn.selrilor.common.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of texts by a key (AES with the key's MD5), written as hex digits.
 */
public class HucnEncrypt {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private SecretKeySpec key;

	public HucnEncrypt(String key) {
		try {
			// MD5 always gives 16 bytes, so any key text yields an AES-128 key. The same key text
			// always gives the same key.
			this.key = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The encrypted text, or "" if it cannot be encrypted. */
	public String getEncodeString(String text) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] data = cipher.doFinal(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : data) {
				// Two uppercase hex digits per byte. A 5-byte text pads to one 16-byte block,
				// which is 32 digits.
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			L.e(HucnEncrypt.class, "encode: " + e);
			return "";
		}
	}

	/** The original text, or "" if text was not made by this key. */
	public String getDecodeString(String text) {
		try {
			// Two digits make one byte, and an odd last digit is ignored. Non-hex digits or a
			// different key fail into the catch and give "".
			byte[] data = new byte[text.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(data), "UTF-8");
		} catch (Exception e) {
			L.e(HucnEncrypt.class, "decode: " + e);
			return "";
		}
	}
}
