package cn.selrilor.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pulling parts out of HTML text with regular expressions.
 */
public class HtmlRegexpUtil {

	/**
	 * Group 1 ends at a quote, whitespace or '>', so a src containing spaces is cut at the first
	 * space.
	 */
	private static final Pattern IMG_SRC = Pattern.compile("<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']?([^\"'\\s>]*)", Pattern.CASE_INSENSITIVE);

	/** The src of the first max &lt;img&gt; tags in html ("" for an empty src, as a picture still uploading has). */
	public static List<String> getImages(String html, int max) {
		List<String> images = new ArrayList<String>();
		Matcher m = IMG_SRC.matcher(html);
		// A max of 0 or less gives an empty list. The size check comes first, so no extra match is
		// searched for.
		while (images.size() < max && m.find()) {
			images.add(m.group(1));
		}
		return images;
	}
}
