/*
 * Shows the signed-in user's account page. initView reads the cached User, fills in the name, id
 * and avatar, and wires three rows to the password change, mobile binding or changing, and
 * SecretSettingFrgment pages. Before opening any page, each row checks the user name prefix; names
 * starting with sina_, qq_ or ali_ get a toast instead. Pages are opened for a result, and when
 * onActivityResult sees HUCNExtra.REQUESTCODE with HUCNExtra.RESULTCODE, it merges the returned
 * mobile or protection flag into the cache and refreshes the rows through initListView.
 */
package cn.selrilor.sdk.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrilor.common.bitmap.ImageLoadCallBack;
import cn.selrilor.common.bitmap.ImageLoader;
import cn.selrilor.common.constans.HUCNExtra;
import cn.selrilor.common.controller.PageManager;
import cn.selrilor.common.lan.HucnString;
import cn.selrilor.common.logic.DataCacheSharepreference;
import cn.selrilor.common.model.User;
import cn.selrilor.common.ui.BindingMobileFragment;
import cn.selrilor.common.ui.ModifyMobileByNumFragment;
import cn.selrilor.common.ui.SecretSettingFrgment;
import cn.selrilor.common.ui.UpdatePwdFragment;
import cn.selrilor.common.ui.base.HucnFragment;
import cn.selrilor.common.utils.DisplayUtils;
import cn.selrilor.common.utils.HucnValidate;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ToastUtil;
import cn.selrilor.common.view.RoundedImageView;

/**
 * 账号管理页面
 */
public class AccountFragment extends HucnFragment {

    /**
     * Every bundle this page builds sends this as the "fragment" extra, so the opened page
     * receives this fragment's class name.
     */
    public static final String TAG = AccountFragment.class.getName();

    /**
     * Loaded in initView and read by the listeners, initListView and getTypeMsg; destroy sets it
     * back to null.
     */
    private User user = null;

