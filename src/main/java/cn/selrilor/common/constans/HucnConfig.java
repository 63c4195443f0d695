/*
 * Configuration constants: a preference file name, server base addresses, a version number,
 * intervals in milliseconds and a debug switch. The SDK server address and the heartbeat interval
 * are not final, so other code may change them at runtime.
 */
package cn.selrilor.common.constans;

public class HucnConfig {

	/**
	 * 首选项文件名
	 */
	public static final String PREFERENCE_FILE_NAME = "HUCNCONFIG";
	/**
	 * 论坛服务器地址
	 */
	public static final String BBS_SERVER = "http://bbs.sdk.example";
	/**
	 * SDK服务器地址
	 */
	public static String SDK_SERVER = "http://e1.sdk.example";
	/** SDK服务器地址*/
	public static final String SDK_SERVER1 = "http://e2.sdk.example";
	/**
	 * 心跳数据上报间隔(单位毫秒)
	 */
	public static int HEARTBEAT_RATE=60000;
	/**
	 * SDK版本号
	 */
	public static final int SDK_VERSIOND = 423;
	
	/**
	 * These delays are 10 and 30 seconds.
	 */
	public static final int MESSAGE_FAST_DELAYMILLIS =10000;
	public static final int MESSAGE_SLOOW_DELAYMILLIS =30000;
	
	/**
	 * 是否进行调试
	 */
	public static final boolean isDeBug = false;
	
	/** 推送时间间隔*/
	public static final int PUSH_TIME= 2 * 60 * 60 * 1000;

}
