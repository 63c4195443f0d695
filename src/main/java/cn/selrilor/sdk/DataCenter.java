/*
 * Singleton controller for the SDK's startup, login, pop-up ad and server notification flows, all
 * sent through the shared service object sv. init fetches an AppConfig. On success, initSuccess
 * shows the config's pop-up ads one after another, then autoLogin either logs in the last saved
 * user after a cancellable 3-second dialog or opens the login page. Request methods install a
 * fresh ResponseHandler on sv just before sending, so each request gets its own callback. The
 * flags isIniting, autoLogin, showAd, isLogin and logining stop login() from starting a second
 * flow while one is running.
 */
package cn.selrilor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.selrilor.common.bitmap.ImageLoader;
import cn.selrilor.common.constans.HucnConfig;
import cn.selrilor.common.controller.HucnCallback;
import cn.selrilor.common.controller.HucnDataCenter;
import cn.selrilor.common.controller.PageManager;
import cn.selrilor.common.db.UserDBUtils;
import cn.selrilor.common.exc.EdgException;
import cn.selrilor.common.lan.HucnString;
import cn.selrilor.common.logic.DataCacheSharepreference;
import cn.selrilor.common.model.AppConfig;
import cn.selrilor.common.model.HeartPackage;
import cn.selrilor.common.model.LoginResponse;
import cn.selrilor.common.model.MobileInfo;
import cn.selrilor.common.model.PopAdvResponse;
import cn.selrilor.common.model.PushData;
import cn.selrilor.common.model.RechargeForm;
import cn.selrilor.common.model.User;
import cn.selrilor.common.model.ValidData;
import cn.selrilor.common.model.domain.SDK_PopAdv;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.net.HttpManager;
import cn.selrilor.common.net.NetWorkHelper;
import cn.selrilor.common.ui.LoginFragment;
import cn.selrilor.common.utils.AlarmUtils;
import cn.selrilor.common.utils.AppHelper;
import cn.selrilor.common.utils.DialogUtils;
import cn.selrilor.common.utils.HucnEncrypt;
import cn.selrilor.common.utils.HucnHandler;
import cn.selrilor.common.utils.HucnPreference;
import cn.selrilor.common.utils.HucnValidate;
import cn.selrilor.common.utils.L;
import cn.selrilor.common.utils.MD5;
import cn.selrilor.common.utils.MobileInfoHelper;
import cn.selrilor.common.utils.ReflexHelper;
import cn.selrilor.common.utils.ToastUtil;
import cn.selrilor.common.view.HucnDialog;
import cn.selrilor.common.view.PopLayout;

public class DataCenter extends HucnDataCenter {
	/**
	 * True while an auto-login request is running. It is set by the three-argument autoLogin,
	 * gates the LoginSuccess call, and makes login() return early.
	 */
	protected boolean              isLogin;
	/**
	 * Set when the login page is opened and cleared only by cancleLogin. While it is set, no
	 * second login page is opened.
	 */
	public boolean              logining;
	/**
	 * Blocks re-entry into init until the config request finishes.
	 */
	protected boolean              isIniting;
	/**
	 * True from the moment the auto-login dialog is shown until that attempt finishes or the user
	 * cancels it.
	 */
	protected boolean              autoLogin;

	protected Context              mContext;
	protected AppConfig            config;

	private PopAdvResponse exitAd;
	/**
	 * A pop-up ad of type 3 held back by getNextPopAdv, to be shown once by showPreAdv after a
	 * successful auto-login.
	 */
	private SDK_PopAdv     ad;
	private boolean         showAd;

	private DataCenter(Context context) {

		sv = new SdkService(context);
		mContext = context;
	}

	/**
	 * The first call points URLs.SERVER at the configured SDK server and registers a new instance.
	 * Later calls return that instance and ignore their context, so mContext stays the context of
	 * the first call.
	 */
	public static DataCenter getInstance(Context context) {
		if (HucnDataCenter.getInstance() == null) {
			URLs.SERVER = HucnConfig.SDK_SERVER;
			Init(new DataCenter(context));
		}
		return (DataCenter) HucnDataCenter.getInstance();
	}

