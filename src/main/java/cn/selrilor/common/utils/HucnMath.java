package cn.selrilor.common.utils;

import java.util.Random;

/**
 * Random values.
 */
public class HucnMath {

	private static final Random RANDOM = new Random();

	/** length characters, each drawn at random from chars. */
	public static String getRandomString(String chars, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// chars must not be empty, since nextInt(0) throws. A length of 0 or less gives "".
			sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return sb.toString();
	}
}
