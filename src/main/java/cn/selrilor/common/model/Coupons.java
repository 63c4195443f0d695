/*
 * Holds one coupon or red packet read from a JSON response and turns its values into display
 * labels. parse fills the fields from a JSONObject through JsonUtil. The three label methods take
 * type, amounts, scope and validity times as arguments instead of reading the fields, so callers
 * pass in values they got from the getters. The public constants are the type codes
 * getDiscribeLabel matches and the scope code getUseScopeLable compares against.
 */
package cn.selrilor.common.model;

import cn.selrilor.common.utils.DateUtils;
import cn.selrilor.common.utils.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 我的优惠券实体类
 * 
 */
public class Coupons implements Serializable, JsonResponse {

	/**
	 * Kept fixed so that data serialized earlier still deserializes; changing it makes those
	 * earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = 6858735664567679168L;// 序列化id

	public long getUse_time() {
		return use_time;
	}

	public void setUse_time(long use_time) {
		this.use_time = use_time;
	}

	public String getCpDescire() {
		return cpDescire;
	}

	public void setCpDescire(String cpDescire) {
		this.cpDescire = cpDescire;
	}

	/**
	 * These static accessors only return the constants declared below, for callers that read them
	 * through methods.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public static int getNoCoupon() {
		return NO_COUPON;
	}

	public static int getRedEnvelopesTyle() {
		return RED_ENVELOPES_TYLE;
	}

	public static int getCouponTypeAdd() {
		return COUPON_TYPE_ADD;
	}

	public static int getCouponTypeSubtract() {
		return COUPON_TYPE_SUBTRACT;
	}

	public static int getUseScopeCommon() {
		return USE_SCOPE_COMMON;
	}

	/** 无红包 **/
	public static final int NO_COUPON = 0;

	/** 红包类型 **/
	public static final int RED_ENVELOPES_TYLE = 1;
	/** 取值为2 - 代金券满赠优惠券 **/
	public static final int COUPON_TYPE_ADD = 2;
	/** 取值为3 - 代金券满减类型优惠券 **/
	public static final int COUPON_TYPE_SUBTRACT = 3;
	/** 使用范围 为 全部游戏 **/
	public static final int USE_SCOPE_COMMON = 0;

	/** 红包系列名称 **/
	private String name;
	/**
	 * Description texts for the red-packet and coupon forms, filled by parse from the keys
	 * hbDescire and cpDescire; this class only stores them and prints them.
	 */
	private String hbDescire;
	private String cpDescire;

	public void setHbDescire(String hbDescire) {
		this.hbDescire = hbDescire;
	}

	public String getName() {
		return name;
	}

