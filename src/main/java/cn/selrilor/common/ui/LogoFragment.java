/*
 * Shows a full-screen logo and, on each resume, checks for a network connection before scheduling
 * a delayed task. The view is built in code as one ImageView centred in a LinearLayout, and
 * nothing is inflated.
 */
package cn.selrilor.common.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.selrilor.common.net.NetWorkHelper;
import cn.selrilor.common.ui.base.HucnFragment;
import cn.selrilor.common.utils.DialogUtils;
import cn.selrilor.common.utils.RP;

/**
 * desc: Loading  Interface
 *
 */
public class LogoFragment extends HucnFragment {

    public static final String TAG = LogoFragment.class.getName();

    @Override
    protected View initView() {
        LinearLayout container = new LinearLayout(context);
        ImageView logo = new ImageView(context);
        logo.setImageResource(RP.drawable(context, "hucn_logo"));
        logo.setScaleType(ImageView.ScaleType.CENTER);
        // Filling the parent both ways with the CENTER scale type puts the unscaled logo in the
        // middle of the screen.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        container.addView(logo, lp);

        return container;
    }

    @Override
    public boolean onKeyBack() {
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, not only the first. With no connection a network settings
        // dialog is shown and init does not run.
        boolean isNetOpen = NetWorkHelper.isNetworkAvailable(context);
        if (isNetOpen) {
            init();
        } else {
            DialogUtils.showSettingNetWorkDialog(context);
        }
    }

    private void init() {

        // A Handler made here binds to the calling thread's Looper, which is the main thread in
        // onResume, and runs the task 2000 ms later. Each resume with a network posts another one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 2000);

    }
}
