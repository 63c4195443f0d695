package cn.selrilor.common.ui;

import android.view.View;

import cn.selrilor.common.ui.base.HucnFragment;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.view.MessageView;

/**
 * Hosts the conversation list inside a MessageView, built with the uid and username from the
 * arguments.
 */
public class MessageListFragment extends HucnFragment {
	public static final String TAG = MessageListFragment.class.getName();
	private MessageView messageView;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The view is released here and rebuilt by initView when messageView is null.
		messageView.onDestroy();
		messageView = null;
	}

	@Override
	protected View initView() {
		setTitle(getString(RP.string(context, "hucn_float_msg")));
		setLeftButton(RP.drawable(context, "hucn_btn_back"), goBack);
		if (messageView == null) {
			messageView = new MessageView(context);
			messageView.initData(mBundle.getLong("uid"),
					mBundle.getString("username"));
		}
		return messageView;
	}
}
