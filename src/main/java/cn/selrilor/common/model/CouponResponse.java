/*
 * Parses a coupon listing response into a red-packet amount, counts and lists of available and
 * unavailable Coupons, a list of CouponCode promo entries, and two description strings. parse
 * reads each key once and hands list building to two helpers that follow the same rules. Field
 * names differ from the JSON keys, so the mapping in parse is the reference.
 */
package cn.selrilor.common.model;

import cn.selrilor.common.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponResponse implements JsonResponse {

	private double redPackets;
	private int availableCounts;// 可用
	private int unavailableCounts;// 不可用
	private List<Coupons> availableList;
	private List<Coupons> unavailableList;
	private List<CouponCode> couponCodeList;
	private String hbDescire;
	private String cpDescire;
	
	public List<CouponCode> getCouponCodeList() {
		return couponCodeList;
	}

	public void setCouponCodeList(List<CouponCode> couponCodeList) {
		this.couponCodeList = couponCodeList;
	}

	public String getHbDescire() {
		return hbDescire;
	}

	public void setHbDescire(String hbDescire) {
		this.hbDescire = hbDescire;
	}

	public String getCpDescire() {
		return cpDescire;
	}

	public void setCpDescire(String cpDescire) {
		this.cpDescire = cpDescire;
	}

	/**
	 * @return the availableCounts
	 */
	public int getAvailableCounts() {
		return availableCounts;
	}

	/**
	 * @param availableCounts
	 *            the availableCounts to set
	 */
	public void setAvailableCounts(int availableCounts) {
		this.availableCounts = availableCounts;
	}

	/**
	 * @return the unavailableCounts
	 */
	public int getUnavailableCounts() {
		return unavailableCounts;
	}

	/**
	 * @param unavailableCounts
	 *            the unavailableCounts to set
	 */
	public void setUnavailableCounts(int unavailableCounts) {
		this.unavailableCounts = unavailableCounts;
	}

	/**
	 * @return the availableList
	 */
	public List<Coupons> getAvailableList() {
		return availableList;
	}

	/**
	 * @param availableList
	 *            the availableList to set
	 */
	public void setAvailableList(List<Coupons> availableList) {
		this.availableList = availableList;
	}

	/**
	 * @return the unavailableList
	 */
	public List<Coupons> getUnavailableList() {
		return unavailableList;
	}

	/**
	 * @param unavailableList
	 *            the unavailableList to set
	 */
	public void setUnavailableList(List<Coupons> unavailableList) {
		this.unavailableList = unavailableList;
	}

	public double getRedPackets() {
		return redPackets;
	}

	public void setRedPackets(double redPackets) {
		this.redPackets = redPackets;
	}

	@Override
	public void parse(JSONObject object) {
		// The counts are taken from the response as given, not derived from the list sizes, so
		// they can differ. "useCouponCounts" fills availableCounts and "unuseCouponCounts" fills
		// unavailableCounts.
		redPackets = JsonUtil.getDouble(object, "redPackets");
		availableCounts = JsonUtil.getInt(object, "useCouponCounts");
		unavailableCounts = JsonUtil.getInt(object, "unuseCouponCounts");
		// A missing array key gives a null list, not an empty one, so callers must null-check each
		// list.
		JSONArray array = JsonUtil.getJSONArray(object, "useCouponList");
		availableList = parseCouponTicket(array);
		array = JsonUtil.getJSONArray(object, "unuseCouponList");
		unavailableList = parseCouponTicket(array);
		array = JsonUtil.getJSONArray(object, "promoList");
		couponCodeList = parseCouponCode(array);
		hbDescire = JsonUtil.getString(object, "hbDescire");
		cpDescire = JsonUtil.getString(object, "cpDescire");
	}

	/**
	 * Builds one CouponCode per JSON object entry. optJSONObject returns null for other entries,
	 * which are skipped, so [ {..}, "x" ] yields one item. An empty array gives an empty list.
	 */
	private List<CouponCode> parseCouponCode(JSONArray array) {
		List<CouponCode> couponCodeList = null;
		if (array != null) {
			couponCodeList = new ArrayList<CouponCode>();
			int size = array.length();
			for (int i = 0; i < size; i++) {
				JSONObject jo = array.optJSONObject(i);
				if (jo != null) {
					CouponCode couponCode = new CouponCode();
					couponCode.parse(jo);
					couponCodeList.add(couponCode);
				}
			}
		}
		return couponCodeList;
	}

	/**
	 * Follows the same rules as parseCouponCode, producing Coupons through their own parse.
	 */
	private List<Coupons> parseCouponTicket(JSONArray array) {
		List<Coupons> couponList = null;
		if (array != null) {
			couponList = new ArrayList<Coupons>();
			int size = array.length();
			for (int i = 0; i < size; i++) {
				JSONObject jo = array.optJSONObject(i);
				if (jo != null) {
					Coupons coupon = new Coupons();
					coupon.parse(jo);
					couponList.add(coupon);
				}
			}
		}
		return couponList;
	}
}
