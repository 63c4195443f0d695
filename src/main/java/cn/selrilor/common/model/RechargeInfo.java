/*
 * Holds the recharge options for one game server read from a JSON response: names, amount limits
 * in three currencies, exchange rates, a fee, two allow flags, a PaySetting and a list of
 * SDK_PayApi entries. The field initializers give default limits, but parse assigns every limit,
 * rate and the fee from JsonUtil, so the defaults last only on instances never parsed. setting and
 * payApiList are rebuilt only when their keys yield an object or array; otherwise they keep their
 * earlier values.
 */
package cn.selrilor.common.model;

import cn.selrilor.common.model.domain.SDK_PayApi;
import cn.selrilor.common.utils.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeInfo  implements JsonResponse,Serializable{
	/**
	 * Fixed serial version for Serializable; the nested PaySetting and SDK_PayApi objects
	 * serialize with it only if their own types implement Serializable.
	 */
	private static final long serialVersionUID = 1L;
	private String gameName;
	private String serverName;
	private int allowRedPacket;
	private int allowPromo;
	/**
	 * Defaults are 0.01 to 99999 for dollars and 1 to 99999 for RMB; the TWD limits, both rates
	 * and the fee start at 0.
	 */
	private double maxDollor = 99999;
	private double minDollor= 0.01;
	private double maxRmb = 99999;
	private double minRmb =1;
	private double minTwd ;
	private double maxTwd;
	//台币人民币汇率
	private double rateTwd;
	//台币美元汇率
	private double rateDollor;
	//每笔点卡订单收取手续费 TWD
	private double feeTwd;
	private int serverId;
	private List<SDK_PayApi> payApiList;
	private PaySetting setting;
	
	public double getMinTwd() {
		return minTwd;
	}
	public void setMinTwd(double minTwd) {
		this.minTwd = minTwd;
	}
	
	public PaySetting getSetting() {
		return setting;
	}
	public void setSetting(PaySetting setting) {
		this.setting = setting;
	}
	public String getGameName() {
		return gameName;
	}
	public void setGameName(String gameName) {
		this.gameName = gameName;
	}
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public double getMaxDollor() {
		return maxDollor;
	}
	public void setMaxDollor(double maxDollor) {
		this.maxDollor = maxDollor;
	}
	public double getMinDollor() {
		return minDollor;
	}
	public void setMinDollor(double minDollor) {
		this.minDollor = minDollor;
	}
	public double getMaxRmb() {
		return maxRmb;
	}
	public void setMaxRmb(double maxRmb) {
		this.maxRmb = maxRmb;
	}
	public double getMinRmb() {
		return minRmb;
	}
	public void setMinRmb(double minRmb) {
		this.minRmb = minRmb;
	}
	public double getMaxTwd() {
		return maxTwd;
	}
	public void setMaxTwd(double maxTwd) {
		this.maxTwd = maxTwd;
	}
	public double getRateTwd() {
		return rateTwd;
	}
	public void setRateTwd(double rateTwd) {
		this.rateTwd = rateTwd;
	}
	public double getRateDollor() {
		return rateDollor;
	}
	public void setRateDollor(double rateDollor) {
		this.rateDollor = rateDollor;
	}
	public double getFeeTwd() {
		return feeTwd;
	}
	public void setFeeTwd(double feeTwd) {
		this.feeTwd = feeTwd;
	}
	public int getServerId() {
		return serverId;
	}
	public void setServerId(int serverId) {
		this.serverId = serverId;
	}
	public List<SDK_PayApi> getPayApiList() {
		return payApiList;
	}
	public void setPayApiList(List<SDK_PayApi> payApiList) {
		this.payApiList = payApiList;
	}
	/**
	 * allowRedPacket and allowPromo have getters but no setters, so only parse can set them.
	 */
	public int getAllowRedPacket() {
		return allowRedPacket;
	}
	public int getAllowPromo() {
		return allowPromo;
	}
	@Override
	public void parse(JSONObject object) {
		gameName = JsonUtil.getString(object, "gameName");
		serverName = JsonUtil.getString(object, "serverName");
		serverId = JsonUtil.getInt(object,"serverId");
		// These assignments run unconditionally, so they replace the initializer defaults with
		// whatever JsonUtil.getDouble returns, even when a key is absent.
		maxDollor = JsonUtil.getDouble(object,"maxDollor");
		minDollor = JsonUtil.getDouble(object,"minDollor");
		maxRmb = JsonUtil.getDouble(object,"maxRmb");
		minRmb = JsonUtil.getDouble(object,"minRmb");
		minTwd = JsonUtil.getDouble(object,"minTwd");
		maxTwd = JsonUtil.getDouble(object,"maxTwd");
		rateTwd = JsonUtil.getDouble(object,"rateTwd");
		rateDollor = JsonUtil.getDouble(object,"rateDollor");
		feeTwd = JsonUtil.getDouble(object,"feeTwd");
		allowRedPacket = JsonUtil.getInt(object, "allowRedPacket");
		allowPromo = JsonUtil.getInt(object, "allowPromo");
		JSONObject settingObj = JsonUtil.getJSONObject(object, "setting");
		if(settingObj != null){
			setting = new PaySetting();
			setting.parse(settingObj);
		}
		JSONArray array = JsonUtil.getJSONArray(object, "payApiList");
			if(array != null){
			// A new list replaces any earlier one each time payApiList is present, and the entries
			// keep the array's order.
			payApiList = new ArrayList<SDK_PayApi>();
			for (int i = 0; i < array.length(); i++) {
				// Every entry must be a JSON object, because the cast throws ClassCastException
				// for anything else.
				JSONObject itemObj = (JSONObject) array.opt(i);
				SDK_PayApi item = new SDK_PayApi();
				item.parse(itemObj);
				payApiList.add(item);
			}
		}
	}
	
}
