/*
 * Shows a module over a transparent container; otherwise it works like HucnActivity. A "module"
 * extra takes priority. Without one, an intent carrying a data URI has its resultCode and authCode
 * query parameters stored under "data" and "message" and passed to TransparentFragment. Closing
 * fades out.
 */
package cn.selrilor.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import cn.selrilor.common.ui.TransparentFragment;
import cn.selrilor.common.ui.base.BaseHucnActivity;
import cn.selrilor.common.utils.L;

public class HucnDialogActivity extends BaseHucnActivity{
	@Override
	protected void initView() {
		L.i("HucnDialogActivity initView");
		container = new FrameLayout(this);
		container.setBackgroundColor(Color.TRANSPARENT);
		container.setId(1234567);
		setContentView(container);
		// When both a module extra and a data URI are present, only the module branch runs.
		if (getIntent() != null && getIntent().getStringExtra("module") != null) {
			String module = getIntent().getStringExtra("module");
			Bundle bundle = null;
			if (getIntent().getExtras() != null) {
				bundle = getIntent().getExtras();
			}
			add(module, bundle);
		} else if (getIntent() != null && getIntent().getData() != null) { //从授权得到的处理
			Bundle bundle = new Bundle();
			String stateCode = getIntent().getData().getQueryParameter("resultCode"); //状态编码
			String authCode  = getIntent().getData().getQueryParameter("authCode"); //授权码
			L.i("状态代码为：" + stateCode + "\n\n授权码为：" + authCode);
			bundle.putString("data", stateCode);
			bundle.putString("message", authCode);
			add(TransparentFragment.TAG, bundle);
		}
	}

	@Override
	public void finish() {
		super.defaultFinish();
		// Applied after defaultFinish so that the fade pair replaces the default exit transition.
		overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
	}
}
