/*
 * Shows a welfare screen with four clickable rows. The gift and promotions rows open other
 * fragments through PageManager. The wallet row hands off to an installed market package when its
 * version code is at least 7, and otherwise shows an install or update prompt. A fourth row is
 * shown only when the app config has a non-empty lottery URL, and it opens a web page. initView
 * inflates the layout and wires the listeners before setting that row's visibility, and the
 * lottery click writes its url and title into the shared mBundle before navigating.
 */
package cn.selrilor.common.ui;

import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.View;

import cn.selrilor.common.controller.PageManager;
import cn.selrilor.common.logic.MarketAppLogic;
import cn.selrilor.common.model.User;
import cn.selrilor.common.ui.base.HucnFragment;
import cn.selrilor.common.utils.AppHelper;
import cn.selrilor.common.utils.RP;
import cn.selrilor.sdk.DataCenter;

public class WelfareFragment extends HucnFragment {
	public static final String TAG = WelfareFragment.class.getName();

	@Override
	protected View initView() {
		// A missing "title" argument becomes an empty title rather than null.
		String title = mBundle.getString("title") == null
				? ""
				: mBundle.getString("title");
		setTitle(title);
		setLeftButton(RP.drawable(context,"hucn_btn_back"), goBack);

		containerView = inflater.inflate(RP.layout(context,"hucn_layout_welfare"),
				null);
		// Listeners are attached only after containerView is inflated, because setListener looks
		// its rows up inside it.
		setListener();
		
		// The lottery row is visible only when a config is loaded and its lottery URL is
		// non-empty. openWebFragment reads that same config without checking it, and a GONE row
		// cannot be clicked.
		if(DataCenter.getInstance(context).getAppConfig() != null && !TextUtils.isEmpty(DataCenter.getInstance(context).getAppConfig().getLotteryUrl()))
			containerView.findViewById(RP.id(context,"hucn_layout_choujiang")).setVisibility(View.VISIBLE);
		else
			containerView.findViewById(RP.id(context,"hucn_layout_choujiang")).setVisibility(View.GONE);
		return containerView;
	}

	private void setListener() {
		containerView.findViewById(RP.id(context,"hucn_layoug_my_gift"))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openGiftFragment();
					}
				});
		containerView.findViewById(RP.id(context,"hucn_layout_my_wallet"))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openWalletFragment();
					}
				});
		containerView.findViewById(RP.id(context,"hucn_layout_activity"))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openActivityFragment();
					}
				});
		containerView.findViewById(RP.id(context,"hucn_layout_choujiang"))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openWebFragment();
					}
				});

	}

	private void openGiftFragment() {
		PageManager.go2Activity(context, mBundle, GiftsFragment.TAG);
	}

	private void openWalletFragment() {
		if (AppHelper.checkApkInstall(context,
				"cn.selrilor.market")) {
			PackageInfo pi = AppHelper.getPackageInfo(context,
					"cn.selrilor.market");
			// Version codes below 7 get an update prompt instead of the wallet, and the version
			// code itself is passed on to openMarketWallet.
			if (pi.versionCode >= 7) {
				MarketAppLogic
						.openMarketWallet(context,pi.versionCode);
			} else {
				MarketAppLogic.prompitInstallMarketApp(context, "立即更新",
						"需要更新星河客户端才能使用，是否更新？");
			}

		} else {
			MarketAppLogic.prompitInstallMarketApp(context, "立即下载",
					"此功能需要安装星河应用才能使用");
		}
	}

	private void openActivityFragment() {
		PageManager.go2Activity(context, mBundle, PromotionsFragment.TAG);

	}
	
	private void openWebFragment() {
		String lotteryUrl =  DataCenter.getInstance(context).getAppConfig().getLotteryUrl();
		
		User user = DataCenter.getInstance(context).getLoginUser();
		
		// For a logged-in user, cc is appended with the separator the URL needs: "a?" becomes
		// "a?cc=5", "a?b=1" becomes "a?b=1&cc=5", and "a" becomes "a?cc=5". Without a user, the
		// URL is used unchanged.
		if (user != null) {
			if(lotteryUrl.endsWith("?")){
				lotteryUrl += "cc="+ user.getCc();
			}else if(lotteryUrl.contains("?")){
				lotteryUrl += "&cc="+ user.getCc();
			}else
				lotteryUrl += "?cc="+ user.getCc();
		}
		String title = "抽奖";
		// The url and title go into mBundle, the bundle this fragment received, so WebFragment
		// gets them together with the existing arguments.
		mBundle.putString("url",lotteryUrl);
		mBundle.putString("title", title);
		// An empty URL skips navigation, but mBundle has already been modified by then.
		if(!TextUtils.isEmpty(lotteryUrl))
			PageManager.go2Activity(context, mBundle, WebFragment.TAG);

	}

}
