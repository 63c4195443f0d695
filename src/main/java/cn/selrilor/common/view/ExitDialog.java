/*
 * Offers two exit prompts for an Activity. The constructor inflates the custom exit layout once
 * and wraps it in a cancelable dialog. show(adv, cc) stores the ad data and channel, fills in the
 * ad image from the image cache, then shows that dialog if the activity is still alive. Its
 * buttons keep playing, exit through the SDK, open the forum, or open the ad or event page.
 * show(HUCNSDkListener) instead builds a separate two-button confirm dialog that clears cached
 * data and finishes the activity.
 */
package cn.selrilor.common.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import cn.selrilor.common.bitmap.ImageLoader;
import cn.selrilor.common.controller.PageManager;
import cn.selrilor.common.logic.DataCacheSharepreference;
import cn.selrilor.common.model.PopAdvResponse;
import cn.selrilor.common.utils.L;
import cn.selrilor.common.utils.RP;
import cn.selrilor.sdk.DataCenter;
import cn.selrilor.sdk.HUCNSDkListener;
import cn.selrilor.sdk.HUCNSdk;

/**
 * 类描述:退出窗口来自页面上的广告数据
 */
public class ExitDialog {

    private View containerView;
    private Activity activity;
    private Dialog dialog;
    private Button exitBtn;
    private Button continueBtn;
    private PopAdvResponse adv;
    /**
     * Channel passed along with every page opened from this dialog; set by show(adv, cc).
     */
    private String cc;

    public ExitDialog(Activity context) {
        this.activity = context;
        initView();
        initDialog();
    }
    
    /**
     * 显示退出窗口
     * 
     * @param adv 广告数据
     * @param cc 渠道号
     */
    public void show(PopAdvResponse adv, String cc) {
        // Both fields are set before initAdView so that the image and its click handler use this
        // call's ad.
        this.cc = cc;
        this.adv = adv;
        initAdView();
        // Skips showing for a finishing activity and does not show a second time while already
        // visible.
        if (activity != null && !activity.isFinishing() && dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }
    
    public void show(final HUCNSDkListener sdkListener){
        HucnDialog.Builder builder = new HucnDialog.Builder(activity);
        builder.setTitle("温馨提示");
        builder.setMessage("您确定要退出游戏吗");
        // Keeps the game running; the prompt only closes.
        builder.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cached data is cleared and the activity finished before the listener hears of
                // the exit; nothing happens if the activity is already finishing.
                if (activity != null && !activity.isFinishing()) {
                	DataCacheSharepreference.cleanAll(activity);
                    activity.finish();
                    dialog.dismiss();
                    if(sdkListener!=null){
                    	sdkListener.exitApp();
                    }
                }
            }
        });
        builder.create().show();
    }

    /**
     * 隐藏窗口
     */
    private void dismiss() {
        // Does nothing once the activity has started finishing.
        if (!activity.isFinishing() && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 初始化视图
     */
    @SuppressLint("InflateParams")
    private void initView() {
        containerView = LayoutInflater.from(activity).inflate(RP.layout(activity, "hucn_exit_dialog"), null);
        exitBtn = (Button) containerView.findViewById(RP.id(activity, "hucn_exit_btn"));
        continueBtn = (Button) containerView.findViewById(RP.id(activity, "hucn_exit_continue_btn"));

        continueBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        exitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                // With no SDK listener registered the process ends here through System.exit, so
                // GameExit runs only when a listener exists.
                if(HUCNSdk.getInstance().getSdkListener()==null){
                    activity.finish();
                    System.exit(0);
                }
                HUCNSdk.getInstance().GameExit(null);
            }
        });
        containerView.findViewById(RP.id(activity, "hucn_enter_bbs_tv")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                go2BBS();
            }
        });

        containerView.findViewById(RP.id(activity, "hucn_join_activity_tv")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Falls back to the default forum address when the ad has no URL of its own.
                String paraString = "http://bbs.sdk.example";
                if (adv != null && !TextUtils.isEmpty(adv.getUrl())) {
                    paraString = adv.getUrl();
                }
                PageManager.go2BBSWeb(activity, paraString, cc, false);
            }
        });
    }

    /**
     * 初始化控制dialog
     */
    private void initDialog() {
        // Built once in the constructor; both show(adv, cc) and dismiss reuse this instance.
        dialog = new HucnDialog(activity, RP.style(activity, "HUCNCustomDialog"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(containerView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * 进入论坛
     */
    private void go2BBS() {
        long forumId = 1;
        String url = "http://bbs.sdk.example";
        // Without an app config the page falls back to forum 1 on the default host.
        if (DataCenter.getInstance(activity).getAppConfig() != null) {
            forumId = DataCenter.getInstance(activity).getAppConfig().getForumId();
            url = DataCenter.getInstance(activity).getAppConfig().getBbsHost();
        }
        // Example: host H and forum 7 give H/topic/7/1.
        PageManager.go2BBSWeb(activity, url + "/topic" + "/"
                + forumId + "/1", cc, true);
    }

    /**
     * 初始化广告窗口
     */
    private void initAdView() {

        String imageUrl = null;
        // A null at any step of the ad chain leaves imageUrl null, so no image work is done.
        if (adv != null && adv.getPopAdv() != null && !TextUtils.isEmpty(adv.getPopAdv().getImageUrl())) {
            imageUrl = adv.getPopAdv().getImageUrl();
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            final ImageView iv = (ImageView) containerView.findViewById(RP.id(activity, "hucn_exit_iv"));
            // The image is decoded from the file path the loader gives for its cache; if no bitmap
            // comes back, only a log line is written and the default layout stays.
            String path = ImageLoader.getInstance(activity).getCacheFileName(activity, imageUrl, 0, 0);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                    iv.setVisibility(View.VISIBLE);
                    // A decoded image replaces the default exit layout, and a tap on it opens the
                    // ad's target page.
                    containerView.findViewById(RP.id(activity, "hucn_exit_layout")).setVisibility(View.GONE);
                    iv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String url = "" + adv.getPopAdv().getAdvUrl();
                            PageManager.go2BBSWeb(activity, url, cc, false);
                        }
                    });
                }else{
                    L.e("HUCNSdk", "bitmap is null ," + imageUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


}
