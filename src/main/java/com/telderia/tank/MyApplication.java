/*
 * Keeps the one Application object in a static field set in onCreate, plus the activities passed
 * to addActivity. AppExit finishes each of them in order and then empties the list.
 */
package com.telderia.tank;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the game's activities so that AppExit can close them all.
 */
public class MyApplication extends Application {
	/**
	 * Null until this Application's onCreate has run.
	 */
	private static MyApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void AppExit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