	public String getSessionId() {
		return DataCacheSharepreference.getSessionId(mContext);
	}

	public User getLoginUser() {
		return DataCacheSharepreference.getUser(mContext);
	}

	/**
	 * Loads the config from preferences once, then keeps it; init overwrites it with the freshly
	 * fetched config.
	 */
	public AppConfig getAppConfig() {
		if (config == null) {
			config = DataCacheSharepreference.getAppConfig(mContext);
		}
		return config;
	}

	// 初始化
	void init(final Activity context, final boolean login) {
		if (isIniting)
			return;
		// With no network nothing is sent and isIniting stays false, so a later call can retry.
		if (!NetWorkHelper.isNetworkAvailable(context)) {
			DialogUtils.showSettingNetWorkDialog(context);
			return;
		}

		isIniting = true;
		DataCacheSharepreference.cleanAll(context);
		final HucnHandler handler = new InitHandler(context);
		MobileInfo mobileInfo = MobileInfoHelper.getMobileInfo(context, (byte) 0);
		// The SDK session id is derived from the device info's parameter string and set on
		// HttpManager before the first request goes out.
		String sessionId = MobileInfoHelper.getSdkSessionId(ReflexHelper.getFiledsInfo(mobileInfo).getParamString());
		Log.i("HUCNSdk", "SV_" + mobileInfo.getSDKVersion() + "_AC_" + mobileInfo.getApkVersionCode() + "_CD_" + mobileInfo.getChannelId());

		HttpManager.getInstance(context).setSessionId(sessionId);
		// 每次初始化清空这个字段数据
		DataCacheSharepreference.saveCc(mContext, "");
		sv.setResponseHandler(new HucnDataCenter.ResponseHandler(context, new AjaxCallBack() {

			@Override
			public <T> void updateView(T t) {
				// Only an AppConfig counts as success. It is stored, then the ad/login flow, the
				// push service and the exit-ad query start, in that order.
				if (t instanceof AppConfig) {
					config = (AppConfig) t;
					DataCacheSharepreference.saveAppConfig(context, config);
					initSuccess(context, login);
					startPushService(context);// 启动推送
					queryExitAd(context);
				}
				else {
					ToastUtil.showMessage(context, "初始化失败");
				}
			}

			@Override
			public void onFailure(String strMsg) {
				super.onFailure(strMsg);
				// Server messages that are empty or longer than 50 characters are replaced by a
				// generic text; for example, a 120-character error shows the generic message.
				if (TextUtils.isEmpty(strMsg) || strMsg.length() > 50) {
					strMsg = "初始化失败";
				}
				DialogUtils.showInitFailDialog(context, strMsg);
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure, so isIniting is always released; message 1
				// tells InitHandler that the request ended.
				super.onFinish();
				isIniting = false;
				handler.sendEmptyMessage(1);
			}
		}, false, false));
		// If sv.init throws, no request is sent, so the handler is told the failure and the finish
		// here, as a failed request would tell them.
		try {
			sv.init(mobileInfo);
		} catch (EdgException e) {

			e.printStackTrace();
			sv.getResponseHandler().onFailure(e.getErrorCode(), e.getMessage());
			sv.getResponseHandler().onFinish();
		}
		// Posted after the request has been issued. If sv.init threw, the catch has already posted
		// message 1, so the handler sees 1 before 0.
		handler.sendEmptyMessage(0);
	}

	void login(final Activity context) {
		L.i("isLogin=" + isLogin + ",isInit=" + isIniting + ",autoLogin=" + autoLogin + " showAd=" + showAd);
		// Returns while any flow is running: an auto-login request, init, the auto-login dialog,
		// or the pop-up ad chain.
		if (isLogin || isIniting || autoLogin || showAd)
			return;
		if (config != null) {
			if (logining == false) {
				go2Login(context);
			}
			else {
				L.i(">>>>is logining");
			}
		}
		else {
			// Without a config, init runs with login=true, so the login page is reached through
			// initSuccess and autoLogin once the config arrives.
			init(context, true);
		}
	}

