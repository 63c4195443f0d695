/*
 * Pairs a display name and a resource id with a callback that the grid can call through
 * getListener.
 */
package cn.selrilor.common.model;

/**
 * 充值中心网格里的一种支付方式。
 */
public class RechargModel {
	private String name;
	private int resId;
	private OnClickListener listener;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public OnClickListener getListener() {
		return listener;
	}

	public void setListener(OnClickListener listener) {
		this.listener = listener;
	}

	public interface OnClickListener {
		void OnClick();
	}
}