    private View.OnClickListener updatePwdListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A prefixed name gets a toast built from getTypeMsg(0) and never reaches
            // UpdatePwdFragment.
            if (isLoginByOther()) {
                ToastUtil.showMessage(context, getTypeMsg(0));
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("fragment", TAG);
            // Of the three listeners, only this one checks user for null, and it leaves out the
            // username extra when user is missing.
            if (user != null) {
                bundle.putString("username", user.getName());
            }
            bundle.putBoolean("portrait", true);

            PageManager.go2ActivityForResult(context, bundle, UpdatePwdFragment.TAG);
        }
    };

    private View.OnClickListener mobileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isLoginByOther()) {
                ToastUtil.showMessage(context, getTypeMsg(1));
                return;
            }
            // An empty mobile opens BindingMobileFragment; otherwise ModifyMobileByNumFragment
            // opens with the current number in the "mobile" extra.
            if (HucnValidate.isEmpty(user.getMobile())) {
                Bundle bundle = new Bundle();
                bundle.putString("fragment", TAG);
                bundle.putBoolean("portrait", true);
                bundle.putString("username", user.getName());
                PageManager.go2ActivityForResult(context, bundle, BindingMobileFragment.TAG);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("fragment", TAG);
                bundle.putBoolean("portrait", true);
                bundle.putString("username", user.getName());
                bundle.putString("mobile", user.getMobile());
                PageManager.go2ActivityForResult(context, bundle, ModifyMobileByNumFragment.TAG);
            }
        }
    };

    private View.OnClickListener secretListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isLoginByOther()) {
                ToastUtil.showMessage(context, getTypeMsg(2));
                return;
            }
            // When password protection is already set, the click does nothing; initListView also
            // clears this row's compound drawables in that case.
            if (!user.isHasPasswordProtection()) {
                Bundle bundle = new Bundle();
                bundle.putString("fragment", TAG);
                bundle.putBoolean("portrait", true);
                bundle.putString("username", user.getName());
                PageManager.go2ActivityForResult(context, bundle, SecretSettingFrgment.TAG);
            }
        }
    };

    @Override
    protected View initView() {
        // Read before any view is filled in, because the name, id, avatar URL and initListView all
        // come from this user.
        user = DataCacheSharepreference.getUser(context);

        setTitle(getString(RP.string(context, "hucn_account_manager")));
        setLeftButton(RP.drawable(context, "hucn_btn_back"), goBack);

        containerView = inflater.inflate(RP.layout(context, "hucn_account_layout"), null);
        containerView.findViewById(RP.id(context, "hucn_account_menu1")).setOnClickListener(
                updatePwdListener);
        containerView.findViewById(RP.id(context, "hucn_rl_menu2")).setOnClickListener(mobileListener);
        containerView.findViewById(RP.id(context, "hucn_rl_setsecret_menu")).setOnClickListener(
                secretListener);

        ((TextView) containerView.findViewById(RP.id(context, "hucn_account_tv")))
                .setText(user.getName());
        ((TextView) containerView.findViewById(RP.id(context, "hucn_account_id_tv")))
                .setText(user.getUserId() + "");

        LinearLayout avatorLayout = (LinearLayout) containerView.findViewById(RP.id(context,
                "hucn_user_iv"));
        final RoundedImageView imageView = new RoundedImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setCornerRadius(10);

        String avator = user.getPhotoUrl();
        // The default avatar is set before the load so the view shows it while the image loads;
        // onFailed puts it back if the load fails.
        imageView.setImageResource(RP.drawable(context, "hucn_default_avator"));
        ImageLoader.getInstance(context).display(context, imageView, avator, 0,
                new ImageLoadCallBack() {

                    @Override
                    public void onFailed() {
                        imageView.setImageResource(RP.drawable(context, "hucn_default_avator"));
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onCompleted(Bitmap bitmap) {
                        imageView.setImageDrawable(new BitmapDrawable(bitmap));
                    }
                });

        // The rounded view is built in code and fills the hucn_user_iv container in both
        // directions.
        avatorLayout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        initListView();
        return containerView;
    }

    @Override
    public void onStart() {
        super.onStart();
        initBottom();
    }

    /**
     * Called from onStart and changeScreen so the bottom area follows the current screen height.
     * For example, with a height of 1920, dp2Px(15)=45 and dp2Px(65)=195, it passes 1965 and 1725.
     */
    private void initBottom() {
        int screenH = DisplayUtils.getScreenWH(context)[1];
        initBottomLayout(screenH + DisplayUtils.dp2Px(15), screenH - DisplayUtils.dp2Px(65));
    }

    private void initListView() {
        // The protection label is shown or set to GONE on every call, so a refresh after
        // onActivityResult keeps it in step with user.
        if (user.isHasPasswordProtection()) {
            containerView.findViewById(RP.id(context, "hucn_account_has_setsecret_tv")).setVisibility(View.VISIBLE);
            containerView.findViewById(RP.id(context, "hucn_tv_setsecret_tip")).setVisibility(View.VISIBLE);
            ((TextView) containerView.findViewById(RP.id(context, "hucn_account_menu3")))
                    .setCompoundDrawables(null, null, null, null);
        } else {
            containerView.findViewById(RP.id(context, "hucn_account_has_setsecret_tv")).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(user.getMobile())) {
            TextView tv = (TextView) containerView.findViewById(RP.id(context, "hucn_account_mobile_tip_tv"));
            String mobile = user.getMobile();
            if (!TextUtils.isEmpty(mobile)) {
                // A number longer than seven characters keeps its first three characters and
                // everything from index 7, with four asterisks between, so "12345678901" becomes
                // "123****8901", and hucn_account_mobile_tv is shown. A shorter number appears
                // unmasked and leaves that label's visibility unchanged.
                if (mobile.length() > 7) {
                    mobile = mobile.substring(0, 3) + "****" + mobile.substring(7);

                    containerView.findViewById(RP.id(context, "hucn_account_mobile_tv")).setVisibility(View.VISIBLE);
                }
            }
            tv.setText(mobile);

            ((TextView) containerView.findViewById(RP.id(context, "hucn_account_menu2")))
                    .setCompoundDrawables(null, null, null, null);
            tv.setVisibility(View.VISIBLE);
            // With a bound number, the arrow icon is made INVISIBLE, so it still keeps its space
            // in the row.
            containerView.findViewById(RP.id(context, "hucn_icon_arrow_iv")).setVisibility(View.INVISIBLE);
        } else {
            // With no mobile, the number label is removed and the tip view is shown.
            containerView.findViewById(RP.id(context, "hucn_account_mobile_tv")).setVisibility(View.GONE);
            containerView.findViewById(RP.id(context, "hucn_account_mobile_tip_tv")).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying both HUCNExtra codes are handled; any other result leaves the page
        // unchanged.
        if (requestCode == HUCNExtra.REQUESTCODE &&
                resultCode == HUCNExtra.RESULTCODE) {
            User loginuser = DataCacheSharepreference.getUser(context);
            if (loginuser != null) {
                if (!HucnValidate.isEmpty(data.getStringExtra("mobile"))) {
                    loginuser.setMobile(data.getStringExtra("mobile"));
                }

                // Any non-empty value of the isPasswordProtection extra sets the flag to true;
                // this method never clears the flag.
                if (!HucnValidate.isEmpty(data.getStringExtra("isPasswordProtection"))) {
                    loginuser.setHasPasswordProtection(true);
                }

                DataCacheSharepreference.saveUser(context, loginuser);
                // Reloaded from the cache rather than reusing loginuser, so user reflects what
                // was saved; with no cached user the page keeps the user it shows.
                user = DataCacheSharepreference.getUser(context);
            }

            // Runs even when no user is cached, redrawing the rows from the user the page already
            // holds.
            initListView();
        }
    }

    @Override
    protected void changeScreen() {
        // initBottom runs after the base class handles the screen change, so the bottom layout is
        // recomputed from the new height.
        super.changeScreen();

        initBottom();
    }

    @Override
    protected void destroy() {
        // Releases the cached user when the fragment is destroyed.
        user = null;
    }

    private boolean isLoginByOther() {
        String name = user.getName();
        // The prefix match is case-sensitive, so only lower-case sina_, qq_ or ali_ names count as
        // other logins.
        if (name.startsWith("sina_") || name.startsWith("qq_") || name.startsWith("ali_")) {
            return true;
        }
        return false;
    }

    private String getTypeMsg(int position) {
        String feature = "";
        String type = "";
        // position follows the listener order: 0 for password, 1 for mobile and 2 for the secret
        // setting; any other value leaves feature empty.
        switch (position) {
            case 0:
                feature = getString(RP.string(context, "hucn_update_pwd"));
                break;
            case 1:
                feature = getString(RP.string(context, "hucn_binding_mobile"));
                break;
            case 2:
                feature = getString(RP.string(context, "hucn_setting_add_scret"));
                break;
        }

        String name = user.getName();
        String msg = getString(RP.string(context, "hucn_login_tip"));
        // Uses the same prefixes as isLoginByOther; for a name with none of them, type stays
        // empty.
        if (name.startsWith("sina_")) {
            type = getString(RP.string(context, "hucn_login_by_sina"));
        } else if (name.startsWith("qq_")) {
            type = getString(RP.string(context, "hucn_login_by_qq"));
        } else if (name.startsWith("ali_")) {
            type = getString(RP.string(context, "hucn_login_by_ali"));
        }
        // The tip template, login type and feature are passed to HucnString.Lang, whose result
        // becomes the toast text.
        return HucnString.Lang(msg, type, feature);
    }
}
