/*
 * Acts as a singleton facade over a BaseService for account, password-recovery, messaging, gift,
 * upload and ad calls. Each request method first sets a ResponseHandler or raw handler on the
 * shared service and then issues the request. Login and register results pass through
 * saveUserInfo. That method stamps the user with the response's cc and id, stores an encoded
 * password in the user database, rewrites or removes the account file, and gives cc to
 * HttpManager. ResponseHandler checks connectivity when built, can show a loading dialog, forwards
 * start, success, failure and finish to an AjaxCallBack, and can toast errors. getUserFromFile
 * reverses the account-file encoding to rebuild a user.
 */
package cn.selrilor.common.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.selrilor.common.bitmap.ImageLoader;
import cn.selrilor.common.db.UserDBUtils;
import cn.selrilor.common.exc.EdgException;
import cn.selrilor.common.logic.DataCacheSharepreference;
import cn.selrilor.common.model.AuthForm;
import cn.selrilor.common.model.BindMobileForm;
import cn.selrilor.common.model.LoginResponse;
import cn.selrilor.common.model.PasswordProtectionForm;
import cn.selrilor.common.model.ResetPasswordByBindMobileForm;
import cn.selrilor.common.model.User;
import cn.selrilor.common.model.domain.SDK_PopAdv;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.net.HttpManager;
import cn.selrilor.common.net.NetWorkHelper;
import cn.selrilor.common.net.core.AjaxParams;
import cn.selrilor.common.net.core.AsyncHttpResponseHandler;
import cn.selrilor.common.utils.AppHelper;
import cn.selrilor.common.utils.BASE64;
import cn.selrilor.common.utils.DialogUtils;
import cn.selrilor.common.utils.FileHelper;
import cn.selrilor.common.utils.HucnEncrypt;
import cn.selrilor.common.utils.HucnHandler;
import cn.selrilor.common.utils.HucnValidate;
import cn.selrilor.common.utils.JsonUtil;
import cn.selrilor.common.utils.L;
import cn.selrilor.common.utils.ToastUtil;
import cn.selrilor.common.view.PopLayout;
import cn.selrilor.sdk.BaseService;

import java.io.File;
import java.io.FileNotFoundException;

public class HucnDataCenter{
	/**
	 * Set only by Init, so it can hold a subclass built through the protected constructor. It is
	 * null until Init runs and again after destroy.
	 */
	protected static HucnDataCenter instance;
	/**
	 * Every request method calls through this field, but nothing in this class assigns it. A
	 * subclass or Init caller must set it before any request, or those calls throw
	 * NullPointerException.
	 */
	protected BaseService sv;
	/**
	 * Only stored and returned here; no method in this class calls the hook.
	 */
	private IRecharge iRecharge;

	protected HucnDataCenter() {
	}

	public static void Init(HucnDataCenter instance) {
		HucnDataCenter.instance = instance;
	}

	/**
	 * Returns null instead of throwing when Init has not run or destroy has cleared it, so callers
	 * must check.
	 */
	public static HucnDataCenter getInstance() {
		if (HucnDataCenter.instance == null) {
			L.i("HucnDataCenter instance is null");
		}
		return HucnDataCenter.instance;
	}
	
	public BaseService getService(){
		return sv;
	}
	
	public void setIRecharge(IRecharge iRecharge){
		this.iRecharge = iRecharge;
	}
	
	public IRecharge getIRecharge(){
		return iRecharge;
	}
	
	/**
	 * Clears only the static reference; the old object's service and recharge hook are left as
	 * they were.
	 */
	public void destroy() {
		instance = null;
	}