	public String getHbDescire() {
		return hbDescire;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 游戏名称 **/
	private String gamename;

	public String getGamename() {
		return gamename;
	}

	public void setGamename(String gamename) {
		this.gamename = gamename;
	}

	/** 优惠券所属平台id **/
	private long itemid;
	/** 玩家id **/
	private long aid;
	/** 优惠券总量 **/
	private int totalcount;
	/** 已领取的 礼券 数量 **/
	private int getcount;

	public final long getItemid() {
		return itemid;
	}

	public final long getAid() {
		return aid;
	}

	public final int getGetcount() {
		return getcount;
	}

	/**
	 * start_time and end_time are ints filled from the JSON keys startTime and endTime; they are
	 * the values to pass to getLimitTime.
	 */
	public final int getStart_time() {
		return start_time;
	}

	public final int getEnd_time() {
		return end_time;
	}

	public final double getUnit() {
		return unit;
	}

	public final double getDiscount() {
		return discount;
	}

	public final long getGid() {
		return gid;
	}

	/** 有效期：开始时间 **/
	private int start_time;
	/** 有效期：结束时间 **/
	private int end_time;
	/** 单位：使用值=面额，类型=满赠优惠券 **/
	private double unit;
	/** 满赠：赠送的点数，满减：优惠的点数 **/
	private double discount;
	/** 使用范围：全部游戏可用(使用范围：0不填) 或者 某款游戏可用(使用范围：游戏编号) **/
	private long gid;

	/** 设置-所属平台id **/
	public final void setItemid(long itemid) {
		this.itemid = itemid;
	}

	/** 设置-玩家id **/
	public final void setAid(long aid) {
		this.aid = aid;
	}

	public final int getTotalcount() {
		return totalcount;
	}

	/** 设置- 优惠券总量 **/
	public final void setTotalcount(int totalcount) {
		this.totalcount = totalcount;
	}

	/** 设置- 已领取的 礼券 数量 **/
	public final void setGetcount(int getcount) {
		this.getcount = getcount;
	}

	/** 设置- 有效期：开始时间 **/
	public final void setStart_time(int start_time) {
		this.start_time = start_time;
	}

	/** 设置- 有效期：结束时间 **/
	public final void setEnd_time(int end_time) {
		this.end_time = end_time;
	}

	/** 设置- 单位：使用值=面额，类型=满赠优惠券 **/
	public final void setUnit(double unit) {
		this.unit = unit;
	}

	/** 设置- 满赠：赠送的点数，满减：优惠的点数 **/
	public final void setDiscount(double discount) {
		this.discount = discount;
	}

	/** 设置-使用范围：全部游戏可用(使用范围：0不填) 或者 某款游戏可用(使用范围：游戏编号) **/
	public final void setGid(long gid) {
		this.gid = gid;
	}

	/** 优惠券形式 **/
	private int tid;

	public final int getTid() {
		return tid;
	}

	public final void setTid(int tid) {
		this.tid = tid;
	}

	/**
	 * Ignores the instance fields and formats the two given times with DateUtils.formDate in the
	 * pattern yyyy.MM.dd, joining them into one validity-range label.
	 */
	public String getLimitTime(int start_time, int end_time) {

		return "有效期：" + DateUtils.formDate(start_time, "yyyy.MM.dd") + " 至 "
				+ DateUtils.formDate(end_time, "yyyy.MM.dd");

	}

	public String getUseScopeLable(long gid, String gamename) {

		StringBuilder builder = new StringBuilder();
		// A gid equal to USE_SCOPE_COMMON (0) means every game; any other id produces a label
		// built from gamename, so the caller must pass the name that matches that gid.
		if (gid == USE_SCOPE_COMMON) {

			builder.append("所有游戏均可使用");
		} else {

			builder.append("仅限" + gamename + "使用");

		}

		return builder.toString();

	}

	public String getDiscribeLabel(int tid, double unit, double discount) {

		StringBuilder builder = new StringBuilder();

		// A tid outside the three cases appends nothing, so the result is an empty string, and
		// type 1 ignores discount. Example: type 1 with unit 10.0 builds 10.0元, which the trim
		// turns into 10元; type 2 with unit 100.0 and discount 20.0 gives 满100赠20.
		switch (tid) {

		case RED_ENVELOPES_TYLE:// 红包
			builder.append(unit);
			builder.append("元");
			break;

		case COUPON_TYPE_ADD:// 满赠
			builder.append("满");
			builder.append(unit);
			builder.append("赠");
			builder.append(discount);
			break;

		case COUPON_TYPE_SUBTRACT:// 满减
			builder.append("满");
			builder.append(unit);
			builder.append("减");
			builder.append(discount);
			break;

		}

		// Drops a ".0" that ends a number so whole numbers print without a decimal, e.g. type 3,
		// unit 50.0, discount 5.0 gives "满50减5"; 1.05 stays.
		return builder.toString().replaceAll("\\.0(?!\\d)", "");

	}

	/**
	 * Record id, filled by parse from the key id.
	 */
	private long id;
	/**
	 * A long end time kept apart from end_time; parse never sets it, so it holds only what
	 * setEndTime stored, and toString prints it.
	 */
	private long endTime;
	/**
	 * parse fills this through JsonUtil.getInt, widened to long; toString leaves it out.
	 */
	private long use_time;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	@Override
	public void parse(JSONObject object) {
		// Each key is read by its own JsonUtil call. getcount and endTime are not read here, and
		// the JSON key endTime goes into the int end_time.
		name = JsonUtil.getString(object, "name");
		gamename = JsonUtil.getString(object, "gameName");

		itemid = JsonUtil.getLong(object, "itemid");
		aid = JsonUtil.getLong(object, "aid");
		totalcount = JsonUtil.getInt(object, "totalcount");
		start_time = JsonUtil.getInt(object, "startTime");
		end_time = JsonUtil.getInt(object, "endTime");
		unit = JsonUtil.getDouble(object, "unit");
		discount = JsonUtil.getDouble(object, "discount");
		// gameId sets gid, which getUseScopeLable tests against USE_SCOPE_COMMON; type sets tid,
		// the code getDiscribeLabel switches on.
		gid = JsonUtil.getLong(object, "gameId");
		id = JsonUtil.getLong(object, "id");
		tid = JsonUtil.getInt(object, "type");
		hbDescire = JsonUtil.getString(object, "hbDescire");
		cpDescire = JsonUtil.getString(object, "cpDescire");
		use_time = JsonUtil.getInt(object, "use_time");
	}

	@Override
	public String toString() {
		// Builds a comma-joined dump in a fixed field order, with a comma after every value so the
		// string ends in one; null strings appear as the text null.
		StringBuffer buffer = new StringBuffer();
		buffer.append(name + ",");
		buffer.append(gamename + ",");
		buffer.append(itemid + ",");
		buffer.append(aid + ",");
		buffer.append(tid + ",");
		buffer.append(totalcount + ",");
		buffer.append(getcount + ",");
		buffer.append(start_time + ",");
		buffer.append(end_time + ",");
		buffer.append(unit + ",");
		buffer.append(discount + ",");
		buffer.append(gid + ",");
		buffer.append(id + ",");
		buffer.append(endTime + ",");
		buffer.append(hbDescire + ",");
		buffer.append(cpDescire + ",");
		return buffer.toString();
	}

}
