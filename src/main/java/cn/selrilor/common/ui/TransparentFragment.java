/*
 * Handles the reply of an external authorization with no visible UI of its own: initView starts
 * the work and returns an empty View. When the bundle's "message" is non-empty and its "data"
 * equals "200", the message is exchanged through HucnDataCenter.getOauthString. A non-null result
 * is wrapped in an Intent under "data" and stored in the static LoginFragment.mIntent. The host
 * activity is finished from the request's onFinish, or right away when the bundle fails those
 * checks.
 */
package cn.selrilor.common.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.selrilor.common.controller.HucnDataCenter;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.ui.base.HucnFragment;

public class TransparentFragment extends HucnFragment {
    public static final String TAG = TransparentFragment.class.getName();
        @Override
        protected View initView() {

            oauth();
            return new View(context);
        }

        private void oauth() {
            String oauthData = null;
            String oauthResult = null;

            if (mBundle != null) {
                // Keys as the code reads them: "data" holds the status code compared with "200",
                // and "message" holds the payload that is sent on.
                oauthResult = mBundle.getString("data");
                oauthData = mBundle.getString("message");
            }

            if (!TextUtils.isEmpty(oauthData) && "200".equals(oauthResult)) {
                HucnDataCenter.getInstance().getOauthString(context, new AjaxCallBack() {
                    @Override
                    public <T> void updateView(T t) {
                        super.updateView(t);
                        if (t != null) {
                            // Only a non-null result is stored, using its toString(). Otherwise
                            // LoginFragment.mIntent keeps whatever value it had before.
                            LoginFragment.mIntent = getIntent(t.toString());
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Closing happens in the callback's onFinish, not in updateView.
                        super.onFinish();
                        finish();
                    }
                }, oauthData);
            } else {
                finish();
            }
        }

        private Intent getIntent(String data) {
            Intent intent = new Intent();
            intent.putExtra("data", data);
            return intent;
        }

        /**
         * Does nothing when there is no activity or it is already finishing, so a second call is
         * harmless.
         */
        private void finish() {
            if(context!=null&&!context.isFinishing()){
            	 context.finish();
            	 
            }
        }
}
