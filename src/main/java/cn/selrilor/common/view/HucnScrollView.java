package cn.selrilor.common.view;

import android.content.Context;
import android.widget.ScrollView;

/**
 * The chat screen's ScrollView; PullToRefreshView reads its scroll position to know when it is at the top.
 */
public class HucnScrollView extends ScrollView {

	/**
	 * Only the code constructor exists, so this view cannot be inflated from XML.
	 */
	public HucnScrollView(Context context) {
		super(context);
	}
}
