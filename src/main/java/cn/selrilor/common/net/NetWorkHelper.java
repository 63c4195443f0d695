/*
 * Reports whether the device has a connected active network and what kind it is. Both answers come
 * from ConnectivityManager's active NetworkInfo through one private lookup.
 */
package cn.selrilor.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the device's network.
 */
public class NetWorkHelper {
	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_MOBILE = 1;
	public static final int NETWORK_WIFI = 4;

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// No active network gives null info, which counts as unavailable, and so does a network
		// that is not yet connected.
		return info != null && info.isConnected();
	}

	/** NETWORK_WIFI, NETWORK_MOBILE, or NETWORK_NONE when not connected. */
	public static int checkNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		// Any connected type other than Wi-Fi, such as mobile data or Ethernet, is reported as
		// NETWORK_MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
}
