/*
 * Shows a promotional pop-up described by an SDK_PopAdv inside a dialog and, for download entries,
 * runs a second dialog that tracks the download's progress. show() builds the dialog once. After
 * the requested delay, a Handler inflates either the update layout (type 1) or the general layout
 * (a big image, or title, image and text), fades the background in and stretches the window to the
 * display width. Clicks go through click(), which by ad type opens the progress dialog, a forum
 * topic, the installed app, the download center or the recharge page. Closing starts a fade-out
 * whose end dismisses the dialog; the dismiss listener then recycles the bitmap, clears popAdv and
 * notifies the caller. The progress dialog is fed by a listener on the download service's task and
 * by a broadcast receiver matched on URL, and both post to one Handler.
 */
package cn.selrilor.common.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.selrilor.common.bitmap.ImageLoader;
import cn.selrilor.common.controller.PageManager;
import cn.selrilor.common.db.AppDBUtils;
import cn.selrilor.common.download.DownLoadTask;
import cn.selrilor.common.download.DownloadListener;
import cn.selrilor.common.download.DownloadService;
import cn.selrilor.common.logic.DataCacheSharepreference;
import cn.selrilor.common.model.User;
import cn.selrilor.common.model.domain.SDK_DownInfo;
import cn.selrilor.common.model.domain.SDK_PopAdv;
import cn.selrilor.common.net.NetWorkHelper;
import cn.selrilor.common.ui.DownloadCenterFragment;
import cn.selrilor.common.utils.AppHelper;
import cn.selrilor.common.utils.DisplayUtils;
import cn.selrilor.common.utils.FileHelper;
import cn.selrilor.common.utils.L;
import cn.selrilor.common.utils.NotificationUtils;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ToastUtil;
import cn.selrilor.sdk.DataCenter;
import cn.selrilor.sdk.HUCNService;

import java.io.File;

/**
 * The context must be an Activity, because show, dismiss, go2BBS and both layout builders cast it
 * to Activity.
 */
public class PopLayout extends RelativeLayout implements View.OnClickListener {
	private Context context;
	/**
	 * Stays 0 until the show handler calls initImageType: 1 means no content text (a single big
	 * image), 2 means content text is present and the title, small image and text layout is used.
	 */
	private byte imageType = 0;
	/**
	 * Created lazily on the first show() with a non-null ad, then reused; its dismiss listener is
	 * where recycling and the caller's callback happen.
	 */
	private Dialog dialog;
	private LinearLayout bgLayout;
	/**
	 * Both fades are built in init; the end of the fade-out is what actually closes the dialog.
	 */
	private AlphaAnimation inAlphaAnimation;
	private AlphaAnimation outAlphaAnimation;
	/**
	 * Decoded from the image loader's cache file by initBitmap and released in recycle().
	 */
	private Bitmap bitmap = null;
	/**
	 * Null when the view comes from XML; show() then only notifies the listener.
	 */
	private SDK_PopAdv popAdv = null;

