/*
 * Drives the account login screen: it inflates a portrait or landscape layout, fills the account
 * and password fields from users saved in the local database, and can page account names in from
 * the server into a drop-down list. A login either goes through HucnDataCenter with the typed
 * credentials or comes back from a web, register or reset page via onActivityResult or the static
 * mIntent read in onResume. Each success path reports to the SDK listener when one is registered
 * and then finishes the host activity, and the back paths report a cancel. The users list is
 * shared by the form, the drop-down adapter and both paging callbacks, and destroy clears every
 * view reference.
 */
package cn.selrilor.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrilor.common.bitmap.ImageLoadCallBack;
import cn.selrilor.common.bitmap.ImageLoader;
import cn.selrilor.common.constans.HUCNExtra;
import cn.selrilor.common.controller.HucnDataCenter;
import cn.selrilor.common.controller.HucnDataCenter.IUser;
import cn.selrilor.common.controller.PageManager;
import cn.selrilor.common.db.UserDBUtils;
import cn.selrilor.common.lan.HucnString;
import cn.selrilor.common.logic.DataCacheSharepreference;
import cn.selrilor.common.model.AppConfig;
import cn.selrilor.common.model.LoginResponse;
import cn.selrilor.common.model.MobileInfo;
import cn.selrilor.common.model.User;
import cn.selrilor.common.model.domain.SDK_DownInfo;
import cn.selrilor.common.model.domain.SDK_LoginAdv;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.ui.base.HucnFragment;
import cn.selrilor.common.utils.AppHelper;
import cn.selrilor.common.utils.DisplayUtils;
import cn.selrilor.common.utils.HucnEncrypt;
import cn.selrilor.common.utils.HucnPreference;
import cn.selrilor.common.utils.HucnValidate;
import cn.selrilor.common.utils.MobileInfoHelper;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ScreenObserver;
import cn.selrilor.common.utils.ScreenObserver.ScreenStateListener;
import cn.selrilor.common.utils.ToastUtil;
import cn.selrilor.common.view.DropView;
import cn.selrilor.common.view.HucnEditText;
import cn.selrilor.common.view.PopupView;
import cn.selrilor.common.view.adapter.HucnListAdapter;
import cn.selrilor.sdk.DataCenter;
import cn.selrilor.sdk.HUCNSdk;
import cn.selrilor.sdk.URLs;

import com.alipay.sdk.auth.APAuthInfo;
import com.alipay.sdk.auth.AlipaySDK;

import java.util.ArrayList;
import java.util.List;

public class LoginFragment extends HucnFragment {

	/**
	 * Passed as the "fragment" extra in every bundle this class sends to another page, and used as
	 * the page key for this screen.
	 */
	public final static String TAG = LoginFragment.class.getName();
	/**
	 * One list shared by the drop-down adapter, initFormData and both account-paging callbacks, so
	 * changes made here show in the drop-down after notifyDataSetChanged or initDropView.
	 */
	private List<User> users;
	private HucnListAdapter<User> adapter;
	private DropView dropView;
	private PopupView popupView;
	private HucnEditText passText, accountText;
	private CheckBox checkBox;
	/**
	 * Next server page of account names to request; each string response to getAccounts or
	 * loadMore adds one to it.
	 */
	private int page = 1;
	/**
	 * Guards getAccounts so only one request is in flight; it is reset in onFinish.
	 */
	private boolean isQuery = false;
	private ScreenObserver mScreenObserver;

	/**
	 * Static, so it outlives this instance; onResume consumes it once and then clears it.
	 */
	public static Intent mIntent;

