/*
 * A dialog whose cancel button only closes it and whose OK button closes it and then finishes
 * every activity registered with MyApplication. onCreate looks up both buttons, so a layout
 * holding them must be set before the dialog is first shown.
 */
package com.telderia.tank;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ixdevel.hjgl.lff.R;

/**
 * Asks whether to leave the game: cancel closes the question, OK ends the game.
 */
public class ConfirmDialog extends Dialog {

	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				MyApplication.getInstance().AppExit();
			}
		});
	}
}
