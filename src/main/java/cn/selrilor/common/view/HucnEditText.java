/*
 * Builds a compound input field from an EditText and a delete button that clears it, configured
 * from XML attributes or setters. Focus changes and text changes on the inner EditText drive the
 * delete button's visibility. That visibility also depends on showDel and, when focus is gained,
 * on whether this layout is enabled. An optional watcher cuts input down to a maximum length.
 * Focus listeners registered on this view are called for focus changes of the inner EditText.
 */
package cn.selrilor.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.selrilor.common.utils.RP;

@SuppressLint("Recycle") public class HucnEditText extends LinearLayout implements
		View.OnFocusChangeListener {
	private ImageButton delBtn;
	private EditText editText;
	/**
	 * Allows the delete button to appear. It defaults to true when read from XML, but stays false
	 * when the view is built without attributes, until setDeleteEnable(true) is called.
	 */
	private boolean showDel;
	/**
	 * Maximum character count enforced by MaxLengthWatcher; 0 means no limit watcher is installed.
	 */
	private int length;
	/**
	 * Receives the inner EditText's focus changes, passed on from onFocusChange.
	 */
	private OnFocusChangeListener focusListener;

	public HucnEditText(Context context) {
		this(context, null);
	}

	public HucnEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflates the layout with this view as parent, so the findViewById lookups below must run
		// after it.
		inflate(context, RP.layout(context, "hucn_view_edittext"), this);
		delBtn = (ImageButton) findViewById(RP.id(context,
				"hucn_edittext_del_iv"));
		editText = (EditText) findViewById(RP.id(context, "hucn_edittext"));

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					RP.styleable(context, "HucnEditText"));
			String hint = a.getString(RP.styleable(context, "HucnEditText_hint",
					0));
			showDel = a.getBoolean(RP.styleable(context,
					"HucnEditText_showDelete", 0), true);
			boolean isText = a.getBoolean(RP.styleable(context,
					"HucnEditText_isText", 0), false);
			boolean isPassword = a.getBoolean(RP.styleable(context,
					"HucnEditText_isPassword", 0), false);
			length = a.getInteger(RP.styleable(context,
					"HucnEditText_maxLength", 0), 0);
			a.recycle();
			// Both flags set an input type. When both are true, the password type is applied last
			// and wins.
			if (isText) {
				setInputType(2);
			}
			if (isPassword) {
				setInputType(1);
			}

			if (length > 0) {
				editText.addTextChangedListener(new MaxLengthWatcher());
			}
			// setHint ignores a null or empty hint, so a missing hint attribute leaves the
			// layout's own hint.
			setHint(hint);
		}
		// Runs whether or not attributes were given, so the delete button and focus forwarding are
		// always wired.
		initListener();

	}

	/**
	 * Values of 0 or below are ignored and leave the current limit in place.
	 */
	public void setMaxLength(int maxLength) {
		if (maxLength > 0) {
			length = maxLength;
			editText.addTextChangedListener(new MaxLengthWatcher());
		}
	}

	/**
	 * Only affects later text or focus changes; the current visibility of the delete button is
	 * unchanged.
	 */
	public void setDeleteEnable(boolean enable) {
		this.showDel = enable;
	}

	/**
	 * Stores the listener instead of setting it on the layout, so it fires for focus changes of
	 * the inner EditText.
	 */
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		focusListener = l;
	}

	private class MaxLengthWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Reads the whole text, not just the changed range, and keeps the first length
			// characters when it is too long. For example, with length 5, typing into "abcd" to
			// get "abcdXY" leaves "abcdX", and a cursor at 6 is moved to 5. The setText call runs
			// this method again, and it stops there because the text now fits.
			Editable editable = editText.getText();
			int len = editable.length();
			if (len > length) {
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				String newStr = str.substring(0, length);
				editText.setText(newStr);
				editable = editText.getText();
				int newLen = editable.length();
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				Selection.setSelection(editable, selEndIndex);
			}
		}
	}

	/**
	 * 1: password, 2: text, 3: number
	 */
	public void setInputType(int type) {
		// Any value other than 1, 2 or 3 leaves the input type unchanged.
		if (type == 1) {
			// The password variation masks the input.
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else if (type == 2) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
		} else if (type == 3) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
	}

	public void setHint(String hint) {
		if (!TextUtils.isEmpty(hint)) {
			editText.setHint(hint);
		}
	}

	public void hideDeleteBtn() {
		delBtn.setVisibility(View.GONE);
	}

	public void showDeleteBtn() {
		delBtn.setVisibility(View.VISIBLE);
	}

	public Editable getText() {
		return editText.getText();
	}

	/**
	 * Setting text fires the text watcher, which may show the delete button. Without focus, the
	 * button is hidden again right after.
	 */
	public void setText(CharSequence text) {
		editText.setText(text);
		if (!editText.isFocused()) {
			hideDeleteBtn();
		}
	}

	/**
	 * Hides the delete button whether enabling or disabling. Enabling again does not bring the
	 * button back until the next text or focus change.
	 */
	public void setEditEnable(boolean enable) {
		editText.setEnabled(enable);
		delBtn.setVisibility(View.GONE);
	}

	public void setSelection(int index) {
		editText.setSelection(index);
	}
	
	/**
	 * Only the inner EditText changes its focusability; this layout's own focusability is
	 * untouched.
	 */
	@Override
	public void setFocusable(boolean focusable) {
		editText.setFocusable(focusable);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			delBtn.setVisibility(View.GONE);
		} else {
			// On gaining focus, the button shows only when the text is non-empty, deletion is
			// allowed and this layout is enabled.
			if (getText().length() > 0 && showDel && isEnabled()) {
				delBtn.setVisibility(View.VISIBLE);
			} else {
				delBtn.setVisibility(View.GONE);
			}
		}
		if (focusListener != null) {
			focusListener.onFocusChange(v, hasFocus);
		}
	}

	private void initListener() {
		delBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires the text watcher, which hides the button because the
				// text is now empty.
				editText.setText("");
			}
		});

		// This view listens for the inner EditText's focus changes and passes them on, so it never
		// sets a focus listener on the layout itself.
		editText.setOnFocusChangeListener(this);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field hides the button; other edits show it even without focus.
				if (s.length() == 0) {
					delBtn.setVisibility(View.GONE);
				} else {
					if (showDel) {
						delBtn.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public EditText getEditText() {
		return editText;
	}

}