	/**
	 * The XML path supplies no ad, so show() on such an instance only calls listener.onDismiss().
	 */
	public PopLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, null);
	}

	public PopLayout(Context context, SDK_PopAdv adv) {
		super(context);
		init(context, adv);
	}

	private void init(Context context, SDK_PopAdv adv) {
		this.popAdv = adv;
		this.context = context;
		initAnimation();
	}

	/**
	 * For example, content "" gives type 1 (big image only) and content "<b>Hi</b>" gives type 2.
	 */
	private void initImageType() {
		if (!TextUtils.isEmpty(popAdv.getContent())) { // 有内容。说明有标题、图片和文字内容
			imageType = 2;
		} else {
			imageType = 1;
		}
	}

	/**
	 * Reads only what ImageLoader has already cached for this URL (size arguments 0, 0) and starts
	 * no download. A missing or undecodable file makes decodeFile return null, so bitmap ends up
	 * null and the image views are left unsized.
	 */
	private void initBitmap() {
		String url = popAdv.getImageUrl();
		if (url != null) {
			String path = ImageLoader.getInstance(context).getCacheFileName(
					context, url, 0, 0);
			try {
				bitmap = BitmapFactory.decodeFile(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Type 1 opens the progress dialog. Types 2 and 4 prefer a forum topic when topicId is
	 * positive. Otherwise they open the installed app when its versionCode is at least the ad's,
	 * and go to the download center when the app is missing or older; for example, installed 5
	 * against ad 7 downloads. Any other type closes the pop-up, and type 3 first opens recharge.
	 * Types 1, 2 and 4 leave the pop-up open.
	 */
	private void click() {
		if (popAdv.getType() == 1) {
			showLoadingDialog(popAdv.getDownInfo());
		} else if (popAdv.getType() == 2
				|| popAdv.getType() == 4) { // 去论坛 去app
			if (popAdv.getTopicId() != null && popAdv.getTopicId() > 0) {
				go2BBS();
			} else if (popAdv.getDownInfo() != null
					&& AppHelper.checkApkInstall(context, popAdv.getDownInfo()
							.getPackageName())) {
				// 判断app状态
				PackageInfo pkgInfo = AppHelper.getPackageInfo(
						context, popAdv.getDownInfo().getPackageName());
				// Reached only after checkApkInstall found the package, so getPackageInfo is
				// expected to return its info here.
				if (pkgInfo.versionCode < popAdv.getDownInfo().getVersionCode()) {
					download(popAdv.getDownInfo());
				} else {
					AppHelper.openApk(context, popAdv.getDownInfo().getPackageName());
				}
			} else if (popAdv.getDownInfo() != null) {
				download(popAdv.getDownInfo());
			}
		} else {
			if (popAdv.getType() == 3) { // 去充值
				// The recharge page gets a prepay flag, the game id narrowed to int and the cached
				// user's name.
				Bundle bundle = new Bundle();
				bundle.putBoolean("prepay", true);
				User user = DataCacheSharepreference.getUser(context);
				bundle.putInt(
						"gameId",
						(int) DataCenter.getInstance(context).getAppConfig()
								.getGameId());
				bundle.putString("username", user.getName());
				PageManager.recharge((Activity) context, bundle);
			}
			dismiss();
		}
	}

	/**
	 * Builds the topic address from the configured forum host, e.g. topic 42 gives
	 * <bbsHost>/topic/42; does nothing when the app config is null.
	 */
	public void go2BBS() {
		if (DataCenter.getInstance(context).getAppConfig() != null) {
			String host = DataCenter.getInstance(context).getAppConfig()
					.getBbsHost();
			PageManager.go2BBSWeb((Activity) context, host + "/topic" + "/" + popAdv.getTopicId(), "", true);
		}
	}

	/**
	 * Returns null when the ad has no download info or that info has no URL.
	 */
	public String getDownloadUrl() {
		return popAdv.getDownInfo() != null
				&& popAdv.getDownInfo().getUrl() != null ? popAdv
				.getDownInfo().getUrl() : null;
	}

	@SuppressLint("HandlerLeak")
	public void show(final IDismissListener listener, long delayed) {
		if (popAdv == null) {
			if (listener != null) {
				listener.onDismiss();
			}
		} else {
			if (dialog == null) {
				dialog = new HucnDialog(context,
						RP.style(context,
								"HUCNCustomDialog"));
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// The dialog can be cancelled (back key or outside touch) only when the ad allows
				// closing.
				dialog.setCancelable(popAdv.isAllowClose());
				dialog.setContentView(this);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						recycle();
						if(listener != null){
							listener.onDismiss();
						}
					}
				});
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
				// For a type 1 update that cannot be closed, the back key is routed to the
				// caller's onKeyBack and its boolean result is passed back to HucnDialog.
				if(popAdv.getType() == 1 && !popAdv.isAllowClose()){
					((HucnDialog)dialog).setOnKeyBackListener(new HucnDialog.OnKeyBackListener() {
						@Override
						public boolean back() {
							if(listener != null){
								return listener.onKeyBack();
							}
							return false;
						}
					});
				}
			}
			// If the activity is finishing, the handler builds nothing, but the empty-ad check and
			// the auto-close timer still run. dismiss() then finds the dialog not showing and does
			// nothing.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// The image type must be set before either layout builder reads it.
					initImageType();
					if (!((Activity) context).isFinishing()) {
						if(popAdv.getType() == 1){
							initUpdateLayout();
						}else{
							initLayout();
							initTipView();
						}
						
						// The fade-in starts on the freshly inflated background before the dialog
						// is shown; content view is set again at 216 so the dialog picks up the
						// inflated children.
						bgLayout.startAnimation(inAlphaAnimation);

						dialog.setContentView(PopLayout.this);
						dialog.show();
						//修改dialog宽
						WindowManager windowManager = ((Activity)context).getWindowManager();
						Display display = windowManager.getDefaultDisplay(); 
						// Stretches the dialog window to the display's full pixel width, for
						// example 1080 on a 1080-wide screen.
						WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); 
						p.width = display.getWidth(); 
						dialog.getWindow().setAttributes(p);
					}
					
					
					// With no cached image and no text there is nothing to show, so the pop-up
					// fades out right after appearing.
					if (bitmap == null && TextUtils.isEmpty(popAdv.getContent())) {
						L.i("bitmap is null or content is empty");
						dismiss();
					}
					if(popAdv.getAutoClose() > 0){
						// autoClose is in seconds, for example 5 gives a 5000 ms timer.
						autoDismiss(popAdv.getAutoClose() * 1000);
					}
				}
			};

			handler.sendMessageDelayed(handler.obtainMessage(0), delayed);
		}
	}

	@SuppressLint("HandlerLeak")
	private void autoDismiss(int delayTime) {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					dismiss();
					break;
				}
			}
		};
		handler.sendMessageDelayed(handler.obtainMessage(1), delayTime);
	}

	/**
	 * Removes the content and close views first so only the dimmed background fades, then starts
	 * the fade-out; dismissDialog runs when the animation ends. The dialog is shown only after a
	 * layout builder has set bgLayout, so the showing check also guarantees bgLayout is set.
	 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()
				&& !((Activity) getContext()).isFinishing()) {
			removeView(findViewById(RP.id(context, "hucn_pop_content_layout")));
			removeView(findViewById(RP.id(context, "hucn_pop_close_layout2")));
			removeView(findViewById(RP.id(context, "hucn_pop_big_iv")));
			removeView(findViewById(RP.id(context, "hucn_pop_close_layout1")));
			bgLayout.startAnimation(outAlphaAnimation);
		}
	}

	/**
	 * Called from the end of the fade-out; dismissing fires the listener set in show(), which
	 * recycles and then notifies the caller.
	 */
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()
				&& !((Activity) getContext()).isFinishing()) {
			dialog.dismiss();
		}
	}

	public boolean isAllowclose() {
		return popAdv.isAllowClose();
	}

	/**
	 * Runs from the dialog's dismiss listener. Afterwards popAdv is null, so methods that read it
	 * (click, isAllowclose, getDownloadUrl) must not be called again on this instance.
	 */
	public void recycle() {
		popAdv = null;
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		inAlphaAnimation = null;
	}
	
	/**
	 * Sizes the scroll area from the screen. Portrait gives height = screen height minus 280dp;
	 * landscape gives height = screen height minus 190dp and width = screen width minus 280dp. For
	 * example, with a 1920 px tall portrait screen and 280dp equal to 840 px, the height is 1080.
	 */
	private void initUpdateLayout(){
		inflate(context, RP.layout(context, "hucn_pop_layout"), this);
		int mCurrentOrientation = getResources().getConfiguration().orientation;
		int[] screen = DisplayUtils.getScreenWH((Activity)context);
		ScrollView scrollView = (ScrollView)findViewById(RP.id(context, "hucn_pop_update_sv"));
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
		if(mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE){
			params.height = screen[1] - DisplayUtils.dp2Px(190); 
			params.width = screen[0] - DisplayUtils.dp2Px(280);
		}else{
			params.height = screen[1] - DisplayUtils.dp2Px(280);
		} 
		scrollView.setLayoutParams(params);
		findViewById(RP.id(context, "hucn_pop_update_layout")).setVisibility(View.VISIBLE);
		bgLayout = (LinearLayout) findViewById(RP.id(context, "hucn_pop_bg"));
		bgLayout.setBackgroundColor(Color.parseColor("#99000000"));
		TextView titleView = (TextView) findViewById(RP.id(context, "hucn_pop_update_title_tv"));
		TextView contentView = (TextView) findViewById(RP.id(context, "hucn_pop_update_content_tv"));
		// An empty title hides the title view.
		if(TextUtils.isEmpty(popAdv.getTitle())){
			titleView.setVisibility(View.GONE);
			titleView.setText(context.getString(RP.string(context, "hucn_update_tip")));
		}else{
			titleView.setText(popAdv.getTitle());
		}
		initUpdateImageView();
		if(TextUtils.isEmpty(popAdv.getContent())){
			contentView.setVisibility(View.GONE);
		}else{
			String content = popAdv.getContent();
			contentView.setText(Html.fromHtml(content));
			// Counts raw characters including HTML tags. Only in portrait, content over 250
			// characters grows the scroll area to screen height minus 230dp.
			if(content.length() > 250 && mCurrentOrientation != Configuration.ORIENTATION_LANDSCAPE){
				int maxHeight = screen[1] - DisplayUtils.dp2Px(230);
				params.height = maxHeight;
				scrollView.setLayoutParams(params);
			}
		}
		Button btn = (Button) findViewById(RP.id(context, "hucn_pop_update_btn"));
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingDialog(popAdv.getDownInfo());
			}
		});
		// When closing is not allowed, the exit button is hidden and the update button is restyled
		// to stand alone.
		if(popAdv.isAllowClose()){
			findViewById(RP.id(context, "hucn_pop_update_exit_btn")).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}else{
			btn.setBackgroundResource(RP.drawable(context, "hucn_btn_white_no_border"));
			findViewById(RP.id(context, "hucn_pop_update_exit_btn")).setVisibility(View.GONE);
		}  
		
		initUpdateTipView();
	}
	
	/**
	 * The tip reflects whether the network is Wi-Fi at the moment the layout is built; it is not
	 * refreshed later.
	 */
	private void initUpdateTipView(){
		TextView tipView = (TextView) findViewById(RP.id(context,
				"hucn_pop_update_tip_tv"));
		if (NetWorkHelper.checkNetworkType(context) == NetWorkHelper.NETWORK_WIFI) {
			tipView.setText(context
					.getString(RP.string(context, "hucn_download_in_wifi")));
		} else {
			tipView.setText(context
					.getString(RP.string(context, "hucn_download_not_in_wifi")));
		}
	}
	
	/**
	 * Sizing is posted so it runs after layout, when getWidth() is real. Height keeps the bitmap's
	 * aspect ratio: a 600x300 bitmap in a 900 px wide view gets height 450.
	 */
	private void initUpdateImageView(){
		initBitmap();
		if(bitmap != null){
			final ImageView imageView = (ImageView)findViewById(RP.id(context, "hucn_pop_update_iv"));
			imageView.post(new Runnable() { 
				@Override
				public void run() {
					int width = imageView.getWidth();
					int height = bitmap.getHeight() * width / bitmap.getWidth();
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageView.getLayoutParams();
					params.width = width;
					params.height = height;
					imageView.setLayoutParams(params);
				}
			});
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Type 1 shows only the big image, with optional side margins. Type 2 shows the content card
	 * with title, optional submit button and HTML text.
	 */
	private void initLayout() {
		inflate(context, RP.layout(context, "hucn_pop_layout"), this);
		bgLayout = (LinearLayout) findViewById(RP.id(context, "hucn_pop_bg"));
		bgLayout.setBackgroundColor(Color.parseColor("#99000000"));
		if (imageType == 1) {// 大图

			ImageView imageView = (ImageView) findViewById(RP.id(context,
					"hucn_pop_big_iv"));
			imageView.setVisibility(View.VISIBLE);

			// Padding is in dp; the close button is shifted by the same margin so it stays at the
			// image's edge.
			if (popAdv.getPadding() > 0) {
				int margin = DisplayUtils.dp2Px(popAdv.getPadding());
				LayoutParams params = (LayoutParams) imageView
						.getLayoutParams();
				params.leftMargin = margin;
				params.rightMargin = margin;
				imageView.setLayoutParams(params);

				modifyCloseBtnLocation(margin);
			}

			// 隐藏提交按钮布局
			findViewById(RP.id(context, "hucn_pop_submit_layout")).setVisibility(View.GONE);
		} else {
			LinearLayout layout = (LinearLayout)findViewById(RP.id(context, "hucn_pop_content_layout"));
			layout.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(popAdv.getTitle())) {
				((TextView)findViewById(RP.id(context,"hucn_pop_title_tv"))).setText(popAdv.getTitle());
			}
			if(popAdv.getPadding() > 0){
				int margin = DisplayUtils.dp2Px(popAdv.getPadding());
				LayoutParams params = (LayoutParams) layout.getLayoutParams();
				params.width = LayoutParams.FILL_PARENT;
				params.leftMargin = margin;
				params.rightMargin = margin;
				// Vertical margins are raw pixels, not dp.
				params.topMargin = 10;
				params.bottomMargin = 10;
				layout.setLayoutParams(params);
				
				modifyCloseBtnLocation(margin);
			}
			
			// 提交按钮
			if(!TextUtils.isEmpty(popAdv.getSubmitName())){ 
				// The submit name may hold two labels separated by a pipe, which is escaped
				// because split takes a regex. For example, "Download|Open" shows "Download", or
				// "Open" when a type 4 app is already installed at the ad's version or newer. With
				// no second label, the default text is used.
				String[] array = popAdv.getSubmitName().split("\\|");
				Button btn = (Button) findViewById(RP.id(context, "hucn_pop_goto_btn"));
				String submitName = array[0];
				if(popAdv.getDownInfo() != null && popAdv.getType() == 4 && 
						AppHelper.checkApkInstall(context, popAdv.getDownInfo().getPackageName())){
					//判断app状态
					PackageInfo pkgInfo = AppHelper.getPackageInfo(context, popAdv.getDownInfo().getPackageName());
					if(pkgInfo.versionCode >= popAdv.getDownInfo().getVersionCode()){
						if(array.length >= 2){
							submitName = array[1];
						}else{
							submitName = "立即打开";
						}
					}
				}
				btn.setText(submitName);
				btn.setOnClickListener(this);
				findViewById(RP.id(context,"hucn_pop_submit_layout")).setVisibility(View.VISIBLE);
			}else{
				findViewById(RP.id(context,"hucn_pop_submit_layout")).setVisibility(View.GONE);
			}

			// 文内容
			String content = popAdv.getContent();
			((TextView)findViewById(RP.id(context, "hucn_pop_content_tv")))
					.setText(Html.fromHtml(content));
			// For long text, over 250 characters including tags, the card height is set to screen
			// height minus 150dp.
			if (content.length() > 250) { // 膨胀布局MaxHeight
				LinearLayout parentLayout = (LinearLayout) findViewById(RP
						.id(context, "hucn_pop_content_layout"));
				ViewGroup.LayoutParams params = parentLayout.getLayoutParams();
				params.height = DisplayUtils.getScreenWH((Activity) context)[1] 
						- DisplayUtils.dp2Px(150);
				parentLayout.setLayoutParams(params);
			}
		}
		// Must run after inflation, because it looks up the image views.
		initImageSize();
		// Each layout has its own close button, and it is shown only when closing is allowed; a
		// click goes to onClick and then dismiss().
		if(popAdv.isAllowClose()){
			if(imageType == 1){
				findViewById(RP.id(context, "hucn_pop_close_layout1")).setVisibility(View.VISIBLE);
				findViewById(RP.id(context, "hucn_pop_close_layout1")).setOnClickListener(this);
			}else{
				findViewById(RP.id(context, "hucn_pop_close_layout2")).setVisibility(View.VISIBLE);
				findViewById(RP.id(context, "hucn_pop_close_layout2")).setOnClickListener(this);
			}
		}  
		
	}

	/**
	 * Keeps the close button's anchor view inset by the same right margin as the padded image or
	 * card.
	 */
	private void modifyCloseBtnLocation(int margin){
		View closeAlign = findViewById(RP.id(context, "hucn_close_align"));
		LayoutParams params = (LayoutParams) closeAlign.getLayoutParams();
		params.rightMargin = margin;
		closeAlign.setLayoutParams(params);
	}
	
	/**
	 * Only the big image is clickable and leads to click(); the small image in the content card is
	 * only sized.
	 */
	private void initImageSize() {
		initBitmap();
		if (bitmap != null) {
			if (imageType == 1) { // 大图
				ImageView imageView = (ImageView) findViewById(RP.id(context,
						"hucn_pop_big_iv"));
				imageView.setVisibility(View.VISIBLE);
				setImageViewSize(imageView);

				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						click();  
					}
				});
			} else {
				ImageView imageView = (ImageView) findViewById(RP.id(context,
						"hucn_pop_small_iv"));

				setImageViewSize(imageView);
			}
		}
	}

	/**
	 * Height is computed in integer math as bitmapHeight * viewWidth / bitmapWidth. The big image
	 * sits in this RelativeLayout and the small one in a LinearLayout, so the matching
	 * LayoutParams type must be used or the cast fails.
	 */
	private void setImageViewSize(final ImageView imageView) {
		imageView.post(new Runnable() {
			@Override
			public void run() {
				int width = imageView.getWidth();
				int height = bitmap.getHeight() * width / bitmap.getWidth();
				if (imageType == 1) {
					LayoutParams params = (LayoutParams) imageView.getLayoutParams();
					params.width = width;
					params.height = height;
					imageView.setLayoutParams(params);
				} else {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
					params.width = width;
					params.height = height;
					imageView.setLayoutParams(params);
				}
			}
		});
		imageView.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		// Only the two close layouts and the submit button use this class as their listener.
		if (v.getId() == RP.id(context, "hucn_pop_close_layout1")
				|| v.getId() == RP.id(context, "hucn_pop_close_layout2")) {
			dismiss();
		} else if (v.getId() == RP.id(context, "hucn_pop_goto_btn")) {
			click();
		}
	}
	
	/**
	 * Receives download broadcasts, ignores any whose "url" extra differs from this dialog's URL,
	 * and forwards the "path" extra as a finished message (what 2), the same message onFinish
	 * sends.
	 */
	private class DownloadReceiver extends BroadcastReceiver{
		private String url;
		private Handler handler;
		
		public DownloadReceiver(Handler h, String url){
			this.url = url;
			handler = h;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();  
			if(bundle != null && handler != null && bundle.getString("url") != null){ 
				String key = bundle.getString("url");
				if(key.equals(url)){
					handler.sendMessage(handler.obtainMessage(2, bundle.getString("path")));
				} 
			} 
		} 
		
	}
	
	/**
	 * Opens the download center page with the file's details; the download itself is started from
	 * that page, not here.
	 */
	private void download(SDK_DownInfo downInfo) {
		Bundle bundle = new Bundle();
		bundle.putString("name", downInfo.getName());
		bundle.putString("icon", downInfo.getIconUrl());
		bundle.putString("url", downInfo.getUrl());
		bundle.putLong("size", downInfo.getByteSize());
		PageManager.go2Activity(context, bundle, DownloadCenterFragment.TAG);
	}

	/**
	 * msg.obj is the array built in onLoading: {fileSize, complete, percent, speed}; a null entry
	 * counts as "0". For example, {"2048","1024","50",…} sets the bar to 50 and shows the
	 * formatted sizes. A percent above 100 is treated as done and sends what 2 without a path, and
	 * a negative percent updates only the size text.
	 */
	private void updateProgressView(Handler handler, TextView textView,
			TextView precentView, ProgressBar progressBar, String url, Message msg) {
		String[] extr = (String[]) msg.obj;
		int per = Integer.parseInt(extr[2] != null ? extr[2] : "0");
		if (per >= 0 && per <= 100) {
			progressBar.setProgress(per);
			precentView.setText(per + "%");
		} else if (per > 100) {
			handler.sendEmptyMessage(2);
			return;
		}
		String file_size = FileHelper.formetFileSize(Long
				.parseLong(extr[0] != null ? extr[0] : "0"));
		String down_size = FileHelper.formetFileSize(Long
				.parseLong(extr[1] != null ? extr[1] : "0"));
		textView.setText(down_size + "/" + file_size);
	}

	@SuppressLint("HandlerLeak")
	private void showLoadingDialog(final SDK_DownInfo info) {
		if(info == null){
			return;
		}
		final String url = info.getUrl() + ""; 
		View v = LayoutInflater.from(context).inflate(
				RP.layout(context, "hucn_dialog_progress_layout"), null);
		final TextView sizeView = (TextView) v.findViewById(RP.id(context,
				"hucn_dialog_size_tv"));
		final TextView precentView = (TextView) v.findViewById(RP.id(context,
				"hucn_dialog_precent_tv"));
		final ProgressBar progressBar = (ProgressBar) v.findViewById(RP.id(
				context, "hucn_dialog_pb"));
		final Button installBtn = (Button) v.findViewById(RP.id(context,
				"hucn_dialog_button_ok"));

		progressBar.setProgress(0);
		sizeView.setText("0KB/" + FileHelper.formetFileSize(info.getByteSize()));
		precentView.setText("0%");

		final HucnDialog d = createProgressDialog(v, url);
		Handler handler = createHandle(d, info, v, installBtn, sizeView,
				precentView, progressBar);

		startDownloadTask(info);
		initDownloadListener(handler, url);
		
		// attach the listener again once the service has had time to create the task
		handler.sendEmptyMessageDelayed(0, 500);

		// Before completion this button cancels, which stops the download and unregisters the
		// receiver through the cancel listener, and it clears the download's notification.
		installBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				d.cancel();
				NotificationUtils.cancleNotification(context, url);
			}
		});
		registerReceiver(handler, url);
		d.show();
	}

	/**
	 * The download tip appears only for ads that end in a download: not recharge, no forum topic,
	 * download info present. It also needs content text, so that the content card holding the tip
	 * exists.
	 */
	private void initTipView() {
		if (popAdv.getType() != 3 &&
				!(popAdv.getTopicId() != null && popAdv.getTopicId() > 0) && 
				popAdv.getDownInfo() != null &&
				!TextUtils.isEmpty(popAdv.getContent())) {
			TextView tipView = (TextView) findViewById(RP.id(context,
					"hucn_pop_download_tip_tv"));
			if (NetWorkHelper.checkNetworkType(context) == NetWorkHelper.NETWORK_WIFI) {
				tipView.setText(context
						.getString(RP.string(context, "hucn_download_in_wifi")));
			} else {
				tipView.setText(context
						.getString(RP.string(context, "hucn_download_not_in_wifi")));
			}
			tipView.setVisibility(VISIBLE);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler createHandle(final HucnDialog d, final SDK_DownInfo info,
			final View v, final Button installBtn, final TextView sizeView,
			final TextView precentView, final ProgressBar progressBar) {

		// Message codes: 0 re-attaches the task listener, 1 updates progress, 2 marks the download
		// finished with the file path, -1 shows the failure text, and 3 (paused) is ignored.
		return new Handler() { 
			@Override 
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					initDownloadListener(this, info.getUrl());
					break;
				case 1: // 更新进度
					updateProgressView(this, sizeView, precentView,
							progressBar, info.getUrl(), msg);
					break;
				case 2:// 下载成功， 替换按钮，替换listener。进入安装逻辑
					String path = (String) msg.obj;
					installBtn.setText("安装");
					initInstallBtn(d, this, info, v, path);
					break;
				case -1: // 下载失败
					ToastUtil.showMessage(context, msg.obj.toString());
					break;
				case 3:
					break;
				}
			}
		};
	}

	/**
	 * Attaches only when the service already holds a task for this URL; each successful call adds
	 * another listener to that task.
	 */
	private void initDownloadListener(final Handler handler, final String url) {
		DownloadService service = DownloadService.getInstance();
		if(service.getTask(url) != null){
			DownLoadTask task = service.getTask(url); 
			task.addListener(new DownloadListener() {

				@Override
				public void onStart() {

				}

				@Override
				public void onPause() {
					handler.sendMessage(handler.obtainMessage(3, null));
				}

				@Override
				public void onLoading(long fileSize, long complete,
						int percent, int speed) {

					handler.sendMessage(handler
							.obtainMessage(
									1,
									new String[] { fileSize + "",
											complete + "", percent + "",
											speed + "" }));
				}

				@Override
				public void onFinish(File file) {
					// Finish and failure are reported through the same Handler codes the receiver
					// and updateProgressView use.
					handler.sendMessage(handler.obtainMessage(2,
							file.getAbsolutePath()));
				}

				@Override
				public void onFailed(String message) {
					handler.sendMessage(handler.obtainMessage(-1, message));
				}
			});
		}else{
			L.i("task is null");
		}
	}
	
	/**
	 * The URL is the key the service stores the task under, and initDownloadListener looks it up
	 * by that same key.
	 */
	private void startDownloadTask(SDK_DownInfo info){
		Intent intent = new Intent(context, HUCNService.class);
		intent.putExtra("size", info.getByteSize());
		intent.putExtra("name", info.getName());
		intent.putExtra("icon", info.getIconUrl());
		intent.putExtra("url", info.getUrl());
		intent.putExtra("module", "download");
		context.startService(intent);
	}
	
	/**
	 * Sends a stop request to the same service and module for this URL.
	 */
	private void stopDownload(String url){
		Intent intent = new Intent(context, HUCNService.class);
		intent.putExtra("stop", true);
		intent.putExtra("url", url);
		intent.putExtra("module", "download");
		context.startService(intent);
	}

	/**
	 * Cancelling, by back key or the cancel button, stops the download and unregisters the
	 * receiver.
	 */
	private HucnDialog createProgressDialog(View v, final String url) {
		HucnDialog progressDialog = new HucnDialog.Builder(context)
				.setTitle("下载更新").setContentView(v).create();
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				stopDownload(url);
				unregisterReceiver();
			}
		});
		return progressDialog;
	}

	/**
	 * Shows 100% and the file's real size on both sides of the slash; on error the size text is
	 * left as it was. Reveals the reload button and turns the main button into install for the
	 * downloaded path.
	 */
	private void initInstallBtn(final HucnDialog d, final Handler handler,
			final SDK_DownInfo info, final View v, final String path) {
		final TextView sizeView = (TextView) v.findViewById(RP.id(context,
				"hucn_dialog_size_tv"));
		final TextView precentView = (TextView) v.findViewById(RP.id(context,
				"hucn_dialog_precent_tv"));
		final ProgressBar progressBar = (ProgressBar) v.findViewById(RP.id(
				context, "hucn_dialog_pb"));
		precentView.setText("100%");
		progressBar.setProgress(100);
		try {
			String size = FileHelper
					.formetFileSize(FileHelper.getFileSize(new File(path)));
			sizeView.setText(size + "/" + size);
		} catch (Exception e) {
			e.printStackTrace();
		}
		v.findViewById(RP.id(context, "hucn_dialog_tip_tv")).setVisibility(
				View.VISIBLE);
		v.findViewById(RP.id(context, "hucn_dialog_button_reload"))
				.setVisibility(View.VISIBLE);
		v.findViewById(RP.id(context, "hucn_dialog_button_reload"))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						reload(d, v, info, handler, path);
					}
				});
		v.findViewById(RP.id(context, "hucn_dialog_button_ok"))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AppHelper.install(context, path);
					}
				});
	}

	/**
	 * Restarts from scratch: hides reload, resets progress to 0, turns the main button into
	 * cancel, deletes the file and its database record, then starts the task again and re-attaches
	 * the listener now and after 500 ms.
	 */
	private void reload(final HucnDialog d, final View v,
			final SDK_DownInfo info, Handler handler, String path) {
		v.findViewById(RP.id(context, "hucn_dialog_tip_tv")).setVisibility(
				View.GONE);
		v.findViewById(RP.id(context, "hucn_dialog_button_reload"))
				.setVisibility(View.GONE);
		TextView precentView = (TextView) v.findViewById(RP.id(context,
				"hucn_dialog_precent_tv"));
		ProgressBar progressBar = (ProgressBar) v.findViewById(RP.id(context,
				"hucn_dialog_pb"));
		precentView.setText("0%");
		progressBar.setProgress(0);

		Button installBtn = (Button) v.findViewById(RP.id(context,
				"hucn_dialog_button_ok"));
		installBtn.setText("取消");
		installBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				d.cancel();
			}
		});

		File file = new File(path);
		if (file != null && file.exists())
			file.delete();
		AppDBUtils.deleteApp(context, info.getUrl());
		
		startDownloadTask(info);
		initDownloadListener(handler, info.getUrl());
		// attach the listener again once the service has had time to create the task
		handler.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * Holds one receiver at a time; registering again replaces the reference.
	 */
	private DownloadReceiver receiver;  
	private void unregisterReceiver(){
		if(receiver != null){
			context.unregisterReceiver(receiver);
		}
	}
	
	private void registerReceiver(Handler h, String url) {
		receiver = new DownloadReceiver(h, url);
		// Matches broadcasts by action only; DownloadReceiver filters them by URL.
		IntentFilter intentFilter = new IntentFilter("cn.selrilor.sdk.DownloadReceiver");
		context.registerReceiver(receiver, intentFilter);
	}

	/**
	 * Both fades last 200 ms. The fade-out keeps its end state, so the background stays
	 * transparent until the dialog closes.
	 */
	private void initAnimation() {
		inAlphaAnimation = new AlphaAnimation(0, 1);
		outAlphaAnimation = new AlphaAnimation(1, 0);
		inAlphaAnimation.setDuration(200);
		outAlphaAnimation.setDuration(200);
		outAlphaAnimation.setFillAfter(true);
		
		outAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            	dismissDialog();
            }

            public void onAnimationRepeat(Animation animation) {

            }

        });
	}
	
	/**
	 * onKeyBack is consulted only for type 1 ads that cannot be closed. onDismiss fires after
	 * recycling, or immediately from show() when there is no ad.
	 */
	public interface IDismissListener{
		boolean onKeyBack();
		void onDismiss();
	}
}
