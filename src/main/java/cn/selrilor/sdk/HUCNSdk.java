/*
 * Runs a single SDK instance that ties a game's activity to account login, server login, a
 * heartbeat service, a floating menu and toast popups. The game calls Init or Login first to store
 * its activity and listener, then ServerLogin; only a successful server login sets isServerLogin
 * and isPlaying, starts the heartbeat, schedules a popup-ad fetch and shows the floating menu. The
 * static onResume and onPause hooks switch isPlaying, the screen observer and the float view on
 * and off from the stored flags. Heartbeat packets arrive at receiveHeartBeat, which shows message
 * toasts and sends any level or nickname buffered before server login. ExitServer and GameExit
 * clear the login flag and send intents to HUCNService.
 */
package cn.selrilor.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.selrilor.common.constans.HucnConfig;
import cn.selrilor.common.controller.HucnDataCenter;
import cn.selrilor.common.controller.PageManager;
import cn.selrilor.common.db.AppDBUtils;
import cn.selrilor.common.db.UserDBUtils;
import cn.selrilor.common.lan.HucnString;
import cn.selrilor.common.logic.DataCacheSharepreference;
import cn.selrilor.common.model.PopAdvResponse;
import cn.selrilor.common.model.User;
import cn.selrilor.common.model.domain.SDK_PopAdv;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.ui.MessageDetailsFragment;
import cn.selrilor.common.ui.WebFragment;
import cn.selrilor.common.ui.WelfareFragment;
import cn.selrilor.common.utils.AppHelper;
import cn.selrilor.common.utils.HucnHandler;
import cn.selrilor.common.utils.HucnValidate;
import cn.selrilor.common.utils.L;
import cn.selrilor.common.utils.ScreenObserver;
import cn.selrilor.common.view.ExitDialog;
import cn.selrilor.common.view.HucnToastView;
import cn.selrilor.sdk.ui.AccountFragment;
import cn.selrilor.sdk.view.FloatView;

import java.util.Timer;
import java.util.TimerTask;

public class HUCNSdk {

    /**
     * Game-supplied callback that computes extra payment info from the amount; Recharge(String,
     * IRecharge, double) wraps it into the HucnDataCenter form.
     */
    public static interface IRecharge {
    	public String getExtraInfo(double amount);
    }
	private static HUCNSdk instance;

	private HUCNSDkListener sdkListener;

	/**
	 * Game activity stored by init and replaced on each onResume after server login; float view,
	 * toasts, dialogs and service intents all use it.
	 */
	private Activity mActivity;

	/**
	 * Set only in the success callback of loginServer and cleared by ExitServer and
	 * GameExit(Handler); resume, the observer and the heartbeat-driven updates are gated on it.
	 */
	private boolean isServerLogin;

	/**
	 * serverId comes from ServerLogin and is the default for updates and recharge; level buffers
	 * the highest level reported while not server-logged-in, with 0 meaning nothing pending.
	 */
	private int level, serverId;

	/**
	 * Nickname buffered while not server-logged-in; null means nothing pending.
	 */
	private String nickName;

	private boolean isPlaying = false;
	// 专门做浮动窗口，新消息提示窗口等
	private FloatView floatView;

	/**
	 * Cleared when the screen goes off and set again when the user unlocks, so the float view
	 * stays hidden while locked.
	 */
	private boolean isScreenOn = true;
	// 监听屏幕是否锁屏类
	private ScreenObserver mScreenObserver;
	/**
	 * Popup-ad toast, created lazily in showPostToastView and paused or resumed with the
	 * lifecycle; message toasts use their own instances.
	 */
	private HucnToastView toastView;
	private ObserverListener observer;

	@Deprecated
	public static void onStop(Activity activity) {
		// Before server login only a screen observer left from a session that ended may be
		// registered; it is stopped, and nothing else was started.
		if (!getInstance().isServerLogin) {
			L.i("is not login in server");
			getInstance().stopObserver();
			return;
		}
		Log.d(HUCNSdk.class.getSimpleName(), ">>>hucnsdk onPause");

		getInstance().isPlaying = false;
		getInstance().stopObserver();
		// The data center's logining flag is touched only when an instance already exists.
		if (DataCenter.getInstance() != null) {
			DataCenter.getInstance(activity).logining = false;
		}
		if (getInstance().floatView != null) {
			getInstance().floatView.hide();
		}
		if (getInstance().toastView != null) {
			getInstance().toastView.onStop();
		}
	}

