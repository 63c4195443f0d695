/*
 * Resets the password for an account picked from a paged list of names fetched with
 * HucnDataCenter.getAccounts. initView starts the first fetch with submitting disabled; when a
 * page with at least one name arrives, the password field, the drop-down list and the first
 * account are set up, which enables the submit button. The adapter's loadMoreDate callback fetches
 * further pages, guarded by the loading and loadFinish flags. Submitting validates the password
 * and sends name and password to resetPasswordByImei, and a LoginResponse saves the user info and
 * calls setResult after 1.2 seconds. A screen observer, registered on attach and stopped on
 * detach, dismisses the list when the screen turns off.
 */
package cn.selrilor.common.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrilor.common.controller.HucnDataCenter;
import cn.selrilor.common.model.AuthForm;
import cn.selrilor.common.model.LoginResponse;
import cn.selrilor.common.model.User;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.ui.base.HucnFragment;
import cn.selrilor.common.utils.HucnValidate;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ScreenObserver;
import cn.selrilor.common.utils.ToastUtil;
import cn.selrilor.common.view.DropView;
import cn.selrilor.common.view.HucnEditText;
import cn.selrilor.common.view.adapter.HucnListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ResetPwdFragment extends HucnFragment {
	public final static String TAG = ResetPwdFragment.class.getName();
	private TextView accountText;
	private DropView dropView;
	private HucnEditText passText;
	private Button submitBtn;
	private HucnListAdapter<User> adapter;
	private List<User> users;
	/**
	 * Next page number to request; it starts at 1 and grows by one after each string response.
	 */
	private int page = 1;
	private boolean loading;// 正在加载数据中
	private boolean loadFinish;// 当前查询页面是最后一页

	@Override
	protected View initView() {
		users = new ArrayList<User>();
		setTitle(getString(RP.string(context, "hucn_reset_pwd")));
		setLeftButton(RP.drawable(context, "hucn_btn_back"), goBack);
		containerView = inflater.inflate(RP.layout(context, "hucn_reset_pwd_layout"), null);
		accountText = (TextView) containerView
				.findViewById(RP.id(context, "hucn_reset_account_ev"));
		submitBtn = (Button) containerView.findViewById(RP.id(context, "hucn_reset_pwd_btn"));
		submitBtn.setOnClickListener(submitListener);
		// Stays unclickable until initAccountView receives a user with a name.
		submitBtn.setClickable(false);
		getAccounts();
		return containerView;
	}

	private void initEditText() {
		passText = new HucnEditText(context);
		passText.setInputType(InputType.TYPE_CLASS_TEXT);
		passText.setDeleteEnable(true);
		passText.setMaxLength(15);
		passText.setHint(getString(RP.string(context, "hucn_reset_pwd_input_new_pass")));
		LinearLayout layout = (LinearLayout) containerView.findViewById(RP.id(context, "hucn_reset_password_ev"));
		layout.removeAllViews();
		layout.addView(passText);
	}

	private void initAccountView(User u) {
		// A null user or name leaves both the shown account and the button state unchanged.
		if (u != null && u.getName() != null) {
			accountText.setText(u.getName());
			submitBtn.setClickable(true);
		}
	}

	private View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (veryfi()) {
				submitThePass();
			}
		}
	};

	private void getAccounts() {
		HucnDataCenter.getInstance().getAccounts(context, page, new AjaxCallBack() {
			public <T> void updateView(T t) {
				super.updateView(t);
				// Ignores non-string results and responses arriving after the activity has started
				// finishing.
				if (t instanceof String && context != null && !context.isFinishing()) {
					page++;
					String s = (String) t;
					// Strips brackets and quotes and splits on commas, e.g. ["amy","bob"] becomes
					// amy,bob and then two users.
					s = s.replace("[", "");
					s = s.replace("]", "");
					s = s.replace("\"", "");
					String[] array = s.split(",");
					users.addAll(array2List(array));
					// An empty first page leaves the screen without a password field, list or
					// enabled button.
					if (users.size() > 0) {
						initEditText();
						initDropView();
						initAccountView(users.get(0));
					}
				}
			}
		}, false);
	}

	private void initDropView() {
		// Nothing to list, so no drop view is built.
		if (users == null || users.size() == 0) {
			return;
		}
		dropView = new DropView(context);
		LinearLayout layout = (LinearLayout) containerView.findViewById(RP.id(context,
				"hucn_reset_account_drop_view"));
		layout.removeAllViews();
		layout.addView(dropView);

		// Lists the shared users field by reference, so loadMore only has to append and notify.
		adapter = new HucnListAdapter<User>(context, users, new HucnListAdapter.IListListener() {
			@Override
			public String getValue(int position) {
				return users.get(position).getName();
			}

			@Override
			public void delete(int position) {

			}

			@Override
			public void click(int position) {
				User user = users.get(position);
				initAccountView(user);
			}

			@Override
			public void loadMoreDate() {
				if (!loading && !loadFinish) {
					loadMore();
				}
			}
		}, false);
		// Anchors the drop-down on the account input layout.
		dropView.setAdapter(containerView.findViewById(RP.id(context, "hucn_reset_input_layout")), adapter);
	}

	/**
	 * Skips empty entries and stops after index 501, so at most 502 entries of a page are
	 * examined.
	 */
	private List<User> array2List(String[] array) {
		List<User> list = new ArrayList<User>();
		for (int i = 0; i < array.length; i++) {
			if (!HucnValidate.isEmpty(array[i])) {
				User u = new User();
				u.setName(array[i]);
				u.setPassword("");// 不给密码
				list.add(u);
			}
			if (i > 500) {// 超过500条后停止
				break;
			}
		}
		return list;
	}

	private void loadMore() {
		// Set before the request so a second loadMoreDate during the fetch does not start another
		// one; onFinish clears it.
		loading = true;
		HucnDataCenter.getInstance().getAccounts(context, page, new AjaxCallBack() {
			public <T> void updateView(T t) {
				super.updateView(t);
				if (t instanceof String && context != null && !context.isFinishing()) {
					page++;
					String s = (String) t;
					s = s.replace("[", "");
					s = s.replace("]", "");
					s = s.replace("\"", "");
					String[] array = s.split(",");
					List<User> temp = array2List(array);
					// A page with no names marks the list as finished, so loadMoreDate requests
					// nothing further.
					if (temp.size() > 0) {
						users.addAll(temp);
						adapter.notifyDataSetChanged();
					} else {
						loadFinish = true;
					}
				}
			};

			public void onFinish() {
				super.onFinish();
				loading = false;
			}
		}, false);
	}

	/**
	 * Rejects an empty password first, then one that fails isValidPassword, showing a different
	 * message for each.
	 */
	private boolean veryfi() {
		boolean res = false;
		String pass = passText.getText().toString();
		if (HucnValidate.isEmpty(pass)) {
			ToastUtil.showMessage(context,
					getString(RP.string(context, "hucn_reset_pwd_input_new_pass")));
		} else if (!HucnValidate.isValidPassword(pass)) {
			ToastUtil.showMessage(context, getString(RP.string(context, "hucn_password_tip")));
		} else {
			res = true;
		}
		return res;
	}

	private void submitThePass() {
		final String pass = passText.getText().toString();
		// Holds the name last chosen through initAccountView, which is the first account until the
		// user picks another.
		String account = accountText.getText().toString();
		AuthForm form = new AuthForm();
		form.setName(account);
		form.setPassword(pass);
		HucnDataCenter.getInstance().resetPasswordByImei(context, new AjaxCallBack() {
			public <T> void updateView(T t) {
				super.updateView(t);
				if (t instanceof LoginResponse) {
					HucnDataCenter.getInstance().saveUserInfo(context, (LoginResponse)t, pass);
					showSuccessToast();
				}
			};
		}, form);
	}

	@SuppressLint("HandlerLeak")
	private void showSuccessToast() {
		ToastUtil.showMessage(getActivity(), getString(RP.string(context, "hucn_reset_pwd_success")));
		Handler mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				setResult();
			}
		};

		Message msg = mHandler.obtainMessage(0);
		mHandler.sendMessageDelayed(msg, 1200);
	}

	private void hideDropView() {
		if (dropView != null && dropView.isShowing()) {
			dropView.dismiss();
		}
	}

	@Override
	protected void changeScreen() {
		super.changeScreen();
		hideDropView();
		initDropView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Screen-state listening covers only the time the fragment is attached; onDetach stops it.
		observer();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		stopObserver();
	}

	private ScreenObserver mScreenObserver;

	/** 屏幕监听 **/
	private void observer() {
		// The null check keeps repeated attaches from registering a second observer.
		if (mScreenObserver == null) {
			mScreenObserver = new ScreenObserver(context);
			mScreenObserver.requestScreenStateUpdate(new ObserverListener());
		}
	}

	/** 停止屏幕监听 **/
	private void stopObserver() {
		if (mScreenObserver != null) {
			mScreenObserver.stopScreenStateUpdate();
			mScreenObserver = null;
		}
	}

	/**
	 * Reacts only to the screen turning off, closing an open drop-down list; screen-on and
	 * user-present events do nothing.
	 */
	private class ObserverListener implements ScreenObserver.ScreenStateListener {
		@Override
		public void onScreenOn() {
		}

		@Override
		public void onScreenOff() {
			hideDropView();
		}

		@Override
		public void onUserPresent() {
		}
	}
}
