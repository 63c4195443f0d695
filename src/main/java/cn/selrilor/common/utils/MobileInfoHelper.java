/*
 * Gathers device and app details into a MobileInfo: telephony ids, the Wi-Fi MAC, screen size and
 * density, a digest of installed package names, OS and build data, the appid meta-data and the
 * package version. An optional raw XML resource named hucnconfig then supplies channel and
 * screen-type values. getSdkSessionId builds a day-based id from a game id.
 */
package cn.selrilor.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.selrilor.common.model.MobileInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MobileInfoHelper {

	public static MobileInfo getMobileInfo(Activity ctx, byte type) {
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);

		MobileInfo mi = new MobileInfo();

		// These calls sit outside any try, so an exception from them propagates to the caller.
		mi.setImei(tm.getDeviceId());// 设备IMEI码
		mi.setImsi(tm.getSubscriberId());// 设备SIM码

		// 获取手机MAC地址
		WifiManager wifiManager = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		mi.setMac(wifiInfo.getMacAddress());

		DisplayMetrics dm = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mi.setWidth(dm.widthPixels);
		mi.setHeight(dm.heightPixels);
		mi.setDpi(dm.densityDpi);

		mi.setInstallMd5(getInstallMd5(ctx));

		mi.setAndroidVersionCode(android.os.Build.VERSION.SDK_INT);
		mi.setAndroidRelease(android.os.Build.VERSION.RELEASE);

		mi.setMobileFacturer(android.os.Build.MANUFACTURER.toUpperCase(Locale
				.getDefault()));
		mi.setMobileModel(android.os.Build.MODEL);

		mi.setAppId(getMetaData(ctx, "appid"));
		try {
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			mi.setApkVersionCode(pInfo.versionCode);
			mi.setApkVersionName(pInfo.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// getIdentifier returns 0 when no such resource exists, which skips the whole XML block.
		int configResId = ctx.getResources().getIdentifier("hucnconfig", "raw",
				ctx.getPackageName());
		if (configResId > 0) {
			InputStream is = null;
			// Any exception in this block, such as a non-numeric channelId, is caught, and the
			// fields after the failing step keep whatever MobileInfo already holds.
			try {
				is = ctx.getResources().openRawResource(configResId);
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				// 不展开实体引用
				factory.setExpandEntityReferences(false);
				DocumentBuilder db = factory.newDocumentBuilder();
				Document document;

				document = db.parse(is);
				mi.setChannelName(getXmlNodeValue(document, "channelName",
						"sun"));
				mi.setChannelId(Integer.parseInt(getXmlNodeValue(document,
						"channelId", "1")));

				String packageType = getXmlNodeValue(document, "packageType",
						"-1");

				// "-1", which is also the value used when packageType is absent, keeps the
				// caller's type; any other value must parse as a byte.
				if (packageType.equals("-1")) {
					mi.setScreenType(type);
				} else {
					mi.setScreenType(Byte.parseByte(packageType));
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return mi;
	}

	private static String getXmlNodeValue(Document doc, String key,
                                          String defaultValue) {
		String value = defaultValue;
		Element root = doc.getDocumentElement();
		NodeList nl = root.getElementsByTagName("meta-data");

		// Takes the value attribute of the first meta-data element anywhere under the root whose
		// name matches; for example, name="channelId" value="7" gives "7".
		for (int index = 0, len = nl.getLength(); index < len; index++) {
			Element elem = (Element) nl.item(index);
			if (key.equals(elem.getAttribute("name"))) {
				value = elem.getAttribute("value");
				break;
			}

		}
		return value;
	}

	// 获取meta-data信息
	public static String getMetaData(Context ctx, String key) {
		try {
			ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(
					ctx.getPackageName(), PackageManager.GET_META_DATA);
			Bundle b = ai.metaData;
			// getString yields null when the key is missing or its value is not a String, as with
			// a numeric meta-data value.
			if (b != null)
				return b.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}

	// 获取sdkid
	public static String getSdkSessionId(String gameId) {
		// date must parse as an integer, since the day times 13 is hashed along with the day and
		// the game id (day "05" adds 65); the result is the date followed by digest characters 11
		// to 26.
		String date = DateUtils.CTime(DateUtils.Now(), "dd");
		String tmp = date + "_" + gameId + "_I20"
				+ Integer.parseInt(date) * 13 + "3kdbss";
		String session = MessageDigestUtil.getMD5(tmp);
		session = session.substring(11, 27);
		return date + session;
	}

	// 获取应用安装信息的MD5
	public static String getInstallMd5(Context cx) {
		String installAppInfo = "";
		List<PackageInfo> pags = cx.getPackageManager()
				.getInstalledPackages(0);
		// Names are joined with commas in the order returned, so "a.b" and "c.d" give "a.b,c.d"
		// and the suffix ".7"; an empty list gives ".0".
		for (int i = 0; i < pags.size(); i++) {
			if (i == 0) {
				installAppInfo = pags.get(i).packageName;
			} else {
				installAppInfo += "," + pags.get(i).packageName;
			}
		}

		return MessageDigestUtil.getMD5(installAppInfo) + "."
				+ installAppInfo.length();
	}

}
