/*
 * Formats timestamps into strings and checks the current time of day. getTime and getTimes render
 * "HH:mm" prefixed by a relative day label from getDate(String, String, String), which compares
 * against today's date in the default time zone. CTime and getSimpleDateFormat work in GMT+8
 * instead. A fresh SimpleDateFormat is built on every call.
 */
package cn.selrilor.common.utils;

import android.annotation.SuppressLint;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateUtils {
	public static final String YYYY_MM_DD_HH_MM_SS ="yyyy-MM-dd HH:mm:ss";
	public static final String YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
	public static final String YYYY_MM_DD = "yyyy-MM-dd";
	public static final String M月D日 = "M月d日";
	public static final String YYYY_MM_DD_POINT = "yyyy.MM.dd";

	public static String getNowDateString() {
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		return df.format(date);
	}
	
	public static String getDate(String year,String month,String day){
		String D ="";
		SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
		// month and day must be two-digit text such as "05" for the prefix to match. Example: on
		// the 10th of the same month, day "08" gives 2 and so 前天, while "12" gives -2 and falls to
		// the month-day form.
		String time = sdf.format(new Timestamp(System.currentTimeMillis()));
		// Days back count only within this month of this year; other dates show as "M月d日".
		int temp = time.startsWith(year + "-" + month) ? Integer.parseInt(time.substring(8,10)) - Integer.parseInt(day) : -1;
		switch (temp) {
		case 0:
			D="今天";
			break;
		case 1:
			D="昨天";
			break;
		case 2:
			D="前天";
			break;
		default:
			// Parsing drops leading zeros, so "05" and "08" become 5月8日.
			D =Integer.parseInt(month)+"月"+Integer.parseInt(day)+"日";
			break;
		}
		return D;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getTime(long timestamp){
		SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
		String str = null;
		String time = null;
		String day = null;
		try {
			// timestamp is in milliseconds here. A failing step is printed, and the method returns
			// time as set so far, possibly null.
			str = sdf.format(new Timestamp(timestamp));
			day = str.substring(8, 10);
			time = str.substring(11, 16);
			String month = str.substring(5, 7);
			String D = getDate(str.substring(0, 4), month, day);
			if(D.length()>=2){
				time = D+"  "+time;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
	
	public static String getTimes(long timestamp){
		String time = null;
		try {
			// Unlike getTime, this takes seconds, since formDate multiplies by 1000.
			String str = formDate(timestamp, YYYY_MM_DD_HH_MM_SS);
			time = str.substring(11, 16);
			String month = str.substring(5, 7);
			String day = str.substring(8, 10);
			String D = getDate(str.substring(0, 4), month, day);
			if(D.length() >=2 ){
				time=D+"  "+time;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
	
	public static long Now(){
		return new Date().getTime();
	}
	
	
	public static String CTime(long nowTime, String format) {
		Date myNow = getDate(nowTime);
		SimpleDateFormat sdf = getSimpleDateFormat(format);
		return sdf.format(myNow);
	}

	public static Date getDate(long timeMillis) {
		// Changes the process-wide default time zone to GMT+8 as a side effect, which affects all
		// later default-zone formatting.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		return new Date(timeMillis);
	}

	public static SimpleDateFormat getSimpleDateFormat(String pattern){
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		return sdf;
	}
	
	
	public static int getWeekOfDate(Date dt) {
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(dt);
	    // Calendar numbers Sunday 1 through Saturday 7, so the result runs from 0 for Sunday to 6
	    // for Saturday.
	    int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
	    if (w < 0)
	        w = 0;
	    return w;
	}

	public static boolean beforeTime(int hour,int minute){
		Calendar ca = Calendar.getInstance();
		ca.setTime(new Date(System.currentTimeMillis()));
		int t1 = ca.get(Calendar.HOUR_OF_DAY);
		int t2 = ca.get(Calendar.MINUTE);
		// True only when strictly before hour:minute in the default zone; at exactly that minute
		// it is false, as it is in afterTime.
		return (t1 < hour || (hour == t1 && t2 < minute));
	}
	
	public static boolean afterTime(int hour,int minute){
		Calendar ca = Calendar.getInstance();
		ca.setTime(new Date(System.currentTimeMillis()));
		int t1 = ca.get(Calendar.HOUR_OF_DAY);
		int t2 = ca.get(Calendar.MINUTE);
		return (t1 > hour || (hour == t1 && t2 > minute));
	
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String formDate(long time,String format){
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// time is in seconds, and the pattern uses the default time zone.
		return sdf.format(new Date(time * 1000));
	}
}
