/*
 * Shows a payment page in a WebView inside a fragment and turns the page's arrival at a callback
 * URL into an activity result. initView posts the bundle's "data" bytes to its "url". The view
 * client shows a loading dialog on each page start. The chrome client posts load progress to the
 * handler, which updates the dialog text and dismisses the dialog at 100. checkUrl scans URLs as
 * they are followed or finish loading, and posts a what=-1 message that the handler turns into
 * result code 989 before finishing the host activity.
 */
package cn.selrilor.common.ui.recharge;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.selrilor.common.lan.HucnString;
import cn.selrilor.common.ui.base.HucnFragment;
import cn.selrilor.common.utils.L;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.view.LoadingDialog;

import java.net.URLDecoder;

public class RechargeWeb extends HucnFragment {
	public static final String TAG = RechargeWeb.class.getName();
	private WebView webview;
	private String url;
	private LoadingDialog dialog;
	/**
	 * Runs on the thread that created the fragment. For what=-1, the message carries the callback
	 * outcome from checkUrl: arg1 is 1 when a success key was present, arg2 is 1 when it was true,
	 * and obj holds the decoded msg text. That branch sits inside the dialog check, so it acts
	 * only after showLoadingDialog has created the dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.setMsg(HucnString.Lang("正在加载...{0}%", msg.arg1 + ""));
				if (msg.arg1 >= 100) {
					dimissLoadingDialog();
				}
				if (msg.what == -1) {
					Intent data = new Intent();
					if (msg.arg1 == 1) {
						data.putExtra("show", true);
						if (msg.arg2 == 1) {
							data.putExtra("success", true);
						} else {
							Object obj = msg.obj;
							if (obj != null) {
								data.putExtra("message", obj.toString());
							}
						}
					}
					// The fragment's own "fragment" argument is passed back; a missing value
					// becomes the text "null" through the string concatenation.
					if (mBundle != null) {
						data.putExtra("fragment", mBundle.getString("fragment") + "");
					}
					context.setResult(989, data);
					context.finish();
					
				}
			}
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected View initView() {
		url = mBundle.getString("url");
		containerView = inflater.inflate(RP.layout(context, "hucn_web_layout"), null);
		webview = (WebView) containerView.findViewById(RP.id(context, "hucn_webView"));
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewC());
		webview.setWebChromeClient(new HucnWebClient());
		// A missing "data" array leaves the POST body null, and the log then prints an empty
		// query.
		byte[] data = null;
		if(mBundle.getByteArray("data")!=null){
			data = mBundle.getByteArray("data");;
		}
		L.i("load url=" + url +"?"+new String(data==null?new byte[0]:data));
		webview.postUrl(url,data);
		return containerView;
	}
	@Override
	public void onPause() {
		super.onPause();
		dimissLoadingDialog();
	}
	
	public void showLoadingDialog() {
		// Skipped while the activity is finishing, so no dialog window is opened for it. The
		// dialog is built once and reused; it can't be cancelled by touch, and the back key
		// dismisses it and finishes the activity.
		if (!context.isFinishing()) {
			if (dialog == null) {
				dialog = new LoadingDialog(context, RP.style(context, "HUCNCommonDialog"));
				dialog.setCancelable(false);
				dialog.setOnCancelListener(cancelListener);
				dialog.setKeyBackListener(onKeyListener);
			}
			if (!dialog.isShowing()){
				dialog.show();
			}
			// The page stays hidden while loading, until dimissLoadingDialog shows it again.
			webview.setVisibility(View.GONE);
		}
	}

	public void dimissLoadingDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		if (webview != null){
	    	webview.setVisibility(View.VISIBLE);
		}
	}

	private class WebViewC extends WebViewClient {

		/**
		 * Every link is loaded in this same WebView after checkUrl has seen it; returning true
		 * keeps the system from handling it.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			checkUrl(url);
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
			checkUrl(url);
			super.onPageFinished(view, url);
		}

		/**
		 * Any certificate error cancels the load rather than proceeding.
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}
	}

	private class HucnWebClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			handler.sendMessage(handler.obtainMessage(0, newProgress, 0));
			super.onProgressChanged(view, newProgress);
		}
	}
	
	/**
	 * 判断加载的url
	 * 
	 * @param url
	 * @return
	 */
	private boolean checkUrl(String url) {
		// Only URLs containing "/pay/callback" post a result. Example:
		// "…/pay/callback?success=false&msg=Card%20declined" gives arg1 1, arg2 0 and obj "Card
		// declined", while "success=1" with no msg gives arg1 1 and arg2 0 with no text. The
		// return value is always false.
		L.i("web load :"+url);
		if (url.contains("/pay/callback")) {
			int arg1 = 0;
			int arg2 = 0;
			String s = null;
			if(url.contains("success")){
				arg1 = 1;
				if(url.contains("success=true")){
					arg2 = 1;
				}else if(url.contains("msg=")){
					// Takes everything after the first "msg=" up to the end of the URL, including
					// any later parameters.
					String msg = url.substring(url.indexOf("msg=")+"msg=".length(),url.length());
					s = getMessage(msg);
				}
			}
			handler.sendMessage(handler.obtainMessage(-1, arg1,arg2,s));
		}
		return false;
	}

	private String getMessage(String msg){
		if(msg!=null){
			// Decodes percent escapes and '+' using the platform default charset.
			return  URLDecoder.decode(msg);
		}
		return null;
	}
	
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			context.finish();
		}
	};
	
	private LoadingDialog.OnKeyDownListener onKeyListener = new LoadingDialog.OnKeyDownListener() {
		@Override
		public void onKeyBack(Dialog dialog) {
			dialog.dismiss();
			context.finish();
		}
	};

}