	@Override
	protected View initView() {
		this.setTitle(getString(RP.string(context, "hucn_login")));
		this.setLeftButton(RP.drawable(context, "hucn_btn_back"),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						AppHelper.hideSoftInput(context);
						context.onBackPressed();
						cancelLogin();
					}
				});
		// Orientation picks the layout; changeScreen and updateView cover later rotations.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			containerView = inflater.inflate(
					RP.layout(context, "hucn_login_layout"), null);
		} else {
			containerView = inflater.inflate(
					RP.layout(context, "hucn_login_layout_land"), null);
		}
		// Looked up before initEditText because initFormData sets this checkbox.
		checkBox = (CheckBox) containerView.findViewById(RP.id(context,
				"hucn_save_info_cbx"));

		initPopMenu();
		// Users must be loaded before initEditText and initDropView, which both read the list.
		users = UserDBUtils.getAllUsers(context);
		// Server accounts are fetched only when nothing is saved locally and the "install" flag
		// has never been stored.
		if (users.size() == 0
				&& !new HucnPreference(context).getBoolean("install", false)) {
			getAccounts();
		}
		initAd();
		initQQView();
		initVersionView();

		initEditText();
		initDropView();
		initLayoutListener();
		return containerView;
	}

	/**
	 * Turns split server text into users with empty passwords, skipping empty entries. The break
	 * runs after index 1001 has been handled, so at most 1002 entries are read.
	 */
	private List<User> array2List(String[] array) {
		List<User> list = new ArrayList<User>();
		for (int i = 0; i < array.length; i++) {
			if (!HucnValidate.isEmpty(array[i])) {
				User user = new User();
				user.setName(array[i]);
				user.setPassword("");
				list.add(user);
			}
			if (i > 1000) {
				break;
			}
		}
		return list;
	}

	private void getAccounts() {
		// A second call while a request is pending does nothing.
		if (isQuery == false) {
			isQuery = true;
			HucnDataCenter.getInstance().getAccounts(context, page,
					new AjaxCallBack() {
						@Override
						public <T> void updateView(T t) {
							super.updateView(t);

							// Stored on every response, whatever its type, so initView will not
							// start this request again.
							new HucnPreference(context).setSBoolean("install",
									true);

							if (t instanceof String && context != null
									&& !context.isFinishing()) {
								page++;

								String accounts = (String) t;
								// Strips brackets and quotes from a JSON-style array before
								// splitting; for example ["a","","b"] becomes a,,b, then the
								// entries a, empty and b, and array2List drops the empty one.
								accounts = accounts.replace("[", "")
										.replace("]", "").replace("\"", "");

								String[] array = accounts.split(",");
								List<User> temp = array2List(array);
								users.addAll(temp);
								// Rebuilds the drop-down so the new names appear, then fills the
								// form from the first user only if the account field is still
								// empty.
								initDropView();
								if (accountText.getText().toString().length() == 0
										&& users.size() > 0
										&& users.get(0) != null) {
									initFormData(users.get(0));
								}
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							isQuery = false;
						}
					}, false);
		}

	}

	private void initPopMenu() {
		this.popupView = new PopupView(context);
		this.popupView.setMenuView(createPopMenu());
	}

	/**
	 * 初始化账号和密码输入框
	 */
	private void initEditText() {
		// Fresh fields are built on each call and replace whatever the layout slots held, so
		// doLogin can rebuild the form after the user list changes.
		passText = new HucnEditText(context);
		accountText = new HucnEditText(context);
		passText.setInputType(InputType.TYPE_CLASS_TEXT);
		passText.setMaxLength(15);
		accountText.setMaxLength(15);
		accountText.setDeleteEnable(true);
		passText.setDeleteEnable(true);
		passText.setHint(getString(RP.string(context, "hucn_password_hint")));
		accountText.setHint(getString(RP.string(context, "hucn_account_hint")));

		LinearLayout accountLayout = (LinearLayout) containerView
				.findViewById(RP.id(context, "hucn_login_account_ev"));
		LinearLayout passwordLayout = (LinearLayout) containerView
				.findViewById(RP.id(context, "hucn_login_password_ev"));
		accountLayout.removeAllViews();
		passwordLayout.removeAllViews();
		accountLayout.addView(accountText);
		passwordLayout.addView(passText);
		if (users.size() > 0 && users.get(0) != null) {
			initFormData(users.get(0));
		}
	}

	/**
	 * A new DropView and adapter replace the old ones each call; the adapter shares the users list
	 * rather than a copy.
	 */
	private void initDropView() {
		dropView = new DropView(context);
		LinearLayout dropLayout = (LinearLayout) containerView
				.findViewById(RP.id(context, "hucn_login_account_drop_view"));
		dropLayout.removeAllViews();
		dropLayout.addView(dropView);

		adapter = new HucnListAdapter<User>(context, users,
				new HucnListAdapter.IListListener() {

					@Override
					public String getValue(int position) {
						return users.get(position).getName();
					}

					@Override
					public void delete(int position) {
						// Deleting removes the row from the database and from the shared list; the
						// drop-down closes when the last one goes.
						UserDBUtils
								.deleteUser(context, users.get(position));
						users.remove(position);
						if (users.size() == 0) {
							dropView.dismiss();
						}

					}

					@Override
					public void click(int position) {
						User user = users.get(position);
						initFormData(user);
					}

					@Override
					public void loadMoreDate() {
						// loading blocks overlapping requests and loadFinish stops paging after an
						// empty page.
						if (loading == false && loadFinish == false) {
							loadMore();
						}
					}
				}, true);
		dropView.setAdapter(
				containerView.findViewById(RP.id(context,
						"hucn_login_account_layout")), adapter);
	}

	private void initLayoutListener() {
		containerView.findViewById(RP.id(context, "hucn_user_login_btn"))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isValidate()) {
							login();
						}
					}
				});

		containerView.findViewById(RP.id(context, "hucn_user_register_btn"))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						go2Reg();
					}
				});
		containerView.findViewById(RP.id(context, "hucn_forget_pwd_tv"))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AppHelper.hideSoftInput(context);
						popupView.show(containerView);
					}
				});
		containerView.findViewById(RP.id(context, "hucn_qq_login_btn"))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Type 3 and type 4 pick the platform in loginByOther's URL.
						loginByOther(3,
								getString(RP.string(context,
										"hucn_login_by_qq")));
					}
				});
		containerView.findViewById(RP.id(context, "hucn_sina_login_btn"))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						loginByOther(4,
								getString(RP.string(context,
										"hucn_login_by_sina")));
					}
				});

		containerView.findViewById(RP.id(context, "hucn_ali_login_btn"))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						loginByAli();
					}
				});
	}

	/**
	 * Each of the first four menu buttons hands the popup the action to run through setClick; the
	 * fifth sets it to null.
	 */
	private View createPopMenu() {
		View view = inflater
				.inflate(RP.layout(context, "hucn_pop_menu"), null);

		Button btn1 = (Button) view.findViewById(RP.id(context,
				"hucn_pop_menu1"));
		Button btn2 = (Button) view.findViewById(RP.id(context,
				"hucn_pop_menu2"));
		Button btn3 = (Button) view.findViewById(RP.id(context,
				"hucn_pop_menu3"));
		Button btn4 = (Button) view.findViewById(RP.id(context,
				"hucn_pop_menu4"));
		Button btn5 = (Button) view.findViewById(RP.id(context,
				"hucn_pop_menu5"));
		btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupView.setClick(new PopupView.IClick() {

					@Override
					public void doSomeThing() {
						Bundle bundle = new Bundle();
						bundle.putString("fragment", LoginFragment.TAG);
						PageManager.go2ActivityForResult(context, bundle,
								ResetPwdByMbFragment.TAG);
					}
				});
			}
		});
		btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupView.setClick(new PopupView.IClick() {

					@Override
					public void doSomeThing() {
						Bundle bundle = new Bundle();
						bundle.putString("fragment", LoginFragment.TAG);
						PageManager.go2ActivityForResult(context, bundle,
								ResetPwdBySjFragment.TAG);
					}
				});

			}
		});
		btn3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupView.setClick(new PopupView.IClick() {

					@Override
					public void doSomeThing() {
						go2Web();
					}
				});
			}
		});
		btn4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupView.setClick(new PopupView.IClick() {

					@Override
					public void doSomeThing() {
						Bundle bundle = new Bundle();
						bundle.putString("fragment", LoginFragment.TAG);
						PageManager.go2ActivityForResult(context, bundle,
								ResetPwdFragment.TAG);
					}
				});

			}
		});
		btn5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupView.setClick(null);
			}
		});
		return view;
	}

	private void login() {
		String account = this.accountText.getText().toString();
		String password = this.passText.getText().toString();
		// The checkbox state goes with the credentials as the save-info choice.
		HucnDataCenter.getInstance().login(context, account, password,
				checkBox.isChecked(), new IUser() {

					@Override
					public void doSuccess(LoginResponse response) {
						loginSuccess(response);
					}
				});

	}

	/**
	 * Shows a greeting built from the template and the user name, reports the user id, sign and
	 * timestamp to the SDK listener only when the data center is a DataCenter and a listener is
	 * set, then finishes the activity in every case.
	 */
	private void loginSuccess(LoginResponse response) {
		ToastUtil.showAnimationToast(context,
				HucnString.Lang(
						"{0},欢迎您回来！" + "",
						response.getUserInfo().getName()));
		if (HucnDataCenter.getInstance() instanceof DataCenter
				&& HUCNSdk.getInstance().getSdkListener() != null) {
			HUCNSdk.getInstance()
					.getSdkListener()
					.LoginSuccess(response.getUserId() + "",
							response.getSign(),
							response.getTimestamp() + "");
		}
		context.finish();
	}

	private void go2Reg() {
		Bundle bundle = new Bundle();
		bundle.putString("fragment", LoginFragment.TAG);
		PageManager.go2ActivityForResult(context, bundle, RegisterFragment.TAG);
	}

	/**
	 * Checks the account first, so at most one hint toast is shown.
	 */
	private boolean isValidate() {
		String account = this.accountText.getText().toString();
		String pass = this.passText.getText().toString();
		boolean result = false;
		if (HucnValidate.isEmpty(account)) {
			ToastUtil.showMessage(context,
					getString(RP.string(context, "hucn_account_hint")));
		} else if (HucnValidate.isEmpty(pass)) {
			ToastUtil.showMessage(context,
					getString(RP.string(context, "hucn_password_hint")));
		} else {
			result = true;
		}
		return result;
	}

	private void initFormData(User user) {
		// Saved passwords are stored encoded; the text after the first underscore of the decoded
		// value is shown. Decoded "abc_pw" shows "pw", and with no underscore indexOf gives -1, so
		// the whole value is shown.
		if (!HucnValidate.isEmpty(user.getPassword())) {
			HucnEncrypt hucnEncrypt = new HucnEncrypt("sign");
			String temp = hucnEncrypt.getDecodeString(user.getPassword());
			passText.setText(temp.substring(temp.indexOf("_") + 1));
		} else {
			passText.setText("");
		}
		accountText.setText(user.getName() + "");
		accountText.setSelection(accountText.getText().toString().length());
		// A recommend value of 1 ticks the checkbox; any other value clears it.
		checkBox.setChecked(user.getRecommend() == 1 ? true : false);
	}

	private void initQQView() {
		String qq = "";
		// Builds an HTML line from the service number and group number in the app config; eight
		// non-breaking spaces separate the two, and the view stays hidden when both are empty.
		if (HucnDataCenter.getInstance() != null) {
			AppConfig appConfig = DataCenter.getInstance(context)
					.getAppConfig();
			if (null != appConfig) {
				if (!TextUtils.isEmpty(appConfig.getServiceQQ())) {
					qq += context
							.getString(RP.string(context, "hucn_kefu_qq"))
							+ appConfig.getServiceQQ();
				}
				if (!TextUtils.isEmpty(appConfig.getQqGroup())) {
					String qqGroup = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
							+ context.getString(RP.string(context,
									"hucn_group_qq")) + appConfig.getQqGroup();
					qq += qqGroup;
				}
			}
			TextView tView = (TextView) containerView
					.findViewById(RP.id(context, "hucn_qq_num_tv"));
			if (!TextUtils.isEmpty(qq)) {
				tView.setVisibility(View.VISIBLE);
				tView.setText(Html.fromHtml(qq));
				// Taken from the rendered text, so the copied string holds spaces rather than HTML
				// entities.
				final String copyText = tView.getText().toString();
				tView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AppHelper.copyToBoard(context, copyText);
						ToastUtil.showMessage(
								context,
								context.getString(RP.string(context,
										"hucn_copy_success")));
					}
				});
			}
		}
	}

	private void initVersionView() {
		// Shown only when the app config marks this as an admin build; the text reads
		// channelName_channelId_apk<code>_sdk<version>.
		if (DataCenter.getInstance(context).getAppConfig() != null
				&& DataCenter.getInstance(context).getAppConfig().isAdmin()) {
			TextView tView = (TextView) containerView.findViewById(RP.id(
					context, "hucn_version_tv"));
			tView.setVisibility(View.VISIBLE);
			MobileInfo info = MobileInfoHelper.getMobileInfo(context,
					(byte) 0);
			tView.setText(info.getChannelName() + "_" + info.getChannelId()
					+ "_apk" + info.getApkVersionCode() + "_sdk"
					+ info.getSDKVersion());
		}
	}

	private void initAd() {
		final ImageView adView = (ImageView) containerView.findViewById(RP.id(
				context, "hucn_ad_iv"));
		// The ad image is loaded only when a login ad is set in the app config; a failed load
		// hides the image view.
		if (DataCenter.getInstance(context) != null
				&& DataCenter.getInstance(context).getAppConfig() != null
				&& DataCenter.getInstance(context).getAppConfig().getLoginAdv() != null) {
			final SDK_LoginAdv ad = DataCenter.getInstance(context)
					.getAppConfig().getLoginAdv();
			ImageLoader.getInstance(context).display(context, adView,
					ad.getImage(), 0, new ImageLoadCallBack() {

						@Override
						public void onFailed() {
							adView.setVisibility(View.GONE);
						}

						@Override
						public void onCompleted(Bitmap bitmap) {
							Drawable drawable = new BitmapDrawable(bitmap);
							((ViewGroup) adView.getParent()).setVisibility(View.VISIBLE);
							adView.setVisibility(View.VISIBLE);
							adView.setImageDrawable(drawable);
							initAdViewSize(adView, drawable);
							initAdViewListener(adView, ad);
						}
					});
		}
	}

	/**
	 * Sets the ad view's pixel size so the image keeps its aspect ratio, using integer division.
	 * It is skipped once the activity is finishing.
	 */
	private void initAdViewSize(ImageView adView, Drawable drawable) {
		if (!context.isFinishing()) {
			int drawableWidth = drawable.getIntrinsicWidth();
			int drawableHeight = drawable.getIntrinsicHeight();
			int h = 0, w = 0;
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// 屏幕宽度减去两侧 10dp 边距，高度按图片比例缩放
				w = DisplayUtils.getScreenWH(context)[0]
						- DisplayUtils.dp2Px(10) * 2;
				// If the screen is 1080 wide and dp2Px(10) is 30, w is 1020, and a 600 by 200
				// image gets h = 200 * 1020 / 600 = 340.
				h = drawableHeight * w / drawableWidth;
			} else {
				// Landscape uses three tenths of the padded width: a 1920 screen with 30 px
				// padding gives 1860 * 3 / 10 = 558, and a 600 by 200 image gets h = 186.
				w = (DisplayUtils.getScreenWH(context)[0]
						- DisplayUtils.dp2Px(10) * 2)
						* 3 / 10;
				h = drawableHeight * w / drawableWidth;
			}
			ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
			layoutParams.height = h;
			layoutParams.width = w;
			adView.setLayoutParams(layoutParams);
		}

	}

	private void initAdViewListener(ImageView adView, final SDK_LoginAdv ad) {
		adView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A positive topic id opens that forum topic. Otherwise an installed app with a
				// lower versionCode than the ad's is downloaded again, an up-to-date one is
				// opened, and a missing one is downloaded.
				if (ad.getTopicId() != null && ad.getTopicId() > 0) {
					String host = DataCenter.getInstance(context)
							.getAppConfig().getBbsHost();
					PageManager.go2BBSWeb(context, host + "/topic" + "/"
							+ ad.getTopicId(), "", true);
				} else {
					if (ad.getDownInfo() != null
							&& AppHelper.checkApkInstall(context, ad
									.getDownInfo().getPackageName())) {
						PackageInfo packageInfo = AppHelper.getPackageInfo(context, ad
								.getDownInfo().getPackageName());
						if (packageInfo.versionCode < ad.getDownInfo().getVersionCode()) {
							download(ad.getDownInfo());
						} else {
							AppHelper.openApk(context, ad.getDownInfo()
									.getPackageName());
						}
					} else {
						download(ad.getDownInfo());
					}
				}
			}
		});
	}

	/**
	 * Opens the download center with the name, icon, url and byte size of the advertised app.
	 */
	private void download(SDK_DownInfo down) {
		Bundle bundle = new Bundle();
		bundle.putString("name", down.getName());
		bundle.putString("icon", down.getIconUrl());
		bundle.putString("url", down.getUrl());
		bundle.putLong("size", down.getByteSize());
		PageManager.go2Activity(context, bundle, DownloadCenterFragment.TAG);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request and result codes used for login pages lead to doLogin, and only when a
		// DataCenter backs the data center and an SDK listener is registered.
		if (requestCode == HUCNExtra.REQUESTCODE && resultCode == HUCNExtra.RESULTCODE
				&& HucnDataCenter.getInstance() instanceof DataCenter
				&& HUCNSdk.getInstance().getSdkListener() != null) {
			doLogin(data);
		}
	}

	private void doLogin(Intent data) {
		// Runs first; a "data" extra can log in and finish the activity through loginSuccess.
		doWithCallBack(data);
		// A "sign" extra means the other page already logged in, so its uid, sign and timestamp go
		// straight to the listener. Without one, saved users are reloaded so the form and
		// drop-down show any account added or changed there.
		if (data.getStringExtra("sign") != null) {
			String sign = data.getStringExtra("sign");
			String uid = data.getStringExtra("uid");
			String timestamp = data.getStringExtra("timestamp");
			HUCNSdk.getInstance().getSdkListener()
					.LoginSuccess(uid, sign, timestamp);
			context.finish();
		} else {
			users = UserDBUtils.getAllUsers(context);
			initEditText();
			initDropView();
		}
	}

	/**
	 * Opens a web login page whose URL holds the platform type and the current session id; the
	 * result returns through onActivityResult. Landscape is false only when the app config
	 * orientation is 1, and true otherwise, including when there is no config.
	 */
	private void loginByOther(int type, String title) {
		Bundle bundle = new Bundle();
		bundle.putString("callback", "/appResponse");
		String url = URLs.SERVER + HucnString.Lang("/openplatform/platform?type={0}&ss={1}",type+"",DataCacheSharepreference.getSessionId(context));
		bundle.putInt("repeat", 2);
		bundle.putString("url", url);
		bundle.putString("title", title);
		bundle.putString("fragment", LoginFragment.TAG);
		if (DataCenter.getInstance(context).getAppConfig() != null
				&& DataCenter.getInstance(context).getAppConfig().getOrentation() == 1) {
			bundle.putBoolean("Landscape", false);
		} else {
			bundle.putBoolean("Landscape", true);
		}
		PageManager.go2ActivityForResult(context, bundle, WebFragment.TAG);
	}

	/**
	 * Opens a web page for password retrieval, titled from the string resources; it also returns
	 * through onActivityResult.
	 */
	private void go2Web() {
		Bundle bundle = new Bundle();
		String url = URLs.SERVER
				+ "/weixin/return_url?url=weixin/about_password";
		bundle.putString("url", url);
		bundle.putString("title",
				getString(RP.string(context, "hucn_findpwd_by_wx")));
		bundle.putString("fragment", LoginFragment.TAG);
		PageManager.go2ActivityForResult(context, bundle, WebFragment.TAG);
	}

	/**
	 * Builds auth info from the app id, product id, pid and redirect URI, and starts authorization
	 * through AlipaySDK.auth.
	 */
	private void loginByAli() {
		String app_id = "YOUR_ALIPAY_APP_ID";
		String product_id = "WAP_FAST_LOGIN";
		String pid = "YOUR_ALIPAY_PID";
		String redirect_uri = "authresult://com.android.auth.callback:80";

		APAuthInfo apAuthInfo = new APAuthInfo(app_id, product_id,
				redirect_uri, pid);
		AlipaySDK.auth(context, apAuthInfo);
	}

	/**
	 * Cuts the JSON object out of the "data" extra, from the first "{" through the last "}". For
	 * "cb({\"id\":1})" that gives "{\"id\":1}". With no brace the substring throws, the exception
	 * is caught, and result stays "".
	 */
	private void doWithCallBack(Intent data) {
		if (data != null && data.getStringExtra("data") != null) {
			String callBack = data.getStringExtra("data");
			String result = "";
			try {
				result = callBack.substring(callBack.indexOf("{"),
						callBack.lastIndexOf("}") + 1);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// A null response shows the login failure message instead of logging in.
			LoginResponse response = HucnDataCenter.getInstance().login(
					context, result);
			if (response != null) {
				loginSuccess(response);
			} else {
				ToastUtil.showMessage(context,
						getString(RP.string(context, "hucn_oauth_fail")));
			}
		}
	}

	private boolean loading, loadFinish;

	/**
	 * Fetches the next page only while the "install" flag is unset. A page with no names sets
	 * loadFinish, which stops further paging from the drop-down.
	 */
	private void loadMore() {
		if (!new HucnPreference(context).getBoolean("install", false)) {
			loading = true;

			HucnDataCenter.getInstance().getAccounts(context, page,
					new AjaxCallBack() {
						@Override
						public <T> void updateView(T t) {
							super.updateView(t);
							if (t instanceof String && context != null
									&& !context.isFinishing()) {
								page++;
								String accounts = (String) t;
								accounts = accounts.replace("[", "")
										.replace("]", "").replace("\"", "");

								String[] array = accounts.split(",");

								List<User> temp = array2List(array);
								if (temp.size() > 0) {
									users.addAll(temp);

									// The adapter already holds users, so a refresh is enough
									// here, whereas getAccounts rebuilds the drop-down.
									adapter.notifyDataSetChanged();
								} else {
									loadFinish = true;
								}
							}

						}

						public void onFinish() {
							super.onFinish();
							loading = false;
						}
					}, false);
		}
	}

	@Override
	public boolean onKeyBack() {
		boolean state = false;
		if (popupView != null && popupView.isShowing()) {
			popupView.dismiss();
			state = true;
		} else {
			cancelLogin();
			state = super.onKeyBack();
		}
		return state;
	}

	/**
	 * 取消登录
	 */
	private void cancelLogin() {
		// The cancel goes to the SDK listener only under the same conditions as a successful login
		// report.
		if (HucnDataCenter.getInstance() instanceof DataCenter
				&& HUCNSdk.getInstance().getSdkListener() != null) {
			HUCNSdk.getInstance().getSdkListener().cancelLogin();
		}
	}

	@Override
	protected void updateView() {
		// Both pop-ups are closed so neither stays open across the rebuild done by
		// super.updateView.
		if (popupView != null && popupView.isShowing()) {
			popupView.dismiss();
		}
		if (dropView != null && dropView.isShowing()) {
			dropView.dismiss();
		}

		super.updateView();
	}

	@Override
	protected void changeScreen() {
		super.changeScreen();
		updateView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The screen observer lives from attach to detach; observer checks for an existing one, so
		// repeated attaches create only one.
		observer();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		stopObserver();
		// The data center's login is cancelled as well as the observer stopped whenever the
		// fragment detaches.
		DataCenter.getInstance(context).cancleLogin();

	}

	private void observer() {
		if (mScreenObserver == null) {
			mScreenObserver = new ScreenObserver(context);
			mScreenObserver.requestScreenStateUpdate(new ObserverListener());
		}
	}

	/**
	 * 停止监听
	 */
	private void stopObserver() {
		if (mScreenObserver != null) {
			mScreenObserver.stopScreenStateUpdate();
			mScreenObserver = null;
		}
	}

	/**
	 * Only screen-off matters here: it closes the drop-down and the popup.
	 */
	private class ObserverListener implements ScreenStateListener {

		@Override
		public void onScreenOn() {
		}

		@Override
		public void onScreenOff() {
			if (dropView != null && dropView.isShowing()) {
				dropView.dismiss();
			}
			if (popupView != null && popupView.isShowing()) {
				popupView.dismiss();
			}
		}

		@Override
		public void onUserPresent() {
		}

	}

	public void onResume() {
		super.onResume();
		// Handles a result left in the static field, then clears it so it is not handled twice.
		if (mIntent != null) {
			doWithCallBack(mIntent);
			mIntent = null;
		}
	}

	@Override
	protected void destroy() {
		// The list is emptied and the adapter told before the list reference is dropped, so the
		// adapter never holds items that are gone.
		if (users != null) {
			users.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			users = null;
		}
		loading = false;
		adapter = null;
		checkBox = null;
		dropView = null;
		passText = null;
		accountText = null;
		containerView = null;
		// The popup is dismissed if shown, then destroyed before its reference is dropped.
		if (popupView != null) {
			if (popupView.isShowing()) {
				popupView.dismiss();
			}
			popupView.destroy();
			popupView = null;
		}
		System.gc();
	}

}
