/*
 * Classifies a card by the lengths of its number and password, measured after trimming spaces at
 * both ends, and returns one of the card-type constants declared here or an empty string.
 */
package cn.selrilor.common.utils;

/**
 * 卡种类的判断
 *
 */
public class Fpr {

	public static final String UNICOM = "UNICOM";
	public static final String TELECOM = "TELECOM";
	public static final String SZX = "SZX";
	public static final String JUNNET = "JUNNET";
	public static final String ZHENGTU = "ZHENGTU";
	public static final String SNDACARD = "SNDACARD";
	public static final String JIUYOU = "JIUYOU";
	public static final String NETEASE = "NETEASE";
	public static final String TIANXIA = "TIANXIA";
	public static final String SOHU = "SOHU";
	public static final String QQCARD = "QQCARD";
	public static final String ZONGYOU = "ZONGYOU";
	public static final String WANMEI = "WANMEI";
	public static final String TIANHONG = "TIANHONG";
	public static final String YPCARD = "YPCARD";

	/**
	 * 通过卡密长度判断卡种类
	 * 
	 * @param CardNo 卡号
	 * @param CardPws 卡密
	 * @return String 卡种类
	 */
	public static String getFpr(String CardNo, String CardPws) {
		// Stays empty unless one of the three length pairs below matches; for example, a
		// 16-character number with an 18-character password returns "".
		String fpr = "";

		// Neither argument may be null, since trim is called on both.
		CardNo = CardNo.trim();
		CardPws = CardPws.trim();
		int cardNolength = CardNo.length();
		int cardPwslength = CardPws.length();

		if (cardNolength == 17 && cardPwslength == 18) {
			fpr = SZX;
		} else if (cardNolength == 19 && cardPwslength == 18) {// 19,18
			fpr = TELECOM;
		} else if (cardNolength == 15 && cardPwslength == 19) {// 15,19
			fpr = UNICOM;
		}

		return fpr;

	}
}
