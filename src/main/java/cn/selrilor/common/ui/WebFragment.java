/*
 * Shows the page named by the bundle's "url" in a WebView with JavaScript enabled and a Java
 * object exposed to it as window.handler. Each page start opens a LoadingDialog. Progress values
 * arrive as what=0 messages on the handler, which updates the dialog's percentage and dismisses it
 * at 100. When checkUrl sees the expected callback page, it injects script that sends the body
 * HTML to HtmlHandler.show. show posts a what=1 message with progress 100, and handleMessage turns
 * it into setResult("data", html). Downloads open through ACTION_VIEW, and file-chooser requests
 * go out through startActivityForResult and return to the stored callback in onActivityResult.
 */
package cn.selrilor.common.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.selrilor.common.constans.HUCNExtra;
import cn.selrilor.common.lan.HucnString;
import cn.selrilor.common.ui.base.HucnFragment;
import cn.selrilor.common.utils.L;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.view.LoadingDialog;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class WebFragment extends HucnFragment {
	public static final String TAG = WebFragment.class.getName();

	private WebView webview;

	private LoadingDialog dialog;

	private String url = "";
	// Holds the pending file-chooser callback until onActivityResult delivers a value, then is
	// cleared.
	private ValueCallback<Uri> mUploadMessage;

	// Counts matching callback pages; only checkUrl increments it.
	private int repeat;
	// Set by checkUrl just before it asks the callback page for its body; until then the bridge
	// takes nothing, so no other page the WebView shows can hand a result back.
	private volatile boolean bridgeOpen;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.setMsg(HucnString.Lang("正在加载...{0}%", "" + msg.arg1));
				// Both kinds dismiss the dialog at 100, but only a what=1 message with a body sets
				// the result. If the dialog was never created, a body that arrives here is only
				// logged.
				if (msg.arg1 >= 100) {
					dimissLoadingDialog();

					if (msg.what == 1 && msg.obj != null) {
						setResult("data", (String) msg.obj);
					} else {
						L.i("msg what=" + msg.what + "  obj=" + msg.obj);
					}
				}
			} else {
				L.i("dialog is null");
			}
		};
	};

	@Override
	protected View initView() {
		setTitle(mBundle.getString("title") == null ? "" : mBundle
				.getString("title"));
		setLeftButton(RP.drawable(context, "hucn_btn_back"), goBack);
		// Without a "url" extra the WebView loads the empty string.
		if (!TextUtils.isEmpty(mBundle.getString("url"))) {
			url = mBundle.getString("url");
		}

		webview = new WebView(context);
		webview.setWebViewClient(new WebViewC());
		webview.setWebChromeClient(new HucnWebClient());
		webview.getSettings().setJavaScriptEnabled(true);
		// The name "handler" must match the window.handler call injected in checkUrl.
		webview.addJavascriptInterface(new HtmlHandler(), "handler");
		webview.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are passed to another app as a view intent, not saved by the WebView.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			}
		});

		webview.loadUrl(url);
		L.i("load url=" + url);
		return webview;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Prevents the dialog from staying on screen once the fragment stops.
		dimissLoadingDialog();
	}

	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialogInterface) {
			if (!context.isFinishing())
				context.finish();
		}
	};

	private LoadingDialog.OnKeyDownListener onKeyListener = new LoadingDialog.OnKeyDownListener() {

		@Override
		public void onKeyBack(Dialog dialog) {
			// Back pressed while the dialog is up closes the dialog and then the whole activity.
			dimissLoadingDialog();
			if (!context.isFinishing())
				context.finish();
		}
	};

	public void showLoadingDialog() {
		if (!context.isFinishing()) {
			// The dialog is created once and reused. onPageStarted fires for every page, so it is
			// shown only when not already showing.
			if (dialog == null) {
				dialog = new LoadingDialog(context, RP.style(context, "HUCNCommonDialog"));
				dialog.setCancelable(false);
				dialog.setOnCancelListener(cancelListener);
				dialog.setKeyBackListener(onKeyListener);
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	public boolean onKeyBack() {
		// Back first steps through the WebView's history; only when none is left does the fragment
		// handle it.
		if (webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyBack();
	}

	public void dimissLoadingDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	class HtmlHandler {
		@JavascriptInterface
		public void show(String value) {
			L.i("获取到网页内容：" + value);
			if (!bridgeOpen) {
				return;
			}
			// arg1 of 100 makes handleMessage treat this as a completed load and deliver the body.
			handler.sendMessage(handler.obtainMessage(1, 100, 0, value));
		}
	}

	private class WebViewC extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link loads in this same WebView rather than in an outside browser.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showLoadingDialog();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The URL is checked before the base class finishes handling the page.
			checkUrl(url);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// A page with a certificate error is not loaded.
			handler.cancel();
		}
	};

	private class HucnWebClient extends WebChromeClient {

		public void onProgressChanged(WebView view, int newProgress) {
			handler.sendMessage(handler
					.obtainMessage(0, newProgress, 0));
			super.onProgressChanged(view, newProgress);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			// Stored so onActivityResult can hand back the chosen file.
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			i.putExtra("fragment", TAG);
			startActivityForResult(Intent.createChooser(i, "File Chooser"),
					HUCNExtra.REQUESTCODE);
		}

		// 旧版WebView的文件选择回调
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			// Each shorter or longer overload leads to the two-argument version.
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> valueCallback,
				String acceptType, String capture) {
			openFileChooser(valueCallback, acceptType);
		}

	}

	// A page of the first URL's host whose URL contains "callback" counts as one hit. On the hit
	// equal to the "repeat" extra, the WebView is hidden and its body HTML is pushed back through
	// the bridge. A missing "repeat" reads as 0 and never matches.
	private void checkUrl(String url) {
		L.i("url==" + url);
		if (mBundle != null) {
			String callback = mBundle.getString("callback");
			if (url != null && callback != null && url.contains(callback)
					&& TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(this.url).getHost())) {
				repeat++;
				if (repeat == mBundle.getInt("repeat")) {
					webview.setVisibility(View.GONE);
					bridgeOpen = true;
					webview.loadUrl("javascript:window.handler.show(document.body.innerHTML);");
				}
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == HUCNExtra.REQUESTCODE) {
			if (mUploadMessage != null) {
				// A cancelled pick, or one without data, returns null. The callback is then
				// dropped so it receives only one value.
				Uri result = data == null || resultCode != Activity.RESULT_OK ? null
						: data.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		}
	}

}
