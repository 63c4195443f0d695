/*
 * Hosts one module inside a white full-screen FrameLayout. onCreate switches the window to pan
 * mode when the launching intent asks for it. initView builds the container and adds the module
 * named by the "module" extra, passing along all of the intent's extras.
 */
package cn.selrilor.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.selrilor.common.ui.base.BaseHucnActivity;

public class HucnActivity extends BaseHucnActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//在setContentView前调用，这样可以避免软键盘遮挡EditText
		//setContentView()的步骤是在initView()中执行的
		if (getIntent() != null && getIntent().getBooleanExtra(
				"SOFT_INPUT_ADJUST_PAN", false)) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
	}
	
	@Override
	protected void initView() {
		String module = null;
		if (getIntent() != null && getIntent().getStringExtra("module") != null) {
			module = getIntent().getStringExtra("module");
		}
		container = new FrameLayout(this);
		container.setBackgroundColor(Color.WHITE);
		// The container gets a fixed id so that add can attach the module to a known view;
		// HucnDialogActivity uses the same value.
		container.setId(1234567);
		setContentView(container);
		if (module != null) {
			add(module, getIntent().getExtras());
		}
	}
}
