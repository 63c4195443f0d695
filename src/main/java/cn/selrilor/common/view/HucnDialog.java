/*
 * Builds a modal dialog from an inflated layout with an optional title, message or custom content,
 * and up to two buttons, and lets a caller take over the back key. The Builder only records
 * settings. create() inflates a fresh layout, shows or hides each section according to which
 * settings are present, and wires each button click to run its listener and then dismiss. Builder
 * settings are read only inside create(), so every setter must be called before it. The resulting
 * HucnDialog hands the back key to an OnKeyBackListener when one is set.
 */
package cn.selrilor.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrilor.common.utils.RP;

/**
 * 自定义弹出窗口界面
 * 
 */
public class HucnDialog extends Dialog {

	/**
	 * Set through setOnKeyBackListener; while non-null it receives the back key, and its return
	 * value replaces the default back handling.
	 */
	public OnKeyBackListener listener;

	public HucnDialog(Context context) {
		super(context);
	}

	public HucnDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setOnKeyBackListener(OnKeyBackListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A listener takes the back key only, so the dialog's normal back-to-cancel runs when no
		// listener is set, and other keys keep their normal handling.
		return listener != null && keyCode == KeyEvent.KEYCODE_BACK ? listener.back()
				: super.onKeyDown(keyCode, event);
	}

	/**
	 * Holds dialog settings until create(). Each call to create() inflates a new layout and builds
	 * a new dialog, so one Builder can produce several dialogs.
	 */
	public static class Builder {
		private Context context;
		private DialogInterface.OnCancelListener cancelListener;
		private View contentView, titleView;

		private String message;
		private String title;

		private String positiveButtonText;
		private String negativeButtonText;

		/**
		 * Left and right margin, in pixels, for the cancel button. It is applied only when above
		 * zero, so the default 0 keeps the layout's own margins.
		 */
		private int btnMargin;
		/**
		 * Gravity for the title text. The default 0 keeps the layout's gravity, since create()
		 * applies only values above zero.
		 */
		private int gravity;
		private boolean isShow;

		/**
		 * Each is called with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, and the dialog is
		 * dismissed right after it returns.
		 */
		OnClickListener positiveButtonClickListener,
				negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * A gravity of 0 or below leaves the title text's gravity as laid out.
		 */
		public Builder setTitle(String title, int gravity) {
			this.title = title;
			this.gravity = gravity;
			return this;
		}

		/**
		 * A title view takes precedence over any title string: create() hides the built-in title
		 * text and appends this view to the title area.
		 */
		public Builder setTitleView(View view) {
			this.titleView = view;
			return this;
		}

