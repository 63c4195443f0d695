/*
 * Posts and updates one status-bar notification under a fixed ID that opens a PendingIntent when
 * tapped. showDefaultNotification creates the Notification on its first call and reuses it after
 * that. changeNotificationStatus edits that same object, so it needs an earlier show call.
 * removeNotification cancels the notification and sets the ID to -1, after which updates are
 * skipped.
 */
package cn.selrilor.common.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

public class HucnNotification
{
Context context;
int notificationID;
int iconID;
Notification notification;
NotificationManager nm;
PendingIntent contentIntent;
String contentStr;
String titleStr;
public HucnNotification(Context context,PendingIntent contentIntent,int notificationID)
{
	this.context = context;
	this.notificationID = notificationID;
	this.contentIntent = contentIntent;
	nm = (NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE);
}

public void showDefaultNotification(int iconID,String tickerText,String title,String content)
{
	this.iconID = iconID;
	this.titleStr = title;
	this.contentStr = content;
	// Created only on the first call. Later calls change the icon and ticker on the same object
	// and keep the first timestamp.
	if(notification==null)
	{
		long when = System.currentTimeMillis();
		notification = new Notification(iconID, tickerText, when);
	}
	notification.icon = iconID;
	notification.tickerText = tickerText;
	
	// Assigned rather than or-ed, so any earlier flags are replaced and the notification is
	// removed when tapped.
	notification.flags = Notification.FLAG_AUTO_CANCEL; 
	notification.setLatestEventInfo(context, title, content, contentIntent);
	nm.notify(notificationID, notification);
	
}
/**
 * 更新通知的标题、内容和点击意图
 */
public void changeNotificationStatus(String title,String content,boolean cancle,PendingIntent contentIntent)
{
	
	// removeNotification sets the ID to -1, so updates after removal do nothing.
	if(notificationID>=0)
	{
		if(cancle)
		{
			// Auto-cancel is only ever added here; passing false keeps the flags already set.
			notification.flags |= Notification.FLAG_AUTO_CANCEL; 
		}
		notification.setLatestEventInfo(context, title, content, contentIntent);
		nm.notify(notificationID, notification);
	}
	
}
public void removeNotification()
{
	nm.cancel(notificationID);
	notificationID=-1;
}

public int getNotificationID()
{
	return notificationID;
}
}