	/**
	 * 用户登录
	 * @param context
	 * @param uname
	 * @param upassw
	 * @param save - 是否需要保存密码到本地文件
	 * @param callback
	 */
	public void login(final Activity context, final String uname, final String upassw, final boolean save,
			final IUser callback) {
		// Flow: set a handler with dialog, error toast and cancellable dialog all on, then send
		// the form; the result arrives in updateView below.
		AuthForm authForm = new AuthForm();
		authForm.setName(uname);
		authForm.setPassword(upassw);
		sv.setResponseHandler(new ResponseHandler(context, new AjaxCallBack() {

			@Override
			public <T> void updateView(T t) {
				if (t instanceof LoginResponse) {
					LoginResponse respone = (LoginResponse) t;
					if (respone.getUserInfo() != null) {
						User u = null;
						// With save false the empty string is passed, so saveUserInfo still writes
						// the database row but skips the recommend flag. The account file is then
						// deleted and not rewritten.
						if (save) {
							u = saveUserInfo(context, respone, upassw);
						} else {
							u = saveUserInfo(context, respone, "");
						}
						
						DataCacheSharepreference.saveUser(context, u);
						// The callback fires only when the response carries user info; every other
						// outcome ends in a toast and no callback.
						callback.doSuccess(respone);
					}else{
						ToastUtil.showMessage(context, "登录失败，返回用户信息错误！");
					}
				} else {
					ToastUtil.showMessage(context, "登录失败，返回用户信息错误！");
				}
			}
		}, true, true, true));
		// A failure to issue the request is only printed, so the caller gets neither a callback
		// nor a toast.
		try {
			sv.login(authForm);
		} catch (EdgException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册
	 * @param context
	 * @param name
	 * @param pass
	 * @param iUser
	 */
	public void register(final Activity context, final String name, final String pass,
			final IUser iUser) {
		AuthForm authForm = new AuthForm();
		authForm.setName(name);
		authForm.setPassword(pass);
		sv.setResponseHandler(new ResponseHandler(context,
				new AjaxCallBack() {
					@Override
					public <T> void updateView(T t) {
						// Unlike login, the typed password is always passed on. A non-empty
						// password therefore always produces an account file after registration.
						super.updateView(t);
						if (t instanceof LoginResponse) {
							LoginResponse respone = (LoginResponse) t;
							User u = saveUserInfo(context, respone, pass);
							DataCacheSharepreference.saveUser(context, u);
							iUser.doSuccess(respone);
						}else{
							ToastUtil.showMessage(context, "注册失败，返回用户信息错误！");
						}
					}
				}, true, true));
		try {
			sv.regist(authForm);
		} catch (EdgException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 检测用户名是否可用
	 * @param context
	 * @param uname - 用户名
	 * @param callBack
	 */
	public void checkAccount(Context context, String uname, AjaxCallBack callBack){
		// Dialog and error toast are both off, so the availability check runs silently and reports
		// only through callBack.
		sv.setResponseHandler(new ResponseHandler(context, callBack, false, false));
		try {
			sv.verifyUserName(uname);
		} catch (EdgException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得用本机Imei注册的账号
	 * @param context
	 * @param position - 页码
	 * @param callBack
	 * @param showToast - 加载错误是否给与提示
	 */
	public void getAccounts(Context context, int position, AjaxCallBack callBack, boolean showToast){
		sv.setResponseHandler(new ResponseHandler(context, callBack, false, showToast));
		try {
			sv.getAccountsOfImei(position);
		} catch (EdgException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获得密保问题
	 * @param context
	 * @param callBack
	 * @param uid - 用户名
	 */
	public void getPasswordProtection(Context context, AjaxCallBack callBack, String uid){
		// The three flags are showDialog, showErrorToast and canCancelDailog. The four-argument
		// form used by the reset and set methods leaves the loading dialog not cancellable by the
		// user.
		sv.setResponseHandler(new ResponseHandler(context, callBack, true, true, true));
		try {
			sv.getPasswordProtection(uid);
		} catch (EdgException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 设置密保问题
	 * @param context
	 * @param callBack
	 * @param pf
	 */
	public void setPasswordProtection(Context context, AjaxCallBack callBack, PasswordProtectionForm pf){
		sv.setResponseHandler(new ResponseHandler(context, callBack, true, true));
		try {
			sv.setPasswordProtection(pf);
		} catch (EdgException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取手机短信验证码
	 * @param context
	 * @param callBack
	 * @param mobile - 手机号码
	 * @param type
	 */
	public void getSMSVerifyCode(Context context, AjaxCallBack callBack, String mobile, int type){
		sv.setResponseHandler(new ResponseHandler(context, callBack, true, true, true));
		try {
			sv.getSMSVerifyCode(mobile, type);
		} catch (EdgException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 验证短信验证码是否正确
	 * @param context
	 * @param callBack
	 * @param mobile - 手机号码
	 * @param code - 短信验证码
	 */
	public void checkSMSVerifyCode(Context context, AjaxCallBack callBack, String mobile, String code){
		sv.setResponseHandler(new ResponseHandler(context, callBack, true, true, true));
		try {
			sv.checkSMSVerifyCode(mobile, code);
		} catch (EdgException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断通行证用户名和密码是否正确
	 * @param context
	 * @param callBack
	 * @param authForm - 通行证用户名和密码
	 */
	public void verifyUser(Context context, AjaxCallBack callBack, AuthForm authForm){
		sv.setResponseHandler(new ResponseHandler(context, callBack, true, true, true));
		try {
			sv.verify(authForm);
		} catch (EdgException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 绑定手机
	 * @param context
	 * @param callBack
	 * @param bindMobileForm
	 */
	public void bindMobileNumber(Context context, AjaxCallBack callBack, BindMobileForm bindMobileForm){
		sv.setResponseHandler(new ResponseHandler(context, callBack, true, true, true));
		try {
			sv.bindMobileNumber(bindMobileForm);
		} catch (EdgException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 验证手机短信
	 * @param context
	 * @param callBack
	 * @param mobileForm
	 */
	public void verifyMobile(Context context, AjaxCallBack callBack, ResetPasswordByBindMobileForm mobileForm){
		sv.setResponseHandler(new ResponseHandler(context, callBack, true, true, true));
		try {
			sv.verifyMobile(mobileForm);
		} catch (EdgException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 判断验证码是否可用
	 * @param context
	 * @param callBack
	 * @param smsCode
	 */
	public void verifySMSVerifyCode(Context context, AjaxCallBack callBack, String smsCode){
		sv.setResponseHandler(new ResponseHandler(context, callBack, true, true, true));
		try {
			sv.verifySMSVerifyCode(smsCode);
		} catch (EdgException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * 验证密保问题和答案是否配对
	 * @param context
	 * @param callBack
	 * @param pf - 密保问题ID、答案、用户名
	 */
	public void verifyPasswordProtection(Context context, AjaxCallBack callBack, PasswordProtectionForm pf){
		sv.setResponseHandler(new ResponseHandler(context, callBack, true, true, true));
		try {
			sv.verifyPasswordProtection(pf);
		} catch (EdgException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 通过绑定的手机号码修改密码
	 * @param context
	 * @param callBack
	 * @param rpbmf - 密码再次输入和用户名
	 */
	public void resetPasswordByMobileVerifyCode(Context context, AjaxCallBack callBack, ResetPasswordByBindMobileForm rpbmf){
		sv.setResponseHandler(new ResponseHandler(context, callBack, true, true));
		try {
			sv.resetPasswordByMobileVerifyCode(rpbmf);
		} catch (EdgException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 通过原密码修改密码
	 * @param context
	 * @param callBack
	 * @param authForm - 用户名，密码
	 * @param newPassword - 新密码
	 */
	public void resetPasswordByPassword(Context context, AjaxCallBack callBack, AuthForm authForm, String newPassword){
		sv.setResponseHandler(new ResponseHandler(context, callBack, true, true));
		try {
			sv.resetPasswordByPassword(authForm, newPassword);
		} catch (EdgException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 通过密保问题修改密码
	 * @param context
	 * @param callBack
	 * @param pf - 密保问题ID、答案、用户名和密码
	 */
	public void resetPasswordByProtection(Context context, AjaxCallBack callBack, PasswordProtectionForm pf){
		sv.setResponseHandler(new ResponseHandler(context, callBack, true, true));
		try {
			sv.resetPasswordByProtection(pf);
		} catch (EdgException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 通过画面信息修改密码
	 * @param context
	 * @param callBack
	 * @param authForm - 用户名、密码
	 */
	public void resetPasswordByImei(Context context, AjaxCallBack callBack, AuthForm authForm){
		sv.setResponseHandler(new ResponseHandler(context, callBack, true, true));
		try {
			sv.resetPasswordByImei(authForm);
		} catch (EdgException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得信息列表
	 * @param context
	 * @param callBack
	 * @param page - 页码
	 * @param pagesize - 页数
	 * @param showDialog - 是否显示加载窗口
	 */
	public void getListMessages(Context context, AjaxCallBack callBack, int page, int pagesize, boolean showDialog){
		// The caller decides on the dialog, so a background refresh of the list can run without
		// one.
		sv.setResponseHandler(new ResponseHandler(context, callBack, showDialog, true, true));
		try {
			sv.getListMessage(page, pagesize);
		} catch (EdgException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得与某人的对话
	 * @param context
	 * @param callBack
	 * @param touid - 对方用户ID
	 * @param page - 页码
	 * @param pagesize - 页数
	 * @param showDialog - 是否显示加载窗口
	 */
	public void getDialogMessages(Context context, AjaxCallBack callBack, long touid, int page, int pagesize, boolean showDialog){
		sv.setResponseHandler(new ResponseHandler(context, callBack, showDialog, true));
		try {
			sv.getDialogMessage(touid, page, pagesize);
		} catch (EdgException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送消息
	 * @param context
	 * @param callBack
	 * @param takeuser - 要发送的用户ID
	 * @param content - 内容
	 * @param sendUid - 我的用户ID
	 */
	public void sendMessage(Context context, AjaxCallBack callBack, long takeuser, String content, int sendUid){
		sv.setResponseHandler(new ResponseHandler(context, callBack, false, true));
		try {
			sv.sendMessage(takeuser, content, sendUid);
		} catch (EdgException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获得未读信息
	 * @param context
	 * @param callBack
	 * @param tuid - 我的用户ID
	 */
	public void getUnReadMessage(Context context, AjaxCallBack callBack, long tuid){
		sv.setResponseHandler(new ResponseHandler(context, callBack, false, true));
		try {
			sv.getUnReadMessage(tuid);
		} catch (EdgException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除消息
	 * @param context
	 * @param mid - 消息ID
	 */
	public void deleteMessageById(Context context, int mid){
		// With showDialog false no loading dialog is made, so the dismiss listener that touches
		// callBack is never set. Every other handler path checks callBack for null.
		sv.setResponseHandler(new ResponseHandler(context, null, false, true));
		try {
			sv.deleteMessageById(mid);
		} catch (EdgException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除与某人的讨论主题
	 * @param context
	 * @param uid - 要删除的用户ID
	 */
	public void deleteDialogMessage(Context context, int uid){
		sv.setResponseHandler(new ResponseHandler(context, null, false, true));
		try {
			sv.deleteDialogMessage(uid);
		} catch (EdgException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获得Oauth值
	 * @param context
	 * @param callBack
	 * @param tipid- 消息提示ID
	 */
	public void getOauthString(Context context,AjaxCallBack callBack, String tipid){
		// The session id is read from shared preferences at call time and sent together with the
		// tip id.
		String sid = DataCacheSharepreference.getSessionId(context);
		sv.setResponseHandler(new ResponseHandler(context, callBack, true, true, true));
		try {
			sv.getOauthString(tipid, sid);
		} catch (EdgException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 上传文件
	 * @param context
	 * @param file
	 * @param callBack
	 */
	public void upload(Context context, File file,AsyncHttpResponseHandler callBack){
		AjaxParams params = new AjaxParams();
		try {
			// When the file cannot be opened the method returns before any handler is set or
			// request made, so the caller's handler is never told.
			params.put("file", file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		// A raw AsyncHttpResponseHandler is used here, so there is no network check, loading
		// dialog or error toast from ResponseHandler.
		sv.setResponseHandler(callBack);
		try {
			sv.upload(params);
		} catch (EdgException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据游戏ID获得礼包列表
	 * @param callBack
	 * @param gameId
	 * @param pagesize - 分页
	 * @param isShowDialog - 是否显示加载窗口
	 */
	public void getGiftsByGameId(Context context, AjaxCallBack callBack, int gameId, int page, int pagesize, boolean isShowDialog) {
		sv.setResponseHandler(new ResponseHandler(context, callBack, isShowDialog, true, true));
		try {
			sv.getGiftByGameId(gameId, page,pagesize);
		} catch (EdgException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获得游戏卡券
	 * @param context
	 * @param callBack
	 * @param gameId - 游戏ID
	 * @param fromId - 区服ID
	 * @param type - 礼券类型
	 */
	public void getGameCard(Context context, AjaxCallBack callBack, int gameId,int fromId, int type) {
		sv.setResponseHandler(new ResponseHandler(context, callBack, true, true, true));
		try {
			sv.getGameCardResponse(gameId,fromId, type);
		} catch (EdgException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 文件登录
	 * @param json 登录信息
	 */
	public LoginResponse login(final Activity context, String json){
		// A null pass is given to saveUserInfo, which then skips the database and file writes but
		// still hands cc to HttpManager. Returns null when the JSON does not parse to a
		// LoginResponse.
		Object parsed = JsonUtil.read2Object(json, LoginResponse.class);
		if (!(parsed instanceof LoginResponse)) {
			return null;
		}
		LoginResponse respone = (LoginResponse) parsed;
		User u = saveUserInfo(context, respone, null);
		// u is null when the response has no user info, so nothing is cached in that case.
		if(u != null){
			DataCacheSharepreference.saveUser(context, u);
		}
		return respone;
	}
	
	/**
	 * 保存用户信息以及生成密码保存文件
	 * @param respone
	 */
	public User saveUserInfo(Activity context, LoginResponse respone, String pass){
		// Mutates and returns the response's own User object. Returns null, after logging, when
		// there is none.
		User u = respone.getUserInfo();
		if (u != null) {
			u.setCc(respone.getCc());
			u.setUserId(respone.getUserId());
			// A null pass skips all password storage. An empty pass still writes the database row
			// but leaves recommend unset and makes saveAccountInFile only delete the file.
			if(pass != null){
				if (pass.trim().length() > 0) {
					u.setRecommend(1);
				}
				
				//保存用户信息到数据库
				String pw = respone.getCc() + "_" + pass;
				pw = new HucnEncrypt("sign").getEncodeString(pw);
				u.setPassword(pw);
				// Delete then save replaces any existing row for this user rather than adding a
				// second one.
				UserDBUtils.deleteUser(context, u);
				UserDBUtils.saveUser(context, u);

				//保存用户信息到文件
				//保存密码
				saveAccountInFile(context, u.getName()+"_"+pw, !TextUtils.isEmpty(pass));
			}
			// Runs whenever user info exists, even when pass is null, so later requests use the
			// new cc.
			HttpManager.getInstance(context).setCc(respone.getCc());
		} else {
			Log.e("HUCNSDK", "LoginResponse's user is null");
		}
		return u;
	}


	/**
	 * Shows a loading dialog only when initialisation is slow. Message 0 schedules message 2 after
	 * 4000 ms, message 1 marks init done and hides any dialog, and message 2 shows the dialog only
	 * if 1 has not arrived.
	 */
	public class InitHandler extends HucnHandler {

		private boolean isInit;

		private Dialog loadingDialog;
		private Activity context;
		

		public InitHandler(Activity context) {
			this.context = context;
		}

		@Override
		protected void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Example: 0 sent at time 0 and 1 at 3000 ms means isInit is already true when 2
				// fires at 4000 ms, so no dialog appears.
				sendEmptyMessageDelayed(2, 4000);
				break;
			case 1:
				isInit = true;
				if (loadingDialog != null) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
				break;
			case 2:
				// The activity check keeps a dialog from being shown on a finishing activity.
				if (!isInit) {
					if (!context.isFinishing()) {
						loadingDialog = DialogUtils.showLoadingDialog(context);
					}
				}
				break;

			default:
				break;
			}

		}

	}

	/**
	 * 显示广告
	 * @param activity
	 * @param adv
	 * @param listener
	 * @param time
	 */
	 @SuppressLint("HandlerLeak")
	public void showPopAds(final Activity activity, final SDK_PopAdv adv,
			final PopLayout.IDismissListener listener, final long time) {
		// The first runnable builds and shows the popup with the listener and time. The second
		// downloads the ad image through ImageLoader, and AppHelper decides how the two are
		// scheduled.
		AppHelper.doInThreadForMain(activity, new Runnable() {
			@Override
			public void run() {
				PopLayout popLayout = new PopLayout(activity, adv);
				popLayout.show(listener, time);
			}
		}, new Runnable() {
			@Override
			public void run() {
				ImageLoader.getInstance(activity).download(activity,
						adv.getImageUrl());
			}
		}, 0);
	}
	
	 /**
	  * 回调接口
	  */
	 public interface IUser {
			
			public void doSuccess(LoginResponse response);

	 }

	/**
	 * 充值代理
	 */
	public interface IRecharge
	{
		String getExtraInfo(double amount);
	}
	
	/**
	 * The old account file is always deleted first, so save false leaves no file at all. When
	 * saving, the text is encoded and then BASE64-encoded, which getUserFromFile undoes in reverse
	 * order.
	 */
	private void saveAccountInFile(final Activity context, final String u, final boolean save){
		AppHelper.doInThreadForMain(context, null, new Runnable() {
			@Override
			public void run() {
				//先删除账号文件
				FileHelper.deleteAccountFile(context);
				if(save){
					String temp = new HucnEncrypt("sign").getEncodeString(u);
					temp = BASE64.encode(temp.getBytes());
					FileHelper.createAccountFile(context, temp);
				}
			}
		}, 10);
	}
	
	/**
	 * Returns null when the file is empty or the decoded text has no underscore. The password
	 * returned is still the encoded form written by saveUserInfo, and recommend is set to 1.
	 */
	protected User getUserFromFile(Activity context){
		String u = FileHelper.getStringFromAccountFile(context);
		if(!TextUtils.isEmpty(u)){
			byte[] temp = BASE64.decode(u);
			u = new HucnEncrypt("sign").getDecodeString(new String(temp));
			// The name may hold "_" itself; the encoded password after the last one never does.
			if(!HucnValidate.isEmpty(u) && u.contains("_")){
				// Example: decoded "bob_x_Q" gives name "bob_x" and password "Q".
				String name = u.substring(0,u.lastIndexOf("_"));
				String pass = u.substring(u.lastIndexOf("_")+1);
				User user = new User();
				user.setName(name);
				user.setPassword(pass);
				user.setRecommend(1);
				return user;
			}
		}
		return null;
	}
	
	/**
	 * 响应处理
	 */
	public class ResponseHandler extends AsyncHttpResponseHandler {
		private Context context;
		private Dialog loadDialog = null;
		private AjaxCallBack callBack;
		private boolean showDialog;
		private boolean showErrorToast;
		private boolean canCancelDailog = false;
		
		// true when the network is unavailable
		private boolean isNetworkUnavailable;
		
		public ResponseHandler(Context context, AjaxCallBack callBack, boolean showDialog, boolean showErrorToast, boolean canCancelDailog) {
				this.context = context;
				this.callBack = callBack;
				this.showDialog = showDialog;
				this.showErrorToast = showErrorToast;
				this.canCancelDailog = canCancelDailog;
				
				// Connectivity is sampled once, when the handler is built, not when the request
				// actually runs.
				if(!NetWorkHelper.isNetworkAvailable(context)){
					isNetworkUnavailable = true;
				}
		}
		
		public ResponseHandler(Context context, AjaxCallBack callBack, boolean showDialog, boolean showErrorToast) {
			this(context, callBack, showDialog, showErrorToast, false);
		}
		
		/**
		 * Reports the offline flag captured in the constructor as this handler's cancel state.
		 */
		@Override
		public boolean isCancle() {
			return isNetworkUnavailable;
		}

		@Override
		public void onStart() {
			super.onStart();
			if(!isNetworkUnavailable){
				// The dialog is shown only when onStart runs on the main looper; on other threads
				// it is skipped. Any dismissal, by the user or in onFinish, marks the callback as
				// cancelled.
				if (showDialog && Looper.myLooper() == Looper.getMainLooper()) {
					loadDialog = DialogUtils.showLoadingDialog(context, canCancelDailog);
					loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							callBack.setCancel(true);
						}
					});
				}

				if (callBack != null) {
					callBack.onStart();
				}
			}else{
				// When offline, callBack.onStart is not called; the only sign is this optional
				// toast.
				if(showErrorToast){
					ToastUtil.showMessage(context, "无法连接到网络请检查网络配置");
				}
			}
			
		}

		@Override
		public <T> void onSuccess(T t) {
			super.onSuccess(t);
			if (callBack != null) {
				callBack.updateView(t);
			}
		}

		@Override
		public void onFailure(int errorNo, String strMsg) {
			super.onFailure(errorNo, strMsg);
			if (callBack != null) {
				callBack.onFailure(strMsg);
			}
			// A toast needs both the flag and the main thread; otherwise the error number and
			// message are only logged.
			if (showErrorToast && Looper.myLooper() == Looper.getMainLooper()) {
				ToastUtil.showMessage(context, strMsg);
			} else {
				Log.e("hucn", errorNo + ":" + strMsg);
			}

		}

		@Override
		public void onFinish() {
			super.onFinish();
			// callBack.onFinish below runs whether or not a dialog was shown, including when
			// offline.
			if (loadDialog != null && showDialog) {

				if (loadDialog.isShowing()) {
					L.i(">>> dismiss loading dialog");
					loadDialog.dismiss();
				}
			}
			if (callBack != null) {
				callBack.onFinish();
			}
		}
	}
}