		/**
		 * Takes precedence over setMessage: create() appends this view to the message area and
		 * leaves the message text untouched.
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param positiveButtonText
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText,
				final OnClickListener listener) {
			// Styled text comes back as a Spanned, so it is taken as its plain string.
			this.positiveButtonText = context
					.getText(positiveButtonText).toString();
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the positive button text and it's listener
		 * 
		 * @param positiveButtonText
		 * @return
		 */
		public Builder setPositiveButton(String positiveButtonText,
				final OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setOnCancelListener(OnCancelListener cancelListener) {
			this.cancelListener = cancelListener;
			return this;
		}

		public boolean setCancelable(boolean flag) {
			isShow = flag;
			return isShow;
		}

		/**
		 * Set the negative button text and it's listener
		 * 
		 * @param buttonText
		 * @return
		 */
		public Builder setNegativeButton(String buttonText,
				final OnClickListener listener) {
			this.negativeButtonText = buttonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setButtonMargin(int margin) {
			this.btnMargin = margin;

			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public HucnDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final HucnDialog dialog = new HucnDialog(context,
					RP.style(context, "HucnDialog"));
			// Touches outside the dialog never close it, but the back key can still cancel it
			// unless a listener takes the key.
			dialog.setCanceledOnTouchOutside(false);
			View layout = inflater.inflate(
					RP.layout(context, "hucn_dialog_layout"), null);
			dialog.setContentView(layout);
			// set the confirm button
			if (!TextUtils.isEmpty(positiveButtonText)) {
				// Only a non-empty text shows and labels the OK button; with null or empty text
				// the button is left as the layout defines it.
				layout.findViewById(RP.id(context,
						"hucn_dialog_button_ok")).setVisibility(View.VISIBLE);
				((Button) layout.findViewById(RP.id(context,
						"hucn_dialog_button_ok"))).setText(positiveButtonText);
				// Either way a click dismisses the dialog. When a listener is set, it runs first
				// with BUTTON_POSITIVE.
				if (positiveButtonClickListener != null) {
					layout.findViewById(RP.id(context,
							"hucn_dialog_button_ok"))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
									dialog.dismiss();
								}
							});
				} else {
					layout.findViewById(RP.id(context,
							"hucn_dialog_button_ok"))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
				}
			}
			// set the title view
			LinearLayout titleLayout = (LinearLayout) layout.findViewById(RP
					.id(context, "hucn_dialog_title_layout"));
			LinearLayout layoutContent = (LinearLayout) layout.findViewById(RP
					.id(context, "hucn_dialog_msg_layout"));
			// The title is chosen in order: a custom view first, then a title string. With
			// neither, the whole title area and the split line are hidden.
			if (titleView != null) {
				titleLayout.findViewById(
						RP.id(context, "hucn_dialog_title_tv")).setVisibility(
						View.GONE);
				titleLayout.addView(titleView);
			} else {
				if (title != null) {
					TextView tvTitle = (TextView) titleLayout.findViewById(RP
							.id(context, "hucn_dialog_title_tv"));
					tvTitle.setText(title);
					if (gravity > 0) {
						tvTitle.setGravity(gravity);
					}
					tvTitle.setVisibility(View.VISIBLE);
				} else {
					titleLayout.setVisibility(View.GONE);
					layout.findViewById(
							RP.id(context, "hucn_dialog_split_line")).setVisibility(
							View.GONE);
				}
			}
			// set the content message
			if (contentView != null) {
				// A content view wins over a message. With neither, the message area is hidden.
				layoutContent.addView(contentView);
			} else if (message != null) {
				TextView tvMessage = (TextView) layoutContent.findViewById(RP
						.id(context, "hucn_dialog_msg_tv"));
				tvMessage.setText(message);
				tvMessage.setVisibility(View.VISIBLE);
			} else {
				layoutContent.setVisibility(View.GONE);
			}
			// set the cancel button
			if (!TextUtils.isEmpty(negativeButtonText)) {
				Button btnCancel = (Button) layout.findViewById(RP.id(context,
						"hucn_dialog_button_cancel"));
				btnCancel.setVisibility(View.VISIBLE);
				btnCancel.setText(negativeButtonText);

				// The margin is written into the button's existing params, which are cast to
				// LinearLayout.LayoutParams. For example, setButtonMargin(20) gives 20 px on both
				// sides.
				if (btnMargin > 0) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnCancel
							.getLayoutParams();
					params.leftMargin = btnMargin;
					params.rightMargin = btnMargin;
					btnCancel.setLayoutParams(params);
				}

				if (negativeButtonClickListener != null) {
					btnCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							negativeButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
							dialog.dismiss();
						}
					});
				} else {
					btnCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}

			}

			// Cancelling by the back key reaches this listener. A button click only dismisses the
			// dialog, so it does not call the listener.
			if (cancelListener != null) {
				dialog.setOnCancelListener(cancelListener);
			}

			// With no text for either button, the whole button row is hidden, as in a dialog that
			// only shows a message.
			if (TextUtils.isEmpty(positiveButtonText)
					&& TextUtils.isEmpty(negativeButtonText)) {
				layout.findViewById(RP.id(context, "hucn_dialog_btn_layout"))
						.setVisibility(View.GONE);
			}

			return dialog;
		}

	}

	/**
	 * The result of back() is returned from onKeyDown in place of the default handling, which does
	 * not run.
	 */
	public interface OnKeyBackListener {
		boolean back();
	}
}
