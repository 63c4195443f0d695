/*
 * Collects device, app and channel details, each field tagged by @Property with a two-letter key.
 * The constructor sets the defaults: SDKVersion from HucnConfig.SDK_VERSIOND, appId null, channel
 * name sun, channel id 0, screen type 0, version code 1 and version name 2.0. The device fields
 * stay null or 0 until their setters run. SDKVersion is final and has no setter, so the value the
 * constructor gives is the only one an instance ever carries.
 */
package cn.selrilor.common.model;

import cn.selrilor.annotate.Property;
import cn.selrilor.common.constans.HucnConfig;

public class MobileInfo {

	/**
	 * imei, imsi, mac, installMd5, the screen sizes, dpi and the Android and maker fields are not
	 * touched here, so they read as null or 0 until set.
	 */
	public MobileInfo(){
		this.SDKVersion = HucnConfig.SDK_VERSIOND;
		this.appId = null;
		this.channelName = "sun";
		this.channelId = 0;
		this.screenType = 0;
		this.apkVersionCode = 1;
		this.apkVersionName = "2.0";
	}
	
	public String getApkVersionName() {
		return apkVersionName;
	}

	public void setApkVersionName(String apkVersionName) {
		this.apkVersionName = apkVersionName;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	/**
	 * The byte setter takes any value from -128 to 127, and nothing in this class checks it.
	 */
	public byte getScreenType() {
		return screenType;
	}

	public void setScreenType(byte screenType) {
		this.screenType = screenType;
	}

	public int getApkVersionCode() {
		return apkVersionCode;
	}

	public void setApkVersionCode(int apkVersionCode) {
		this.apkVersionCode = apkVersionCode;
	}

	// 设备 IMEI 信息
	@Property("me")
	private String imei;

	// 国际移动用户识别码
	@Property("ms")
	private String imsi;

	// MAC 地址
	@Property("ma")
	private String mac;

	// 游戏盒子安装包 MD5 值
	@Property("im")
	private String installMd5;

	// 屏幕宽度
	@Property("sw")
	private int width;

	// 屏幕高度
	@Property("sh")
	private int height;

	// 屏幕 dpi
	@Property("dp")
	private int dpi;

	// Android 版本号
	@Property("yc")
	private int androidVersionCode;

	// 手机厂家
	@Property("mf")
	private String mobileFacturer;

	// 手机型号
	@Property("mm")
	private String mobileModel;

	// Android 系统版本号 YN 如：2.3.3；4.0.3;4.1.1
	@Property("yn")
	private String androidRelease;

	// api 多态接口版本号
	@Property("sv")
	private final int SDKVersion;

	// app程序编号
	@Property("ai")
	private String appId;

	/**
	 * These five fields, with appId and SDKVersion, are the ones the constructor assigns; they
	 * keep those defaults unless their setters run.
	 */
	@Property("cn")
	private String channelName;

	@Property("ci")
	private int channelId;

	@Property("st")
	private byte screenType;
	
	@Property("ac")
	private int apkVersionCode;
	
	@Property("an")
	private String apkVersionName;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getInstallMd5() {
		return installMd5;
	}

	public void setInstallMd5(String installMd5) {
		this.installMd5 = installMd5;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getDpi() {
		return dpi;
	}

	public void setDpi(int dpi) {
		this.dpi = dpi;
	}

	public int getAndroidVersionCode() {
		return androidVersionCode;
	}

	public void setAndroidVersionCode(int androidVersionCode) {
		this.androidVersionCode = androidVersionCode;
	}

	public String getMobileFacturer() {
		return mobileFacturer;
	}

	public void setMobileFacturer(String mobileFacturer) {
		this.mobileFacturer = mobileFacturer;
	}

	public String getMobileModel() {
		return mobileModel;
	}

	public void setMobileModel(String mobileModel) {
		this.mobileModel = mobileModel;
	}

	public String getAndroidRelease() {
		return androidRelease;
	}

	public void setAndroidRelease(String androidRelease) {
		this.androidRelease = androidRelease;
	}

	/**
	 * Returns the HucnConfig.SDK_VERSIOND value fixed by the constructor; there is no setter
	 * because the field is final.
	 */
	public int getSDKVersion() {
		return this.SDKVersion;
	}

}
