/*
 * Registers a broadcast receiver for screen-on, screen-off and user-present broadcasts and
 * forwards each one to the matching method of one listener. requestScreenStateUpdate must come
 * before stopScreenStateUpdate, which unregisters the receiver and clears it, so a second stop
 * does nothing.
 */
package cn.selrilor.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a listener when the screen turns on or off and when the user unlocks the device.
 */
public class ScreenObserver {

	private Context mContext;
	private ScreenStateListener mListener;
	/**
	 * Non-null only between a request and the following stop.
	 */
	private BroadcastReceiver mReceiver;

	public ScreenObserver(Context context) {
		mContext = context;
	}

	public void requestScreenStateUpdate(ScreenStateListener listener) {
		mListener = listener;
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The listener field is read when each broadcast arrives, not when the receiver is
				// built.
				String action = intent.getAction();
				if (Intent.ACTION_SCREEN_ON.equals(action)) {
					mListener.onScreenOn();
				} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					mListener.onScreenOff();
				} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
					mListener.onUserPresent();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		mContext.registerReceiver(mReceiver, filter);
	}

	public void stopScreenStateUpdate() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();

		void onUserPresent();
	}
}
