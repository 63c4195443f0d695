/*
 * Shows a dialog with a rotating image and a text line, used as a loading indicator, with a hook
 * that observes the back key. The constructor inflates the layout, attaches the rotation animation
 * and sets the content view; setMsg changes the text later. A back key press is reported to the
 * listener, and the default handling still runs afterwards.
 */
package cn.selrilor.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selrilor.common.utils.RP;

public class LoadingDialog extends Dialog {
	private Context context = null;

	private OnKeyDownListener listener;
	private TextView tv_msg;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(
				RP.layout(context, "hucn_loading_dialog"), null);
		ImageView img_loading = (ImageView) view.findViewById(RP.id(context,
				"hucn_loading_iv"));
		tv_msg = (TextView) view.findViewById(RP.id(context,
				"hucn_loading_msg_tv"));
		RotateAnimation rotateAnimation = (RotateAnimation) AnimationUtils
				.loadAnimation(context,
						RP.anim(context, "hucn_refresh_rotate"));
		// setAnimation attaches the animation rather than starting it, so it begins once the image
		// is drawn.
		img_loading.setAnimation(rotateAnimation);

		setContentView(view);
	}

	public void setMsg(String msg) {
		if (tv_msg != null) {
			tv_msg.setText(msg);
		}
	}

	public void setMsg(int resId) {
		if (tv_msg != null) {
			// Resolves the text from the dialog's context; an unknown id throws
			// Resources.NotFoundException.
			tv_msg.setText(context.getString(resId));
		}
	}

	public void setKeyBackListener(OnKeyDownListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (listener != null) {
				// The listener is only notified and cannot consume the key, since super.onKeyDown
				// runs afterwards in every case.
				listener.onKeyBack(this);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public interface OnKeyDownListener {
		void onKeyBack(Dialog d);
	}
}