	public static void onPause(Activity activity) {
		onStop(activity);
	}

	public static void onResume(Activity activity) {
		Log.d(HUCNSdk.class.getSimpleName(), ">>>hucnsdk onResume");
		// Before server login a resume does nothing, not even store the activity.
		if (!getInstance().isServerLogin) {
			return;
		}
		getInstance().isPlaying = true;

		getInstance().mActivity = activity;
		// observer returns at once if an observer is already registered, so repeated resumes do
		// not stack them.
		getInstance().observer(activity);
		L.i("onResume>>isServerLogin=" + getInstance().isServerLogin);
		if (getInstance().isServerLogin && getInstance().floatView != null) {
			getInstance().showFloatView(10);
		}

		DataCenter.getInstance(activity).showPreAdv(activity);
	}

	/**
	 * Lazy singleton; every static lifecycle hook reaches the shared state through it.
	 */
	public static HUCNSdk getInstance() {
		if (instance == null) {
			instance = new HUCNSdk();
		}
		return instance;
	}

	private HUCNSdk() {
		isPlaying = false;
		isScreenOn = true;

	}

	@Deprecated
	private void destroy() {
		if (floatView != null) {
			floatView = null;
		}
	}

	private void getPopAdv(final Context context) {
		// A daemon timer is created per successful server login, and its task runs once.
		Timer timer = new Timer(true);
		TimerTask task = new TimerTask() {
			public void run() {
				
				DataCenter.getInstance(context).getPopData(context, 7, new AjaxCallBack() {
					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public <T> void updateView(T t) {
						super.updateView(t);
						if (t != null && t instanceof PopAdvResponse) {
							PopAdvResponse response = (PopAdvResponse) t;
							SDK_PopAdv popAdv = response.getPopAdv();
							// Only an ad that the data center validates under "adv" is shown;
							// showPostToastView moves the display to the UI thread.
							if (popAdv != null && DataCenter.getInstance(context).isValidData(mActivity, "adv", popAdv)) {
								showPostToastView(popAdv);
							}
						}
					}
				});
			}
		};
		// 登录服务器5分钟后拉取弹窗广告
		timer.schedule(task, 300000L);
	}

	private void go2Bbs() {
		// Needs the app config and an activity. Example: forum id 12 gives host + "/topic/12/1";
		// cc stays empty when no user is logged in.
		if (DataCenter.getInstance(mActivity).getAppConfig() != null && mActivity != null) {
			String cc = "";
			if (DataCenter.getInstance(mActivity).getLoginUser() != null) {
				cc = DataCenter.getInstance(mActivity).getLoginUser().getCc();
			}
			StringBuilder sb = new StringBuilder();
			sb.append(DataCenter.getInstance(mActivity).getAppConfig().getBbsHost());
			sb.append("/topic").append("/");
			sb.append(DataCenter.getInstance(mActivity).getAppConfig().getForumId());
			sb.append("/1");
			PageManager.go2BBSWeb(mActivity, sb.toString(), cc, true);
		}
	}

	/**
	 * Clamps the configured push frequency to at least 60 before storing it in the shared static
	 * rate: 30 becomes 60, 120 stays 120. Without a config the rate is left unchanged.
	 */
	private void initHeartBeat() {
		if (DataCenter.getInstance() != null && DataCenter.getInstance(mActivity).getAppConfig() != null ) {
			int frequency = DataCenter.getInstance(mActivity).getAppConfig().getPushFrequency();
			if (frequency < 60) {
				frequency = 60;
			}
			HucnConfig.HEARTBEAT_RATE = frequency;
		}
	}

