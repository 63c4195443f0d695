package com.telderia.tank;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdevel.hjgl.lff.R;

/**
 * The announcement: a web page in a dialog. The caller sets the layout after construction, so the
 * views are bound in onCreate.
 */
public class MyDialog extends Dialog {
	private String url;

	public MyDialog(Context context, int theme, String url) {
		super(context, theme);
		this.url = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = (WebView) findViewById(R.id.webView);
		// The announcement page needs scripts to run.
		webView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links open inside this WebView instead of in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		findViewById(R.id.closeDialog).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
