/*
 * Routes system and SDK broadcasts to HUCNService. A connectivity change with network available,
 * or an alarm broadcast whose module is not heartbeat, starts the push service through DataCenter.
 * A heartbeat alarm starts the service with module heartbeat. Boot only logs.
 */
package cn.selrilor.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.selrilor.common.net.NetWorkHelper;
import cn.selrilor.common.utils.L;

public class HUCNReceiver extends BroadcastReceiver {
	
	public static final String BROADCAST_ALARMRECEIVER = "cn.selrilor.sdk.AlarmReceiver";
	public static final String BROADCAST_DOWNLOADRECEIVER = "cn.selrilor.sdk.DownloadReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			//开机监听
			L.i("开机监听=" + intent.getAction()+"/60秒");
		} else if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			//网络监听
			L.i("网络监听/50秒");
			if(NetWorkHelper.isNetworkAvailable(context)) {
				handleReceiver(context);
			}
		} else {
			// Only the SDK alarm action triggers work here; any other action just falls through to
			// the log line.
			if(BROADCAST_ALARMRECEIVER.equals(intent.getAction())) {
				String module = intent.getStringExtra("module");
				if("heartbeat".equals(module)){
					L.i("发送心跳包");
					sendGameHeartPack(context);
				} else {
					L.i("启动推送服务");
					handleReceiver(context);
				}
			}
			L.i("其它监听s=" + intent.getAction());
		}
	}
	
	/**
	 * Goes through DataCenter.getInstance, which creates the singleton if none exists yet.
	 */
	private void handleReceiver(Context context) {
		DataCenter.getInstance(context).startPushService(context);

	}

	/**
	 * 发送游戏心跳包
	 * @param context
	 */
	public void sendGameHeartPack(Context context) {
		L.i(">>>sendGameHeartPack");
		Intent intent = new Intent(context,HUCNService.class);
		intent.putExtra("module", "heartbeat");
		context.startService(intent);

	}


}
