/*
 * Hands work off to a separate market app. openMarketWallet and openMarketGift use the versionCode
 * passed in to choose between an implicit action and an explicit activity class. When
 * DataCacheSharepreference has a cached User, they add that user's userId and cc as extras.
 * prompitInstallMarketApp offers downloadMarketApp, which downloads through the DownloadService
 * singleton and calls AppHelper.openApk once the file arrives.
 */
package cn.selrilor.common.logic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import cn.selrilor.common.download.DownloadListener;
import cn.selrilor.common.download.DownloadService;
import cn.selrilor.common.model.User;
import cn.selrilor.common.utils.AppHelper;
import cn.selrilor.common.utils.ToastUtil;
import cn.selrilor.common.view.HucnDialog;

import java.io.File;

public class MarketAppLogic {
	public static final String MARKET_PACKAGE_NAME = "cn.selrilor.market";

	public static final String MARKET_APK_DOWNLOAD_URL = "http://download.example/home/public/download/app/JTdCJTIydXJsJTIyJTNBJTIyaHR0cCUzQS8vYmFpZHUuY29tJTIyJTJDJTIydHlwZSUyMiUzQSUyMmRvd25sb2FkJTIyJTJDJTIybmFtZSUyMiUzQSUyMm1hcmtldCUyMiU3RA==";
	// 钱包
	public static final String MARKET_WALLET_ACTIVITY = "cn.selrilor.market.ui.mywallet.MyWalletActivity";
	public static final String MARKET_WALLET_ACTION = "cn.selrilor.market.myWallet";
	public static final int MARKET_WALLET_MIN_VERSIONCODE = 7;
	// 微信支付
	public static final String MARKET_WEIXIN_PAY_ACTIVITY = "cn.selrilor.market.wxapi.WXPayEntryActivity";
	public static final int MARKET_WEIXIN_PAY_MIN_VERSIONCODE = 12;
	// 礼包
	public static final String MARKET_GIFT_ACTIVITY = "cn.selrilor.market.ui.gift.GiftActivity";
	public static final String MARKET_GIFT_ACTION = "cn.selrilor.market.gift";
	public static final int MARKET_GIFT_MIN_VERSIONCODE = 11;
	
	/**
	 * At or above this versionCode, the wallet and gift screens are reached by action within the
	 * market package; below it, by class name. For example, 13 takes the action path and 12 the
	 * class path.
	 */
	public static final int MARKET_MIN_ACTION_VERSIONCODE = 13;

	/**
	 * 提示安装市场客户端
	 */
	public static void prompitInstallMarketApp(final Context context, String downloadBtn, String message) {
		HucnDialog.Builder builder = new HucnDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage(message);
		// The positive button starts the download, and the negative one only dismisses the dialog.
		builder.setPositiveButton(downloadBtn, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MarketAppLogic.downloadMarketApp(context);
			}
		});
		builder.setNegativeButton("下次再说", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * 打开市场客户端钱包
	 */
	public static void openMarketWallet(Context context, int versionCode){
		Intent intent = new Intent();
		
		if(versionCode>=MARKET_MIN_ACTION_VERSIONCODE){
			intent = new Intent(MARKET_WALLET_ACTION);
			intent.setPackage(MARKET_PACKAGE_NAME);
		}else{
			intent.setClassName(MARKET_PACKAGE_NAME, MARKET_WALLET_ACTIVITY);
		}
		
		// Without a cached user, the intent is sent with no extras.
		User user = DataCacheSharepreference.getUser(context);

		if (user != null) {
			Bundle bundle = new Bundle();
			bundle.putLong("userId", user.getUserId());
			bundle.putString("cc", user.getCc());
			bundle.putBoolean("IsCustomTitle", true);
			bundle.putString("title", "我的钱包");
			intent.putExtras(bundle);
		}
		// No FLAG_ACTIVITY_NEW_TASK is set, so an Activity context is expected. If the market app
		// has no matching activity, startActivity throws ActivityNotFoundException.
		context.startActivity(intent);
	}
	
	/**
	 * 调用市场客户端微信支付
	 */
	public static void openMarketweixinPay(Context context, String wxPayParems){
		Intent intent = new Intent();
		// Always uses an explicit class with no versionCode check. The pay parameters are passed
		// as one string under "wxPayParems".
		intent.setClassName(MARKET_PACKAGE_NAME, MARKET_WEIXIN_PAY_ACTIVITY);
		Bundle bundle = new Bundle();
		bundle.putString("wxPayParems", wxPayParems);
		intent.putExtras(bundle);
		// NEW_TASK lets this start from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	/**
	 * 打开市场客户端礼包中心
	 */
	public static void openMarketGift(Context context, int versionCode){
		Intent intent = new Intent();
		if(versionCode>=MARKET_MIN_ACTION_VERSIONCODE){
			intent = new Intent(MARKET_GIFT_ACTION);			
			intent.setPackage(MARKET_PACKAGE_NAME);
		}else{
			intent.setClassName(MARKET_PACKAGE_NAME, MARKET_GIFT_ACTIVITY);			
		}
		
		// Sends the same extras as openMarketWallet apart from the title.
		User user = DataCacheSharepreference.getUser(context);

		if (user != null) {
			Bundle bundle = new Bundle();
			bundle.putLong("userId", user.getUserId());
			bundle.putString("cc", user.getCc());
			bundle.putBoolean("IsCustomTitle", true);
			bundle.putString("title", "礼包");
			intent.putExtras(bundle);
		}
		
		context.startActivity(intent);
	}
	
	/**
	 * 下载市场客户端
	 */
	public static void downloadMarketApp(Context context) {
		DownloadService.getInstance().start(context, MARKET_APK_DOWNLOAD_URL, "示例客户端", null, 0L);
		// A final copy is kept so the anonymous listener can capture the context.
		final Context mContext = context;
		ToastUtil.showMessage(context, "正在后台下载，请稍后");
		// Only onFinish acts. The other callbacks are empty, so a failed download shows nothing
		// beyond the earlier toast.
		DownloadService.getInstance().setDownloadListener(new DownloadListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onPause() {
			}

			@Override
			public void onLoading(long fileSize, long downloadedSize, int progress, int speed) {

			}

			@Override
			public void onFailed(String errorInfo) {

			}

			@Override
			public void onFinish(File file) {
				AppHelper.openApk(mContext, MARKET_PACKAGE_NAME);
			}

		});

	}
}
