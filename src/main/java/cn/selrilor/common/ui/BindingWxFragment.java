/*
 * Shows a fixed screen titled from the hucn_binding_wx string, with a back button and an inflated
 * layout, with no listeners or data loading.
 */
package cn.selrilor.common.ui;

import android.view.View;

import cn.selrilor.common.ui.base.HucnFragment;
import cn.selrilor.common.utils.RP;

public class BindingWxFragment extends HucnFragment
{

	public static final String TAG = BindingWxFragment.class.getName();

	@Override
	protected View initView()
	{
		setTitle(getString(RP.string(context, "hucn_binding_wx")));
		setLeftButton(RP.drawable(context, "hucn_btn_back"), goBack);

		containerView = inflater.inflate(RP.layout(context, "hucn_binding_wx_layout"), null);
		return containerView;
	}

}