	/**
	 * Shared by Init and Login; the table-creation calls run on every call of either.
	 */
	private void init(Activity activity, HUCNSDkListener sdkListener) {
		this.sdkListener = sdkListener;
		this.mActivity = activity;
		AppDBUtils.creatAppTable(activity);
		UserDBUtils.creatUserTable(activity);
	}

	private void observer(Activity activity) {

		if (mScreenObserver != null || !isServerLogin) {
			return;
		}
		if (observer == null) {
			observer = new ObserverListener();
		}
		// A new observer is created only after stopObserver has nulled the previous one.
		mScreenObserver = new ScreenObserver(activity);
		mScreenObserver.requestScreenStateUpdate(observer);
	}

	private void receiveMessageCount(int msgCount) {
		HucnHandler handler = new HucnHandler() {
			@Override
			protected void handleMessage(Message msg) {
				super.handleMessage(msg);
				showMessageToastView(msg.what);
			}
		};
		// The message count travels as the message's what value and comes back out in
		// handleMessage.
		handler.sendEmptyMessage(msgCount);
	}

	/**
	 * Used only on the exit path where the data center has an exit ad.
	 */
	private void showExitDialog() {
		String cc = "";
		if (DataCenter.getInstance(mActivity).getLoginUser() != null) {
			cc = DataCenter.getInstance(mActivity).getLoginUser().getCc();
		}
		ExitDialog dialog = new ExitDialog(mActivity);
		dialog.show(DataCenter.getInstance(mActivity).getExitAd(), cc);
	}

	@SuppressLint("HandlerLeak")
	private void showFloatView(int delay) {
		AppHelper.doInThreadForMain(mActivity, new Runnable() {
			@Override
			public void run() {
				if (isServerLogin && isScreenOn) {
					if (floatView == null && mActivity != null) {
						floatView = FloatView.create(mActivity);
						floatView.initListener(new OnMenuClickListener());
					}

					if (isPlaying && floatView != null && DataCenter.getInstance(mActivity).getAppConfig() != null
							&& !DataCenter.getInstance(mActivity).getAppConfig().isHideIcon()) {
						floatView.show();
					} else {
						Log.d("HUCN", "no show float menu");
					}
					if (toastView != null) {
						toastView.onResume();
					}
				}
				L.i("HUCNSdk showFloatView " + isServerLogin + "---" + isScreenOn);
			}
		}, null, delay);
	}

