/*
 * Calls only add text lines to TalkingDataGA.calls; doubles print in Java's form, for example 6.0.
 */
package com.tendcloud.tenddata;

/**
 * Stand-in for TalkingData's currency events (not the service): calls go to TalkingDataGA.calls.
 */
public class TDGAVirtualCurrency {
	public static void onReward(double amount, String reason) {
		TalkingDataGA.record("onReward(" + amount + "," + reason + ")");
	}

	public static void onChargeRequest(String orderId, String iapId, double currencyAmount,
			String currencyType, double virtualCurrencyAmount, String paymentType) {
		TalkingDataGA.record("onChargeRequest(" + orderId + "," + iapId + "," + currencyAmount + ","
				+ currencyType + "," + virtualCurrencyAmount + "," + paymentType + ")");
	}

	public static void onChargeSuccess(String orderId) {
		TalkingDataGA.record("onChargeSuccess(" + orderId + ")");
	}
}
