/*
 * Static navigation helpers that open HucnActivity with a module tag, a custom-title flag and an
 * orientation flag in the extras. go2Activity and go2ActivityForResult both fill the bundle the
 * same way, and the other page methods build bundles and call go2Activity. The download helpers
 * start HUCNService with a "download" module, and call shows a shared CallPhoneView.
 */
package cn.selrilor.common.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.selrilor.common.constans.HUCNExtra;
import cn.selrilor.common.db.AppDBUtils;
import cn.selrilor.common.model.AppInfo;
import cn.selrilor.common.ui.MessageListFragment;
import cn.selrilor.common.ui.WebFragment;
import cn.selrilor.common.ui.recharge.RechargCenter;
import cn.selrilor.common.utils.AppHelper;
import cn.selrilor.common.utils.L;
import cn.selrilor.common.view.CallPhoneView;
import cn.selrilor.sdk.DataCenter;
import cn.selrilor.sdk.HUCNService;
import cn.selrilor.ui.HucnActivity;

public class PageManager{
	private PageManager() {
	}

	/**
	 * 充值
	 */
	public static void recharge(Activity activity, Bundle bundle) {
		// Hides the soft keyboard before switching screens, then fades between them.
		AppHelper.hideSoftInput(activity);
		go2Activity(activity, bundle, RechargCenter.TAG);
		activity.overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	/**
	 * 进入论坛
	 * @param activity
	 * @param url
	 * @param cc
	 * @param hasTitle
	 */
	public static void go2BBSWeb(Activity activity, String url, String cc, boolean hasTitle){
		Bundle bundle = new Bundle();
		if(hasTitle){
			bundle.putString("title", "乐非凡论坛");
		}
		// Example: cc "abc" turns "/bbs" into "/bbs?cc=abc" and "/bbs?a=1" into "/bbs?a=1&cc=abc".
		// A null url or empty cc leaves the url unchanged.
		if (url != null && !TextUtils.isEmpty(cc)) {
			if (url.contains("?") || url.contains("&")) {
				url = url + "&cc=" + cc;
			} else {
				url = url + "?cc=" + cc;
			}
		}
		bundle.putString("url", url);
		// The portrait flag makes go2Activity force Landscape to false whatever the app config
		// says.
		bundle.putBoolean("portrait", true);
		go2Activity(activity, bundle, WebFragment.TAG);
		activity.overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}
	
	/**
	 * 消息中心
	 * @param activity
	 */
	public static void go2MessageListFragment(Activity activity, long myUid){
		Bundle bundle = new Bundle();
		bundle.putLong("uid", myUid);
		bundle.putBoolean("portrait", true);
		go2Activity(activity, bundle, MessageListFragment.TAG);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * 页面跳转
	 * @param activity
	 * @param bundle
	 * @param tag - 模块名
	 */
	public static void go2Activity(Context activity,
			Bundle bundle, String tag) {
		// A bundle passed in is modified in place, with module, IsCustomTitle and Landscape added.
		if (bundle == null) {
			bundle = new Bundle();
		}
		Intent intent = new Intent(activity, HucnActivity.class);
		bundle.putString("module", tag);
		bundle.putBoolean("IsCustomTitle", true);
		
		// An orientation of 1 means portrait. Any other value, or a missing DataCenter or config,
		// means landscape, and a portrait extra in the bundle overrides both.
		if(DataCenter.getInstance(activity) != null && 
				DataCenter.getInstance(activity).getAppConfig() != null &&
				DataCenter.getInstance(activity).getAppConfig().getOrentation() == 1){
			bundle.putBoolean("Landscape", false);
		}else{
			bundle.putBoolean("Landscape", true);
		}
		if(bundle.getBoolean("portrait")){
			bundle.putBoolean("Landscape", false);
		}
		
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	
	/**
	 * activity跳转，可响应返回值
	 * @param activity
	 * @param bundle
	 * @param tag - 模块名
	 */
	public static void go2ActivityForResult(Activity activity,
			Bundle bundle, String tag) {
		// Uses the shared HUCNExtra request code, so results from this path can be matched in
		// onActivityResult.
		go2ActivityForResult(activity, bundle, tag, HUCNExtra.REQUESTCODE);
	}
	
	public static void go2ActivityForResult(Activity activity,
			Bundle bundle, String tag, int requestCode) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		Intent intent = new Intent(activity, HucnActivity.class);
		bundle.putString("module", tag);
		bundle.putBoolean("IsCustomTitle", true);
		
		// Unlike go2Activity, this requires DataCenter.getInstance to return non-null.
		if(DataCenter.getInstance(activity).getAppConfig() != null && DataCenter.getInstance(activity).getAppConfig().getOrentation() == 1){
			bundle.putBoolean("Landscape", false);
		}else{
			bundle.putBoolean("Landscape", true);
		}
		if(bundle.getBoolean("portrait")){
			bundle.putBoolean("Landscape", false);
		}
		
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 下载
	 * @param cxt
	 * @param url - 下载链接
	 * @param icon - 应用图标
	 * @param name - 应用名称
	 * @param size - 应用文件大小
	 */
	public static void download(final Context cxt, String url, String icon, String name, long size){
		L.i("启动下载任务");
		AppInfo appInfo = AppDBUtils.getAppInfoByUrl(cxt, url);
		// A new app record is written only when none exists or the stored one has no download
		// info. An existing record with download info is kept as it is.
		if(appInfo == null || TextUtils.isEmpty(appInfo.getDownloadInfo())){
			AppDBUtils.deleteApp(cxt, url);
			AppDBUtils.saveApp(cxt, new AppInfo(url, icon, name, size));
		}
		Intent intent = new Intent(cxt, HUCNService.class);
		
		intent.putExtra("size", size);
		intent.putExtra("name", name);
		intent.putExtra("icon", icon);
		intent.putExtra("url", url);
		intent.putExtra("module", "download");
		// The service chooses its action from the module extra, here "download", and the url
		// identifies the app.
		cxt.startService(intent);
	}
	
	/**
	 * 停止下载
	 * @param cxt
	 * @param url
	 */
	public static void stopDownload(Context cxt, String url){
		L.i("停止下载任务");
		Intent intent = new Intent(cxt, HUCNService.class);
		// The same service and module are used, with the stop flag and url selecting which
		// download to halt.
		intent.putExtra("stop", true);
		intent.putExtra("url", url);
		intent.putExtra("module", "download");
		cxt.startService(intent);
	}
	
	public static void call(Activity activity){
		// Shows the shared CallPhoneView instance rather than a new view.
		CallPhoneView cpv = CallPhoneView.getInstance();
		cpv.show(activity);
	}
}
