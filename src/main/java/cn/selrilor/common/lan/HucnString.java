package cn.selrilor.common.lan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text templates and the fixed lists shown by the SDK's screens.
 */
public class HucnString {

	/** Preset amounts of a prepaid phone card, in yuan. */
	public static final String[] MoneyArrays = { "10元", "20元", "30元", "50元", "100元", "200元", "300元", "500元" };

	/** Preset point values of a MyCard card. */
	public static final String[] DotArrays = { "50点", "150点", "300点", "350点", "500点", "1000点", "2000点", "3000点" };

	/** Preset security questions. */
	public static final String[] Questions = { "您母亲的姓名是？", "您父亲的姓名是？", "您配偶的姓名是？", "您的出生地是？",
			"您小学班主任的名字是？", "您最好的朋友的名字是？", "您最喜欢的电影是？", "您的宠物的名字是？" };

	/**
	 * Matches only decimal digits in braces; "{}" and "{a}" are left as text.
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\d+)\\}");

	/**
	 * The template with {0}, {1}… replaced by the args in order, in one pass; other text, and a
	 * placeholder with no arg, are left as they are.
	 */
	public static String Lang(String template, String... args) {
		Matcher m = PLACEHOLDER.matcher(template);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// A digit run too large for int throws NumberFormatException.
			int i = Integer.parseInt(m.group(1));
			// A null arg becomes "null". For example, Lang("{0} of {2}", "3") gives "3 of {2}".
			String value = i < args.length ? String.valueOf(args[i]) : m.group();
			// quoteReplacement keeps $ and \ in an arg literal.
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