	private void showMessageToastView(final int msgCount) {
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				User user = DataCenter.getInstance(mActivity).getLoginUser();
				// Checked again inside the runnable because server login may have ended before it
				// runs.
				if (!isServerLogin || user == null) {
					return;
				}
				if (user.getCc() == null) {
					return;
				}
				// Each new-message toast gets its own view, separate from the ad toast field.
				HucnToastView toastView = new HucnToastView(mActivity);
				// Strips the last 12 characters of cc to get the numeric user id; as in go2Message,
				// a cc too short to hold an id prefix falls back to getUserId.
				long userId = user.getUserId();
				if (user.getCc().length() > 12) {
					userId = Long.parseLong(user.getCc().substring(0, user.getCc().length() - 12));
				}
				String show_content = HucnString.Lang("你有{0}条新消息！", String.valueOf(msgCount));
				
				// The flag marks unread messages; clicking the toast or opening the message list
				// clears it.
				if(floatView!=null){
					floatView.showFlagView();
				}

				toastView.show(show_content, userId, new HucnToastView.OnClickListener() {

					@Override
					public void onClick() {
						if(floatView!=null){
							floatView.hideFlagView();
						}
					}
				});
			}
		});
	}

	private void showPostToastView(final SDK_PopAdv popAdv) {
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The ad toast is reused across ads once created.
				if (toastView == null)
					toastView = new HucnToastView(mActivity);
				toastView.show(popAdv, new HucnToastView.OnClickListener() {

					@Override
					public void onClick() {
						String cc = "";
						if (DataCenter.getInstance(mActivity).getLoginUser() != null) {
							cc = DataCenter.getInstance(mActivity).getLoginUser().getCc();
						}
						PageManager.go2BBSWeb(mActivity, popAdv.getAdvUrl(), cc,false);
					}
				},isScreenOn);
			}
		});
	}

	/**
	 * The rate is set before the start intent is sent.
	 */
	private void startHeartBeat() {
		initHeartBeat();
		startOrStopHeartBeat(false);
	}

	/**
	 * 启动或停止心跳
	 * 
	 * @param isStop
	 */
	private void startOrStopHeartBeat(boolean isStop) {
		// Requires mActivity; one service handles both start and stop, told apart by the module
		// and stopHeartbeat extras.
		Intent it = new Intent(mActivity, HUCNService.class);
		it.putExtra("module", "heartbeat");
		it.putExtra("stopHeartbeat", isStop);
		mActivity.startService(it);
		L.i(HUCNSdk.class.getSimpleName(), "startOrStopHeartBeat   isStop=" + isStop);
	}

	private void stopObserver() {
		// Nulling the reference lets observer() register a fresh one later.
		if (mScreenObserver != null) {
			mScreenObserver.stopScreenStateUpdate();
			mScreenObserver = null;
		}
	}

	/**
	 * Sends values buffered before server login through the public update methods, which send and
	 * clear them once logged in. Example: level 8 buffered, then the first heartbeat calls
	 * UpdateLevel(8), which sends it for serverId and resets level to 0.
	 */
	private void updateInfo() {
		if (level > 0) {
			UpdateLevel(level);
			level = 0;
		}
		if (!TextUtils.isEmpty(nickName)) {
			UpdateNickName(nickName);
			nickName = null;
		}
	}

	/**
	 * Called for each heartbeat packet; a count of 0 or less shows no toast.
	 */
	protected void receiveHeartBeat(int message_count) {
		L.i("HUCNSdk", ">>>receive pack...");
		if (message_count > 0) {
			receiveMessageCount(message_count);
		}
		updateInfo();
	}

	/**
	 * 退出服务器
	 */
	public void ExitServer() {
		// The screen observer is not stopped here; the next onPause or onStop stops it because
		// isServerLogin is now false.
		level = 0;
		serverId = 0;
		nickName = null;
		isServerLogin = false;
		isPlaying = false;
		startOrStopHeartBeat(true);
		if (floatView != null) {
			floatView.hide();
		}
		Log.d(HUCNSdk.class.getSimpleName(), ">>>hucnsdk ExitServer");
	}

	/**
	 * 退出游戏调用，显示退出对话框
	 */
	public void GameExit() {
		// Posting to the main looper lets the game call this from any thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isNormalExit()) {
					showExitDialog();
				}
			}
		});
	}

	/**
	 * Returns true only when there is an activity and the data center has an exit ad. Otherwise,
	 * with an activity, it shows the plain exit dialog tied to sdkListener and returns false, so
	 * the caller's own exit steps are skipped.
	 */
	private boolean isNormalExit() {
		if (mActivity != null) {
			if (DataCenter.getInstance(mActivity) == null
					|| DataCenter.getInstance(mActivity).getExitAd() == null) {
				ExitDialog exitDialog = new ExitDialog(mActivity);
				exitDialog.show(sdkListener);
				Log.d(HUCNSdk.class.getSimpleName(), ">>>hucnsdk exit");
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 退出游戏调用，完成后通知 handler
	 * 
	 * @param handler
	 */
	public void GameExit(final Handler handler) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Log.d(HUCNSdk.class.getSimpleName(), ">>>hucnsdk exit");
				if (isNormalExit()) {
					// Cleared before onPause so that onStop returns early, stopping only the screen
					// observer; the float view is hidden here directly instead.
					isServerLogin = false;
					if (floatView != null) {
						floatView.hide();
					}
					if (mActivity != null) {
						L.i("启动服务，退出游戏," + serverId + "-" + nickName + "-" + level);
						// The exit intent carries the buffered level, nickname, server id and the
						// session id.
						Intent it = new Intent(mActivity, HUCNService.class);
						it.putExtra("level", level);
						it.putExtra("nick", nickName);
						it.putExtra("serverId", serverId);
						it.putExtra("module", "exit");
						it.putExtra("cc", DataCenter.getInstance(mActivity).getSessionId());
						mActivity.startService(it);
					}
					if (handler != null) {
						// The handler gets what 0 only on the exit-ad path.
						handler.sendEmptyMessage(0);
					}
					if(sdkListener != null) {
					    sdkListener.exitApp();
					}
					// onPause runs after isServerLogin was cleared, so it only stops the screen
					// observer.
					onPause(mActivity);
					// Dropping the float view reference makes the next server login create a new
					// one.
					destroy();
				}
			}
		});

	}

	public Activity getGameActivity() {
		return this.mActivity;
	}
	
	public HUCNSDkListener getSdkListener() {
        return sdkListener;
    }

	/**
	 * 初始化SDK
	 * 
	 * @param activity
	 * @param sdkListener
	 */
	public void Init(Activity activity, HUCNSDkListener sdkListener) {
		init(activity, sdkListener);
		DataCenter.getInstance(mActivity).init(activity, false);
	}

	/**
	 * 登陆SDK
	 * 
	 * @param activity
	 * @param sdkListener
	 */
	public void Login(Activity activity, HUCNSDkListener sdkListener) {
		init(activity, sdkListener);
		DataCenter.getInstance(mActivity).login(activity);
	}

	/**
	 * websitetype becomes the last path segment. Example: game id 5 and "news" give SERVER +
	 * "/game/5/news", with "?cc=" and the user's cc added when a user is logged in.
	 */
	public void OpenWebsite(String websitetype) {

		if (mActivity != null) {
			Bundle bundle = new Bundle();
			// Fallback address used when the app config is missing; with a config, the login
			// user's cc is added once an account has logged in.
			String url = "http://bbs.example";
			if (DataCenter.getInstance(mActivity).getAppConfig() != null) {
				url = URLs.SERVER + "/game" + "/" + DataCenter.getInstance(mActivity).getAppConfig().getGameId() + "/" + websitetype;
				if (DataCenter.getInstance(mActivity).getLoginUser() != null) {
					url = url + "?cc=" + DataCenter.getInstance(mActivity).getLoginUser().getCc();
				}
			}
			bundle.putString("url", url);
			bundle.putString("title", "游戏中心");
			PageManager.go2Activity(mActivity, bundle, WebFragment.TAG);
			mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}
	
	@Deprecated
	public void Recharge(Bundle bundle){
		if(null == bundle){
			bundle = new Bundle();
		}
		
		if(bundle.getInt("serverId") == 0){
			bundle.putInt("serverId", serverId);
		}
		double amount = bundle.getDouble("amount");
		
		// The amount is saved before validation, so even a rejected amount is stored.
		DataCacheSharepreference.saveAmount(mActivity,amount);
		if(amount == 0){
			// The double under "amount" is overwritten by a string here; 0 becomes the default
			// "100".
			bundle.putString("amount", "100");
		}else if(amount < 1 || amount > 99999){
			return;
		}
		else{
			// Example: 50.0 prints as "50.0" and becomes "50"; 12.5 stays "12.5".
			String amountStr = amount+"";
			if(amountStr.endsWith(".0")){
				amountStr= amountStr.replace(".0", "");
			}
			bundle.putString("amount", amountStr);
			
		}
		// Absent flags are stored explicitly as false; a true value is kept.
		if(!bundle.getBoolean("once")){
			bundle.putBoolean("once", false);
		}
		if(!bundle.getBoolean("hideunit")){
			bundle.putBoolean("hideunit", false);
		}
		bundle.putBoolean("debug", DataCenter.getInstance(mActivity).getAppConfig().isDebug());
		bundle.putString("username", DataCenter.getInstance(mActivity).getLoginUser().getName());
		bundle.putInt("payType", DataCenter.getInstance(mActivity).getAppConfig().getPayType());
		PageManager.recharge(mActivity, bundle);
	}

	@Deprecated
	public void Recharge(String serverId) {
		Recharge(serverId, null);
	}

	@Deprecated
	public void Recharge(String serverId, double amount) {
		Recharge(serverId, null, null, amount);
	}
	
	/***
	 * 提供接口，让游戏根据金额提供附加信息
	 * @param serverId
	 * @param listener 为空时附加信息为空
	 * @param amount
	 */
	public void Recharge(String serverId, final IRecharge listener, double amount){
		// The listener is installed after the recharge call; with a null listener the callback
		// returns null.
		Recharge(serverId, null, null, amount);
		DataCenter.getInstance().setIRecharge(new HucnDataCenter.IRecharge() {
			
			@Override
			public String getExtraInfo(double amount) {
				if(listener != null){
					return listener.getExtraInfo(amount);
				}else{
					return null;
				}
			}
		});
	}

	@Deprecated
	public void Recharge(String serverId, String extraInfo) {
		Recharge(serverId, extraInfo, null);
	}

	@Deprecated
	public void Recharge(String serverId, String extraInfo, String notifyurl) {
		Recharge(serverId, extraInfo, notifyurl, 0);
	}

	@Deprecated
	public void Recharge(String serverId, String extraInfo, String notifyurl, double amount) {
		Recharge(serverId, extraInfo, notifyurl, amount, false);
	}

	@Deprecated
	public void Recharge(String serverId, String extraInfo, String notifyurl, double amount, boolean once) {
		// Does nothing unless an activity, app config and login user are all present.
		if (mActivity != null && DataCenter.getInstance(mActivity).getAppConfig() != null && DataCenter.getInstance(mActivity).getLoginUser() != null) {
			Bundle bundle = new Bundle();
			try {
				// A non-numeric serverId is printed and skipped, so getInt later reads 0 and
				// Recharge(Bundle) falls back to the stored serverId.
				bundle.putInt("serverId", Integer.parseInt(serverId));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!HucnValidate.isEmpty(extraInfo)) {
				bundle.putString("extraInfo", extraInfo);
			}
			if (!HucnValidate.isEmpty(notifyurl)) {
				bundle.putString("notifyUrl", notifyurl);
			}
			bundle.putDouble("amount", amount);
			bundle.putBoolean("once", once);

			Recharge(bundle);
		}

	}

	public void RechargeReceive(boolean rechargeResult, String dealid) {
		Log.d(HUCNSdk.class.getSimpleName(), ">>>hucnsdk rechargeReceive");
		if (isServerLogin && mActivity != null) {
			DataCenter.getInstance(mActivity).rechargeReceive(mActivity, rechargeResult, dealid);
		}
	}

	/**
	 * 登录服务器，请传入服务器ID
	 * 
	 * @param serverId
	 *            服务器ID
	 */
	public void ServerLogin(int serverId) {
		// Requires a prior account login through the data center; otherwise nothing is sent.
		if (mActivity != null && DataCenter.getInstance(mActivity).isLogined()) {
			// Values buffered before this call are dropped; ones reported while the request is
			// pending are sent by the first heartbeat.
			level = 0;
			nickName = null;
			this.serverId = serverId;
			Log.d(getClass().getSimpleName(), ">>>hucnsdk server login");
			DataCenter.getInstance(mActivity).loginServer(mActivity, serverId, new AjaxCallBack() {

				@Override
				public void onFailure(String t) {
					super.onFailure(t);
					Log.e("HUCNSDK",t);
				}

				@Override
				public <T> void updateView(T obj) {
					super.updateView(obj);
					// Both flags are set before the heartbeat and float view start, because
					// showFloatView checks them when it runs.
					isPlaying = true;
					isServerLogin = true;
					startHeartBeat();
					Log.d("HUCNSdk", ">>>hucnsdk server login success");
					getPopAdv(mActivity);
					showFloatView(2000);
				}
			});
		}
	}

	public void UpdateLevel(int newLevel) {
		UpdateLevel(serverId, newLevel);
	}

	public void UpdateLevel(int serverId, int newLevel) {
		Log.d(HUCNSdk.class.getSimpleName(), ">>>hucnsdk updateLevel:" + newLevel + "-" + isServerLogin);
		
		// Keeps the highest level: reporting 5 then 3 before login leaves level at 5.
		if (this.level < newLevel) {
			this.level = newLevel;// 存储最大的等级
		}
		// A level of 0 is never sent; after sending, nothing is left pending.
		if (isServerLogin && mActivity != null && newLevel != 0) {
			DataCenter.getInstance(mActivity).updateLevel(mActivity, serverId, newLevel);
			this.level = 0;// 立即将等级置0
		}
	}

	public void UpdateNickName(int serverId, String nickname) {
		Log.d(HUCNSdk.class.getSimpleName(), ">>>hucnsdk updateNickName:" + nickname + "-" + isServerLogin);
		// Only a non-empty nickname is buffered, but once logged in the given value is sent even
		// if empty, and the buffer is cleared.
		if (!TextUtils.isEmpty(nickname)) {
			if(!nickname.equals(this.nickName)){
				this.nickName = nickname;
			}
		}
		if (isServerLogin && mActivity != null) {
			DataCenter.getInstance(mActivity).updateNickName(mActivity, serverId, nickname);
			this.nickName = null;
		}
	}

	public void UpdateNickName(String nickname) {
		UpdateNickName(serverId,nickname);
	}

	/**
	 * Float-view menu handlers; each opens its page from the stored activity.
	 */
	private class OnMenuClickListener implements FloatView.IClickMenu {
		@Override
		public void go2Account() {
			Bundle bundle = new Bundle();
			bundle.putBoolean("portrait", true);
			PageManager.go2Activity(mActivity, bundle, AccountFragment.TAG);
		        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		}

		@Override
		public void go2BBS() {
			go2Bbs();
		}

		@Override
		public void go2Gift() {
			Bundle bundle = new Bundle();
			// The game id is cast to int for the bundle.
			int gameId = (int) DataCenter.getInstance(mActivity).getAppConfig().getGameId();
			bundle.putInt("gameId", gameId);
			bundle.putBoolean("portrait", true);
			bundle.putString("title", "福利");
			PageManager.go2Activity(mActivity, bundle, WelfareFragment.TAG);
		}

		@Override
		public void go2Message() {
			if(floatView!=null){
				floatView.hideFlagView();
			}
			User usr = DataCenter.getInstance(mActivity).getLoginUser();
			// Assumes a logged-in user; the id from cc replaces getUserId only when cc is longer
			// than 12.
			long uid = usr.getUserId();
			// cc 去掉末尾12位即为用户ID
			if (usr.getCc() != null && usr.getCc().length() > 12) {
				uid = Long.parseLong(usr.getCc().substring(0, usr.getCc().length() - 12));
			}
			PageManager.go2MessageListFragment(mActivity, uid);

		}

		@Override
		public void go2Service() {
			User usr = DataCenter.getInstance(mActivity).getLoginUser();
			// cc 去掉末尾12位即为用户ID
			if (usr != null && usr.getCc() != null && usr.getCc().length() > 12) {
				String uid = usr.getCc().substring(0, usr.getCc().length() - 12);
				try {
					Bundle bundle = new Bundle();
					long id = Long.parseLong(uid);
					// touid 1 is passed as is.
					bundle.putLong("touid", 1);
					bundle.putLong("uid", id);
					bundle.putBoolean("showTip", true);
					bundle.putBoolean("portrait", true);
					bundle.putString("url", usr.getPhotoUrl());
					bundle.putString("username", "客服");
					PageManager.go2Activity(mActivity, bundle, MessageDetailsFragment.TAG);
				        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class ObserverListener implements ScreenObserver.ScreenStateListener {

		/**开屏 */
		@Override
		public void onScreenOn() {
		}

		/**锁屏 */
		@Override
		public void onScreenOff() {
			isScreenOn = false;
			if (floatView != null) {
				floatView.hide();
			}
		}

		@Override
		public void onUserPresent() {
			// Only restores the view when the screen had gone off, so repeated unlock events do
			// not show it again.
			if(!isScreenOn && isServerLogin){
				isScreenOn = true;
				showFloatView(5);
			}
			L.i("Screen onUserPresent!");
		}

	}

}