	/**
	 * Removes ads from the head of the config list. A leading type-3 ad is set aside in ad, and
	 * the next one is returned. For example, [type3, A, B] leaves ad=type3, returns A and keeps
	 * [B]; the next call returns B; the call after that returns null.
	 */
	private SDK_PopAdv getNextPopAdv() {
		SDK_PopAdv nextAd = null;
		if (config != null && config.getPopAdvList() != null && config.getPopAdvList().size() > 0) {
			if (config.getPopAdvList().get(0).getType() == 3) {
				ad = config.getPopAdvList().get(0);
				config.getPopAdvList().remove(0);
			}
			if (config.getPopAdvList().size() > 0) {
				nextAd = config.getPopAdvList().get(0);
				config.getPopAdvList().remove(0);
			}
		}
		return nextAd;
	}

	public PopAdvResponse getExitAd() {
		return exitAd;
	}

	/**
	 * Chains the ads: dismissing one calls this method again for the next ad. When the list is
	 * empty, showAd is cleared and autoLogin continues the flow.
	 */
	private void showPopAds(final Activity context, final boolean login) {
		final SDK_PopAdv ad = getNextPopAdv();
		if (ad != null) {
			showAd = true;
			showPopAds(context, ad, new PopLayout.IDismissListener() {
				@Override
				public boolean onKeyBack() {
					showExitDialog(context);
					return false;
				}

				@Override
				public void onDismiss() {
					showPopAds(context, login);
				}
			}, 100L);
		}
		else {
			showAd = false;
			autoLogin(context, login);
		}
	}

	/**
	 * Shows the held-back ad once, after a 2000 ms delay; clearing ad makes later calls do
	 * nothing.
	 */
	public void showPreAdv(Activity activity) {
		if (ad != null) {
			showPopAds(activity, ad, null, 2000L);
			ad = null;
		}
	}

	private void initSuccess(final Activity context, final boolean login) {
		// A finishing activity stops the flow. A later login() sees config set and opens the login
		// page directly.
		if (context.isFinishing())
			return;
		L.i("DataCenter>>>initSuccess");
		if (config != null && config.getPopAdvList() != null && config.getPopAdvList().size() > 0) {
			showPopAds(context, login);
		}
		else {
			autoLogin(context, login);
		}
	}

