/*
 * Plain mutable holder for the inputs of one recharge request, with a getter and a setter for each
 * field and no checks or logic of its own.
 */
package cn.selrilor.common.model;

public class RechargeForm {
	private String account;
	private String cardNum;
	private String cardKey;
	/**
	 * amount, origAmount and redPacket are doubles with no rounding or range check here, so
	 * whatever the caller sets is passed on exactly.
	 */
	private double amount;
	private double origAmount;
	private double redPacket;
	/**
	 * couponId is a primitive long, so a form whose coupon was never set reads as 0 rather than
	 * null.
	 */
	private long couponId;
	/**
	 * gameId and payApiId are boxed Longs: they are null until set, and unboxing them into a long
	 * while null throws NullPointerException.
	 */
	private Long gameId;
	private Long payApiId;
	private int serverId;
	private String extraInfo;
	/**
	 * prepay starts false and currency and serverId start at 0 until their setters run; the String
	 * fields start null.
	 */
	private boolean prepay;
	private int currency;
	private String promoCode;
	private String notifyUrl;
	public String getPromoCode() {
		return promoCode;
	}
	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}
	public int getCurrency() {
		return currency;
	}
	public void setCurrency(int currency) {
		this.currency = currency;
	}
	public double getOrigAmount() {
		return origAmount;
	}
	public void setOrigAmount(double origAmount) {
		this.origAmount = origAmount;
	}
	public int getServerId() {
		return serverId;
	}
	public void setServerId(int serverId) {
		this.serverId = serverId;
	}
	public String getExtraInfo() {
		return extraInfo;
	}
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
	public String getNotifyUrl() {
		return notifyUrl;
	}
	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}
	public Long getPayApiId() {
		return payApiId;
	}
	public void setPayApiId(Long payApiId) {
		this.payApiId = payApiId;
	}
	public String getCardNum() {
		return cardNum;
	}
	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}
	public String getCardKey() {
		return cardKey;
	}
	public void setCardKey(String cardKey) {
		this.cardKey = cardKey;
	}
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public boolean isPrepay() {
		return prepay;
	}
	public void setPrepay(boolean prepay) {
		this.prepay = prepay;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public Long getGameId() {
		return gameId;
	}
	public void setGameId(Long gameId) {
		this.gameId = gameId;
	}
	public double getRedPacket() {
		return redPacket;
	}
	public void setRedPacket(double redPacket) {
		this.redPacket = redPacket;
	}
	public long getCouponId() {
		return couponId;
	}
	public void setCouponId(long couponId) {
		this.couponId = couponId;
	}
	
	
}
