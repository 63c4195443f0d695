/*
 * Shows a screen whose back button uses the shared goBack listener and whose single tappable text
 * opens BindingWxFragment through PageManager.go2Activity.
 */
package cn.selrilor.common.ui;

import android.view.View;

import cn.selrilor.common.controller.PageManager;
import cn.selrilor.common.ui.base.HucnFragment;
import cn.selrilor.common.utils.RP;

public class ResetPwdByWxFragment extends HucnFragment {
	public final static String TAG = ResetPwdByWxFragment.class.getName();

	@Override
	protected View initView() {
		setTitle(getString(RP.string(context, "hucn_findpwd_by_wx")));
		setLeftButton(RP.drawable(context, "hucn_btn_back"), goBack);
		containerView = inflater.inflate(
				RP.layout(context, "hucn_resset_pwd_by_wx_layout"), null);
		containerView.findViewById(RP.id(context, "hucn_setting_binding_wx_tv")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageManager.go2Activity(context, null, BindingWxFragment.TAG);
			}
		});
		return containerView;
	}


}
