package com.tendcloud.tenddata;

/**
 * Stand-in for TalkingData's item events (not the service): calls go to TalkingDataGA.calls.
 */
public class TDGAItem {
	public static void onPurchase(String item, int number, double price) {
		TalkingDataGA.record("onPurchase(" + item + "," + number + "," + price + ")");
	}

	public static void onUse(String item, int number) {
		TalkingDataGA.record("onUse(" + item + "," + number + ")");
	}
}
