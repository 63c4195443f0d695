package cn.selrilor.common.utils;

/**
 * Whole HTML pages for WebViews.
 */
public class HtmlUtils {

	/** A UTF-8 page, scaled to the screen, whose body is the given HTML. */
	public static String getHtml(String body) {
		// body is inserted as is, without escaping.
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" /></head><body>"
				+ body + "</body></html>";
	}
}
