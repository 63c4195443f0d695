package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the TalkingData analytics SDK (not the service): each call, from this class and
 * the other TDGA classes, is printed and kept in calls, with its arguments.
 */
public class TalkingDataGA {
	public static final List<String> calls = new ArrayList<String>();

	static synchronized void record(String call) {
		System.out.println("[talkingdata] " + call);
		calls.add(call);
	}

	public static void init(Context context, String appId, String channelId) {
		record("init(" + appId + "," + channelId + ")");
	}

	public static void onResume(Activity activity) {
		record("onResume(" + activity.getClass().getSimpleName() + ")");
	}

	public static void onPause(Activity activity) {
		record("onPause(" + activity.getClass().getSimpleName() + ")");
	}

	public static void onEvent(String eventId, Map<String, ?> map) {
		record("onEvent(" + eventId + "," + map + ")");
	}
}