	private void autoLogin(final Activity context, final boolean login) {
		// Prefers the last user from the database and falls back to the user saved in a file.
		User tempUser = UserDBUtils.getLastUser(context);
		if (tempUser == null) {
			tempUser = getUserFromFile(context);
		}
		final User user = tempUser;
		if (user != null) {
			autoLogin = true;
			final HucnDialog dialog = initAutoLoginDialog(context, user);
			// The request waits 3000 ms, giving the user time to cancel through the dialog, whose
			// buttons set recommend to 0.
			new HucnHandler() {

				@Override
				protected void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (user.getRecommend() == 0) {
						isLogin = false;
					}
					else {
						autoLogin(context, user, new AjaxCallBack() {
							@Override
							public <T> void updateView(T t) {
								super.updateView(t);
								// Checked again because the user may cancel while the request is
								// running.
								if (user.getRecommend() == 0)
									return;
								if (t instanceof LoginResponse) {
									LoginResponse response = (LoginResponse) t;
									if (response.getUserInfo() != null) {
										User savedUser = saveUserInfo(context, response, null);
										DataCacheSharepreference.saveUser(context, savedUser);
										ToastUtil.showAnimationToast(context, HucnString.Lang("{0},欢迎您回来！", response.getUserInfo().getName()));
										// LoginSuccess fires only while isLogin is still true,
										// before onFinish resets it.
										if (HUCNSdk.getInstance().getSdkListener() != null && isLogin) {
											HUCNSdk.getInstance().getSdkListener().LoginSuccess(response.getUserId() + "", response.getSign(), response.getTimestamp() + "");
										}
										showPreAdv(context);
									}
								}
							}

							@Override
							public void onFinish() {
								super.onFinish();
								if (dialog.isShowing())
									dialog.dismiss();
								autoLogin = false;// 重置自动登录标示
								User loginUser = DataCacheSharepreference.getUser(mContext);
								// If the auto-login left no cached user, and login was requested
								// and no login page is open, the user is sent to the login page.
								if (user.getRecommend() != 0 && loginUser == null && login && logining == false && !context.isFinishing()) {
									go2Login(context);
								}
								isLogin = false;
							}
						});
					}
				}
			}.sendEmptyMessageDelayed(0, 3000L);

		}
		else if (login && logining == false) {
			go2Login(context);
		}
	}

	public void cancleLogin() {
		logining = false;
	}

	private void go2Login(Context context) {
		logining = true;
		Bundle bundle = new Bundle();
		bundle.putBoolean("SOFT_INPUT_ADJUST_PAN", true);
		PageManager.go2Activity(context, bundle, LoginFragment.TAG);
	}

	/**
	 * Drops the cached user and opens the login page unless it is already open.
	 */
	private void cancleAutoLogin(Context context) {
		autoLogin = false;
		DataCacheSharepreference.saveUser(context, null);
		if (logining == false) {
			go2Login(context);
		}
	}

	private HucnDialog initAutoLoginDialog(final Activity context, final User user) {

		return DialogUtils.showAutoLoginDialog(context, user.getName(), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				user.setRecommend(0);
				cancleAutoLogin(context);

			}
		}, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				user.setRecommend(0);
				cancleAutoLogin(context);
			}
		});

	}

	/**
	 * Confirming notifies the game through exitApp, then kills this process.
	 */
	private void showExitDialog(Context context) {

		DialogUtils.showExitDialog(context, new HucnCallback() {
			@Override
			public <T> void doSomeThing(T t) {
				if (HUCNSdk.getInstance().getSdkListener() != null) {
					HUCNSdk.getInstance().getSdkListener().exitApp();
				}
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}

	/**
	 * Returns null when the pull throws; unlike the other requests, no response handler is
	 * installed here.
	 */
	HeartPackage sendHeartbeatPackage(Context context) {
		HeartPackage hp = null;
		try {
			hp = ((SdkService) sv).pull();
		} catch (EdgException e) {

			e.printStackTrace();
		}
		return hp;
	}

	void autoLogin(Context context, User user, AjaxCallBack callBack) {
		// Set before any checks, so the flag is raised even when the password step fails early.
		isLogin = true;
		sv.setResponseHandler(new HucnDataCenter.ResponseHandler(context, callBack, false, true));
		String cc = user.getPassword();
		// The stored password is decrypted and only the text before the first underscore is sent;
		// for example, "abc_123" gives "abc".
		if (!HucnValidate.isEmpty(cc)) { // 解密
			cc = new HucnEncrypt("sign").getDecodeString(cc);
			if (!HucnValidate.isEmpty(cc)) {
				cc = cc.substring(0, cc.indexOf("_"));
			}
			else {
				// Fails the callback without sending a request when the password is empty or
				// cannot be decoded.
				callBack.onFailure("");
				return;
			}
		}
		else {
			callBack.onFailure("");
			return;
		}

		try {
			((SdkService) sv).autoLogin(cc);
		} catch (EdgException e) {

			e.printStackTrace();
			sv.getResponseHandler().onFailure(e.getErrorCode(), e.getMessage());
			sv.getResponseHandler().onFinish();
		}
	}


	/**
	 * On EdgException the error is only logged and callBack is not called.
	 */
	void loginServer(Context context, int gameServerId, AjaxCallBack callBack) {
		sv.setResponseHandler(new HucnDataCenter.ResponseHandler(context, callBack, false, false));
		try {
			((SdkService) sv).notifyGameLogin(gameServerId);
		} catch (EdgException e) {

			e.printStackTrace();
		}
	}

	void updateLevel(Context context, int gameServerId, int level) {
		sv.setResponseHandler(new HucnDataCenter.ResponseHandler(context, null, false, false));
		try {
			((SdkService) sv).notifyUpdateLevel(gameServerId, level);
		} catch (EdgException e) {

			e.printStackTrace();
		}
	}

	void updateNickName(Context context, int gameServerId, String nickName) {
		sv.setResponseHandler(new HucnDataCenter.ResponseHandler(context, null, false, false));
		try {
			((SdkService) sv).notifyUpdateNickName(gameServerId, nickName);
		} catch (EdgException e) {

			e.printStackTrace();
		}
	}

	/**
	 * 通知服务器充值是否成功
	 * 
	 * @param context
	 * @param isSuccess
	 * @param message
	 */
	void rechargeReceive(Context context, boolean isSuccess, String message) {
		sv.setResponseHandler(new HucnDataCenter.ResponseHandler(context, null, false, false));
		try {
			((SdkService) sv).notifyRechargeReceive(isSuccess, message);
		} catch (EdgException e) {

			e.printStackTrace();
		}
	}


	/**
	 * 通知服务器退出游戏
	 */
	void exitGame(Context context) {
		// destroy() runs in onFinish, after the server has answered. If sv is null, nothing is
		// sent and destroy is not called.
		try {
			if (sv != null) {
				sv.setResponseHandler(new HucnDataCenter.ResponseHandler(context, new AjaxCallBack() {
					@Override
					public void onFinish() {
						super.onFinish();
						destroy();
						Log.d("HUCNSdk", ">>>game exit ");
					}
				}, false, false));
				((SdkService) sv).notifyGameExit();
			}
		} catch (EdgException e) {

			e.printStackTrace();
		}
	}

	/**
	 * 获取推送数据
	 * 
	 * @param service
	 */
	void getPushData(final HUCNService service) {
		HucnPreference p = new HucnPreference(service);
		long now = System.currentTimeMillis();
		long preTime = p.getLong("PUSHTIMESTAMP", 0L);
		// Throttles fetches to one every 7200000 ms (2 hours). For example, a fetch 1 hour ago
		// gives 3600000 < 7200000, so only the next alarm is armed. Math.abs also covers a clock
		// set backwards, and a stored 0 means no fetch has happened yet.
		if (preTime != 0 && Math.abs(preTime - now) < 7200000L) {
			waitForNextPush(service);
		}
		else {
			// The timestamp is saved before the request, so a failed request still counts toward
			// the 2-hour window.
			p.setLong("PUSHTIMESTAMP", now);
			sv.setResponseHandler(new HucnDataCenter.ResponseHandler(service, new AjaxCallBack() {
				@Override
				public <T> void updateView(T t) {
					super.updateView(t);
					if (t instanceof PushData) {
						PushData data = (PushData) t;
						if (isValidData(service, "PUSHDATA", data)) {
							service.showNotification(data);
						}
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// Re-arms the alarm whenever the request finishes, so the cycle continues
					// after both success and failure.
					waitForNextPush(service);
				}
			}, false, false));
			try {
				sv.getPushData(MobileInfoHelper.getMetaData(service, "appid"));
			} catch (EdgException e) {

				e.printStackTrace();
			}
		}
	}

	private void waitForNextPush(Context service) {
		Bundle bundle = new Bundle();
		bundle.putString("module", "push");
		AlarmUtils.startAlarm(service, 1, 7200000L, bundle);
	}

	/**
	 * Remembers a hash of every accepted item as a comma-separated string under prev_content_key.
	 * It returns false when the hash is already there, so the same push is shown only once.
	 */
	boolean isValidData(Context context, String prev_content_key, ValidData data) {
		HucnPreference p = new HucnPreference(context);
		String _content = data.object2String();
		String _content_md5 = MD5.encode(_content);
		String pre_hasValid_data = p.getString(prev_content_key, "");
		boolean hasValid = true;
		if (pre_hasValid_data.contains(_content_md5)) {
			hasValid = false;
		}
		else {
			// Once the stored list grows past 500 characters, it restarts with just the new hash,
			// so older hashes are forgotten and their data could pass again.
			if (pre_hasValid_data.length() > 500) {
				pre_hasValid_data = "";
			}
			p.setString(prev_content_key, pre_hasValid_data + _content_md5 + ",");
		}
		return hasValid;
	}

	// 查询玩家领取的礼包码
	public void getIdCode(Context context, AjaxCallBack ajaxCallBack) {
		User loginUser = DataCacheSharepreference.getUser(context);
		// With no cached user nothing is sent and ajaxCallBack is never called.
		if (loginUser != null) {
			sv.setResponseHandler(new HucnDataCenter.ResponseHandler(context, ajaxCallBack, false, true));
			try {
				((SdkService) sv).getIdCode(loginUser.getUserId());
			} catch (EdgException e) {

				e.printStackTrace();
			}
		}
	}

	public void getRechargeInfo(Context context, long gameId, AjaxCallBack callBack) {
		sv.setResponseHandler(new HucnDataCenter.ResponseHandler(context, callBack, false, true));
		try {
			sv.rechargeInfo(gameId);
		} catch (EdgException e) {

			e.printStackTrace();
		}
	}

	public void getHbInfos(Context context, AjaxCallBack callBack) {
		sv.setResponseHandler(new HucnDataCenter.ResponseHandler(context, callBack, false, false));

		try {
			sv.getHbInfos();
		} catch (EdgException e) {

			e.printStackTrace();
		}
	}

	public void checkPromo(Context context, AjaxCallBack callBack, String giftCode, double money) {
		sv.setResponseHandler(new HucnDataCenter.ResponseHandler(context, callBack, true, true));

		try {
			sv.checkPromo(giftCode, money);
		} catch (EdgException e) {

			e.printStackTrace();
		}
	}

	public void recharge(Context context, RechargeForm rechargeForm, AjaxCallBack callBack) {
		sv.setResponseHandler(new HucnDataCenter.ResponseHandler(context, callBack, true, true));

		try {
			sv.recharge(rechargeForm);
		} catch (EdgException e) {

			e.printStackTrace();
		}

	}

	void startPushService(Context context) {
		L.i("启动服务，开始推送服务");
		Intent i = new Intent(context, HUCNService.class);
		i.putExtra("module", "push");
		context.startService(i);
	}

	/**
	 * Fetches the type 6 pop-up, keeps it in exitAd, and starts downloading its image so the image
	 * is ready later.
	 */
	private void queryExitAd(final Activity context) {
		if (context.isFinishing())
			return;
		getPopData(context, 6, new AjaxCallBack() {
			@Override
			public <T> void updateView(T t) {
				super.updateView(t);
				if (t instanceof PopAdvResponse) {
					exitAd = (PopAdvResponse) t;
					if (exitAd.getPopAdv() != null && !TextUtils.isEmpty(exitAd.getPopAdv().getImageUrl())) {
						AppHelper.doInThreadForMain(context, null, new Runnable() {

							@Override
							public void run() {
								ImageLoader.getInstance(context).download(context, exitAd.getPopAdv().getImageUrl());
							}

						}, 0);
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	void getPopData(Context context, int type, AjaxCallBack callBack) {
		sv.setResponseHandler(new HucnDataCenter.ResponseHandler(context, callBack, false, false));
		try {
			((SdkService) sv).getPopAdv(type);
		} catch (EdgException e) {

			e.printStackTrace();
		}
	}

	public void getPromotions(Context context, AjaxCallBack callBack) {
		sv.setResponseHandler(new HucnDataCenter.ResponseHandler(context, callBack, true, true));
		try {
			((SdkService) sv).getPromotions();
		} catch (EdgException e) {

			e.printStackTrace();
		}
	}

	public void getPromotionsDetail(Context context, AjaxCallBack callBack, long activityId) {
		sv.setResponseHandler(new HucnDataCenter.ResponseHandler(context, callBack, true, true));
		try {
			((SdkService) sv).getPromotionsDetail(activityId);
		} catch (EdgException e) {

			e.printStackTrace();
		}
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	/**
	 * Based on the cached user, not on the isLogin flag, which only marks an auto-login in
	 * progress.
	 */
	public boolean isLogined() {
		User loginUser = DataCacheSharepreference.getUser(mContext);
		return loginUser != null;
	}
	
}
