/*
 * Compile-time constants shared through an interface: string values that mostly repeat their names
 * in camel case, paired request and result codes, and default amount limits for three currencies.
 * None of the members has behaviour. Code that uses them must match these exact string values,
 * including their case.
 */
package cn.selrilor.common.constans;

public interface HUCNExtra {
	
	/**
	 * Holds 62 characters in this order: the lowercase letters, then the uppercase letters, then
	 * the ten digits.
	 */
	public static final char[] NUM_ZIMU_ARRAY={'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q',
		'r','s','t','u','v','w','x','y','z','A','B','C','D','E','F','G','H','I','J','K','L','M','N','O',
		'P','Q','R','S','T','U','V','W','X','Y','Z','0','1','2','3','4','5','6','7','8','9'};
	/**
	 * No two of the string constants below have the same value.
	 */
	public static final String CALLBACK = "callback";
	public static final String DATA = "data";
	public static final String SIGN = "sign";
	public static final String RATE = "rate";
	/** 时间戳*/
	public static final String TIMESTAMP = "timestamp";
	public static final String URL = "url";
	public static final String FRAGMENT = "fragment";
	public static final String MESSAGE = "message";
	public static final String VIRTUAL_CURRENCY_RATE = "virtualCurrencyRate";
	public static final String VIRTUAL_CURRENCY_UNIT = "virtualCurrencyUnit";
	/**额度范围*/
	public static final String RECHARGE_MIN = "rechargeMin";
	public static final String RECHARGE_MAX = "rechargeMax";
	/*默认额度*/
	public static final String AMOUNT = "amount";
	public static final String PORTRAIT = "portrait";
	/**
	 * Unlike most values here, this one starts with a capital letter, as do the next two. Any
	 * lookup must match that case exactly.
	 */
	public static final String LANDSCAPE = "Landscape";
	public static final String ISCUSTOMTITLE = "IsCustomTitle";
	public static final String FULLSCREEN = "Fullscreen";
	/**计费页面数据*/
	public static final String CHARGEVIEW_DATA = "chargeviewData";
	/**计价点*/
	public static final String CHARGEVIEW_SELECTID = "chargeviewSelectId";
	public static final String EXTRAINFO = "extraInfo";
	public static final String PAYTYPE = "payType";
	public static final String SESSIONID = "sessionId";
	public static final String  UID ="uid";
	public static final String USERNAME = "username";
	public static final String MODULE = "module";
	public static final String PREPAY = "prepay";
	/**游戏ID*/
	public static final String GAMEID = "gameId";
	/**服务器ID*/
	public static final String SERVERID = "serverId";
	/**主标题*/
	public static final String TITLE = "title";
	/**
	 * Request and result codes come in pairs: 987 with 989, and 1024 with 1025. All four values
	 * are distinct.
	 */
	public static final int REQUESTCODE = 987;
	public static final int RESULTCODE = 989;
	public static final int CHARGEVIEW_REQUESTCODE = 1024;
	public static final int CHARGEVIEW_RESULTCODE = 1025;
	/** 监听手机的心跳信息*/
	public static final String HEARTBEAT = "heartbeat";
	/**停止持续*/
	public static final String STOP_HEARTBEAT = "stopHeartbeat";
	public static final String MOBILE = "mobile";
	public static final String CC = "cc";
	public static final String EXIT = "exit";
	public static final String ONCE = "once";
	public static final String DOWNLOAD = "download";
	public static final String INSTALL = "install";
	public static final String HIDEPROMO = "hidepromo";
	public static final String NOTIFYURL="notifyUrl";
	public static final String UNIT="unit";
	/**推送模块*/
	public static final String PUSH = "push";
	/** 透传信息*/
	public static final String PUSHDATA="PUSHDATA";
	/** 推送时间*/
	public static final String PUSHTIMESTAMP = "PUSHTIMESTAMP";
	public static final String DEBUG = "debug";
	/**游戏名*/
	public static final String GAMENAME = "gameName";
	/**渠道名*/
	public static final String PAYNAME = "payname";
	/**保护期模块*/
	public static final String PROTECTION = "protection";
	/**
	 * These two values are lowercase throughout, unlike camel-case values such as payType above.
	 */
	public static final String HIDEUNIT = "hideunit";
	public static final String PAYUNIT = "payunit";
	/** 默认虚拟货币兑换比率*/
	public static final int DEFAULT_RATE = 1;
	/** 默认虚拟货币单位*/
	public static final String DEFAULT_VIRTUAL_CURRENCY_UNIT="金币";
	/** 人民币的最小值*/
	public static final double MIN_DEFAULT_RMB = 10;
	/** 人民币的最大值*/
	public static final double MAX_DEFAULT_RMB = 99999;
	/** 美元的最小值*/
	public static final double MIN_DEFAULT_DOLLAR = 1;
	/** 美元的最大值*/
	public static final double MAX_DEFAULT_DOLLAR = 99999;
	/** 新台币最小值*/
	public static final double MIN_DEFAULT_TAIBI = 70;
	/** 新台币最大值*/ 
	public static final double MAX_DEFAULT_TAIBI = 999999;
	/** 默认充值面额*/ 
	public static final double DEFAULT_AMOUNT = 1;
	/** 图片宽度*/
	public static final int IMAGE_WIDTH = 3;
	/** 图片高度*/
	public static final int IMAGE_HEIGHT = 1;
}
