/*
 * Holds the app configuration parsed from a JSON object and, being Serializable, is cached by
 * DataCacheSharepreference. parse copies the scalar fields, then builds SDK_LoginAdv,
 * SDK_StartLogo and a list of SDK_PopAdv only when those keys exist, and leaves those fields
 * untouched otherwise. A few getters derive their value rather than return the field: isDebug is
 * true for any admin, getBbsHost adds a scheme, and the id getters unbox Long fields.
 */
package cn.selrilor.common.model;

import cn.selrilor.common.model.domain.SDK_LoginAdv;
import cn.selrilor.common.model.domain.SDK_PopAdv;
import cn.selrilor.common.model.domain.SDK_StartLogo;
import cn.selrilor.common.utils.JsonUtil;
import cn.selrilor.common.utils.L;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfig implements JsonResponse, Serializable{
	/**
	 * Cached copies read back only while this value matches. A mismatch makes getAppConfig return
	 * null.
	 */
	private static final long serialVersionUID = -1906029936707263639L;
	private int orentation;// 横竖
	private int payType;// 支付类型
	private boolean openPrePay;// 预下单
	private String qqGroup;// 论坛
	private String appName;
	private String appCode;
	private String serviceQQ;// 客服
	private boolean hideIcon;// 隐藏sdk logo
	private int pushFrequency;// 推送频率
	private boolean debug;// 显示debug
	/**
	 * Filled from the JSON key "admin", not "isAdmin".
	 */
	private boolean isAdmin;//游戏管理者
	private String bbsHost;
	private Long gameId;
	private Long forumId;
	/**
	 * Filled from the JSON key "fuliURL".
	 */
	private String lotteryUrl;//福利地址
	private SDK_LoginAdv loginAdv;
	private SDK_StartLogo startLogo;
	private List<SDK_PopAdv> popAdvList;
	
	/**
	 * @return the lotteryUrl
	 */
	public String getLotteryUrl() {
		return lotteryUrl;
	}

	/**
	 * @param lotteryUrl the lotteryUrl to set
	 */
	public void setLotteryUrl(String lotteryUrl) {
		this.lotteryUrl = lotteryUrl;
	}

	/**
	 * @return the hideIcon
	 */
	public boolean isHideIcon() {
		return hideIcon;
	}

	/**
	 * @param hideIcon the hideIcon to set
	 */
	public void setHideIcon(boolean hideIcon) {
		this.hideIcon = hideIcon;
	}

	/**
	 * @return the isAdmin
	 */
	public boolean isAdmin() {
		return isAdmin;
	}

	/**
	 * @param isAdmin the isAdmin to set
	 */
	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public String getQqGroup() {
		return qqGroup;
	}

	public void setQqGroup(String qqGroup) {
		this.qqGroup = qqGroup;
	}

	public String getServiceQQ() {
		return serviceQQ;
	}

	public void setServiceQQ(String serviceQQ) {
		this.serviceQQ = serviceQQ;
	}

	/**
	 * @return the debug
	 */
	public boolean isDebug() {
		// Admin overrides the flag: with isAdmin true, this returns true even when debug is false.
		if(isAdmin)
			return true;
		return debug;
	}

	/**
	 * @return the orentation
	 */
	public int getOrentation() {
		return orentation;
	}

	/**
	 * @return the payType
	 */
	public int getPayType() {
		return payType;
	}

	/**
	 * @return the openPrePay
	 */
	public boolean isOpenPrePay() {
		return openPrePay;
	}

	/**
	 * @param debug the debug to set
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * @param orentation
	 *            the orentation to set
	 */
	public void setOrentation(int orentation) {
		this.orentation = orentation;
	}

	/**
	 * @param payType
	 *            the payType to set
	 */
	public void setPayType(int payType) {
		this.payType = payType;
	}

	/**
	 * @param openPrePay
	 *            the openPrePay to set
	 */
	public void setOpenPrePay(boolean openPrePay) {
		this.openPrePay = openPrePay;
	}

	public int getPushFrequency() {
		return pushFrequency;
	}

	public SDK_LoginAdv getLoginAdv() {
		return loginAdv;
	}

	public void setLoginAdv(SDK_LoginAdv loginAdv) {
		this.loginAdv = loginAdv;
	}

	public SDK_StartLogo getStartLogo() {
		return startLogo;
	}

	public void setStartLogo(SDK_StartLogo startLogo) {
		this.startLogo = startLogo;
	}

	public List<SDK_PopAdv> getPopAdvList() {
		return popAdvList;
	}

	public void setPopAdvList(List<SDK_PopAdv> popAdvList) {
		this.popAdvList = popAdvList;
	}

	/**
	 * gameId is a boxed Long unboxed here, so it must be set by parse or setGameId first, or this
	 * throws NullPointerException.
	 */
	public long getGameId() {
		return gameId;
	}

	public void setGameId(long gameId) {
		this.gameId = gameId;
	}

	/**
	 * Unboxes forumId the same way getGameId unboxes gameId.
	 */
	public long getForumId() {
		return forumId;
	}

	public void setForumId(long forumId) {
		this.forumId = forumId;
	}

	public void setPushFrequency(int pushFrequency) {
		this.pushFrequency = pushFrequency;
	}

	public String getBbsHost() {
		return "http://" + bbsHost;
	}

	public void setBbsHost(String bbsHost) {
		this.bbsHost = bbsHost;
	}

	@Override
	public void parse(JSONObject object) {
		orentation = JsonUtil.getInt(object, "orentation");
		payType = JsonUtil.getInt(object, "payType");
		openPrePay = JsonUtil.getBoolean(object, "openPrePay");
		qqGroup = JsonUtil.getString(object, "qqGroup");
		appName = JsonUtil.getString(object, "appName");
		appCode = JsonUtil.getString(object, "appCode");
		serviceQQ = JsonUtil.getString(object, "serviceQQ");
		hideIcon = JsonUtil.getBoolean(object, "hideIcon");
		pushFrequency = JsonUtil.getInt(object, "pushFrequency");
		debug = JsonUtil.getBoolean(object, "debug");
		isAdmin = JsonUtil.getBoolean(object, "admin");
		bbsHost = JsonUtil.getString(object, "bbsHost");
		gameId = JsonUtil.getLong(object, "gameId");
		forumId = JsonUtil.getLong(object, "forumId");
		lotteryUrl = JsonUtil.getString(object, "fuliURL");
		
		// 登录
		JSONObject loginAdvObj = JsonUtil.getJSONObject(object, "loginAdv");
		// Nested objects are created only when present. Otherwise loginAdv keeps its previous
		// value, which is null on a fresh instance.
		if (loginAdvObj != null) {
			loginAdv = new SDK_LoginAdv();
			loginAdv.parse(loginAdvObj);
		}

		// 启动
		JSONObject startLogoObj = JsonUtil.getJSONObject(object, "startLogo");
		if (startLogoObj != null) {
			startLogo = new SDK_StartLogo();
			startLogo.parse(startLogoObj);
		}

		// 弹窗
		JSONArray popAdvArray = JsonUtil.getJSONArray(object, "popAdvList");
		// Entries that are not JSON objects are skipped, so [ {..}, 5, {..} ] gives a list of two.
		// An empty array gives an empty list, and a missing key leaves popAdvList as it was.
		if (popAdvArray != null) {
			popAdvList = new ArrayList<SDK_PopAdv>();
			int size = popAdvArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject popAdvItemObj = popAdvArray.optJSONObject(i);
				if (popAdvItemObj != null) {
					SDK_PopAdv adv = new SDK_PopAdv();
					adv.parse(popAdvItemObj);
					popAdvList.add(adv);
				}
			}

		} else {
			L.i("===popAdvList is null===");
		}

	}

	@Override
	public String toString() {
		// Passes a null-guarded summary to L.i: a missing loginAdv, or a null or empty popAdvList,
		// shows as "null". The return value is still Object's default string, not this summary.
		L.i(appName + "-" + appCode + "-" + forumId + "-" + (loginAdv == null ? null : loginAdv.getImage()) + "-"
				+ (popAdvList == null || popAdvList.isEmpty() ? null : popAdvList.get(0).getImageUrl()));
		return super.toString();
	}

}
