/*
 * Keeps one HucnNotification per name in a lazily created map. Only showNotification creates an
 * entry; cancel and update act only on names already shown and do nothing for unknown ones.
 */
package cn.selrilor.common.utils;

import android.app.PendingIntent;
import android.content.Context;

import cn.selrilor.common.view.HucnNotification;

import java.util.HashMap;
import java.util.Map;

public class NotificationUtils {
	private static Map<String, HucnNotification> idMap ;

	/**   
	 * @Title: showNotification   
	 * @Description: 显示默认通知
	 */
	public static void showNotification(Context context, String name,
                                        int iconRid, String ticker, String conTitle, String text,
                                        PendingIntent contentIntent) {
		HucnNotification notification = initNotification(context, name, contentIntent,
				true);
		notification.showDefaultNotification(iconRid, ticker, conTitle,
				text);
	}

	/**
	 * @Title: cancleNotification
	 * @Description: 移除指定通知
	 */
	public static void cancleNotification(Context context, String name) {
		HucnNotification notification = initNotification(context, name, null,
				false);
		if (notification != null) {
			notification.removeNotification();
		}
	}

	/**
	 * 更新通知内容
	 */
	public static void updateNotification(Context context, String name,
                                          String newText, String msg, boolean autoCancle, PendingIntent contentIntent) {
		HucnNotification notification = initNotification(context, name, contentIntent,
				false);
		if (notification != null) {
			notification.changeNotificationStatus(newText, msg,autoCancle, contentIntent);
		}
	}

	private static HucnNotification initNotification(Context context, String name,
                                                     PendingIntent contentIntent, boolean create) {
		if(idMap == null){
			idMap = new HashMap<String, HucnNotification>();
		}
		HucnNotification notification = null;
		// Entries are never removed, so a cancelled name shown again reuses its first object,
		// along with the context and contentIntent given when it was made.
		if (idMap.containsKey(name)) {
			notification = idMap.get(name);
		} else {
			if (create) {
				// Ids follow the map size, so the first name gets 1 and the next 2; because
				// nothing is removed, no id repeats.
				int id = idMap.size() + 1;
				notification = new HucnNotification(context, contentIntent, id);
				idMap.put(name, notification);
			}

		}

		return notification;
	}

}
