/*
 * Hosts fragments in a container FrameLayout and configures its window from intent extras.
 * onCreate runs initScreen for window features and orientation, then the subclass's initView, then
 * initTitle. The replace and add overloads build fragments from a class name through ReflexHelper
 * and commit them into container, using that same name as the tag. remove, back-key handling and
 * result forwarding later find fragments by those tags. finish plays a right-push exit animation,
 * while defaultFinish skips it.
 */
package cn.selrilor.common.ui.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import cn.selrilor.common.utils.L;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ReflexHelper;

import java.util.List;

public abstract class BaseHucnActivity extends FragmentActivity {

	protected FrameLayout container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initScreen();
		initView();
		initTitle();

	}

	/**
	 * requestWindowFeature has to run before any content is set, which is why onCreate calls this
	 * before initView.
	 */
	private void initScreen() {
		if (getIntent().getBooleanExtra("Fullscreen", false)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			if (getIntent().getBooleanExtra("IsCustomTitle", false)) {
				requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			} else {
				requestWindowFeature(Window.FEATURE_NO_TITLE);
			}
		}
		// Orientation is locked either way: without the "Landscape" extra the screen is forced to
		// portrait.
		if (getIntent().getBooleanExtra("Landscape", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		// This pairs with the FEATURE_CUSTOM_TITLE request that initScreen makes under the same
		// extra, and it runs after initView has set the content.
		if (getIntent().getBooleanExtra("IsCustomTitle", false)) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					RP.layout(this, "hucn_title_layout"));
		}
	}

	/**
	 * Subclasses set their content here and must assign container, because every transaction below
	 * uses container.getId().
	 */
	protected abstract void initView();

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public Fragment getFragmentByTag(String fragmentName){
		return getSupportFragmentManager().findFragmentByTag(fragmentName);
	}
	
	public void replace(Fragment fragment, Bundle data, String fragmentName, boolean isAnimation) {
		L.i(">>>HUCNBASE replace " + fragmentName);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// The four animations are enter, exit, pop-enter and pop-exit, so forward navigation
		// pushes left and popping the back stack pushes right.
		if (isAnimation) {
			ft.setCustomAnimations(RP.anim(this, "hucn_push_left_in"), RP.anim(
					this, "hucn_push_left_out"), RP.anim(this, "hucn_push_right_in"),
					RP.anim(this, "hucn_push_right_out"));
		}
		if (data != null) {
			fragment.setArguments(data);
		}
		ft.replace(container.getId(), fragment, fragmentName);
		// The back-stack entry, named after the fragment, lets back undo this replacement instead
		// of leaving the activity.
		ft.addToBackStack(fragmentName);
		ft.commit();
	}

	public void replace(String fragmentName) {
		replace(null, fragmentName, true);
	}

	public void replace(String fragmentName, boolean isAnimation) {
		replace(null, fragmentName, isAnimation);
	}

	public void replace(Bundle data, String fragmentName) {
		replace(data, fragmentName, true);
	}

	public void replace(Bundle data, String fragmentName, boolean isAnimation) {
		Fragment f = null;
		// A null result from ReflexHelper silently skips the transaction.
		f = (Fragment)ReflexHelper.createInstance(fragmentName);
		
		if(f != null)
			replace(f, data, fragmentName, isAnimation);
	}

	/**
	 * add fragment
	 */
	public void add(String fragmentName, Bundle data) {
		Fragment f =(Fragment) ReflexHelper.createInstance(fragmentName);
		
		if(f != null)
			add(f, fragmentName, data);
		
	}

	public void add(String fragmentName) {
		add(fragmentName, null);
	}

	public void add(Fragment fragment, String fragmentName, Bundle data) {
		L.i(">>>HUCNBASE add " + fragmentName);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (data != null) {
			fragment.setArguments(data);
		}

		// Unlike replace, add creates no back-stack entry, so the back key does not undo it.
		ft.add(container.getId(), fragment, fragmentName);
		ft.commit();
	}

	/**
	 * remove Fragment
	 */
	public void remove(String fragmentName) {
		// A tag with no matching fragment is ignored, so removing an absent fragment does nothing.
		if (getSupportFragmentManager().findFragmentByTag(fragmentName) != null) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.remove(getSupportFragmentManager().findFragmentByTag(
					fragmentName));
			ft.commit();
		}
	}

	/**
	 * 返回键处理
	 */
	private boolean onKeyBack() {
		// Only the fragment tagged with the "module" intent extra is asked to consume back, and no
		// other fragment is consulted.
		String fragmentName = getIntent().getStringExtra("module");
		HucnFragment f = (HucnFragment) getSupportFragmentManager()
				.findFragmentByTag(fragmentName);
		if (f != null) {
			return f.onKeyBack();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 将回调传给Fragment
		if (data != null && !TextUtils.isEmpty(data.getStringExtra("fragment"))) {

			Fragment f = getSupportFragmentManager()
					.findFragmentByTag(data.getStringExtra("fragment"));
			if (f != null) {
				f.onActivityResult(requestCode, resultCode, data);
			}
		} else {

			List<Fragment> fragments = getSupportFragmentManager()
					.getFragments();
			for (int i = 0; i < fragments.size(); i++) {
				Fragment fragment = fragments.get(i);
				// The support FragmentManager's list can contain null entries, hence this check.
				if (fragment != null) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isExit = onKeyBack();
			// A true result from the fragment consumes the key; any other key, or an unconsumed
			// back, goes to the default handling.
			if (isExit) {
				return isExit;
			}
		}
		isExit = super.onKeyDown(keyCode, event);
		return isExit;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void defaultFinish() {
		super.finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Run after super.finish so that the right-push animations replace the default transition.
		overridePendingTransition(RP.anim(this, "hucn_push_right_in"),
				RP.anim(this, "hucn_push_right_out"));
	}

}
