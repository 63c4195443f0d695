/*
 * Shows the gift list for one game and opens a detail screen for a tapped gift. initView builds
 * the list once, hands the gifts list to a GiftAdapter and calls initData, which requests one page
 * of gifts for the bundle's gameId and appends them. onResume rewrites the tip label each time,
 * and the label's click handler branches on that text. A gift opened in the detail screen comes
 * back through onActivityResult, which sets its already flag and stores its card.
 */
package cn.selrilor.common.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selrilor.common.constans.HUCNExtra;
import cn.selrilor.common.controller.HucnDataCenter;
import cn.selrilor.common.controller.PageManager;
import cn.selrilor.common.logic.MarketAppLogic;
import cn.selrilor.common.model.Gift;
import cn.selrilor.common.model.GiftPageBean;
import cn.selrilor.common.model.GiftResponse;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.ui.base.HucnFragment;
import cn.selrilor.common.utils.AppHelper;
import cn.selrilor.common.utils.HucnValidate;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.view.adapter.GiftAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : Gift Information Interface
 */
public class GiftsFragment extends HucnFragment implements AdapterView.OnItemClickListener {

    /**
     * Passed as the "fragment" entry of the detail bundle in onItemClick.
     */
    public static final String TAG = GiftsFragment.class.getName();

    private GiftAdapter adapter;

    /**
     * List given to the adapter. Items are only appended in initData and edited in place in
     * onActivityResult, and each change is followed by notifyDataSetChanged.
     */
    private List<Gift> gifts;
    private ListView lvContent;
    private TextView tvNodata;// Nodata

    private TextView tvTip;// Hint information

    /**
     * Never assigned in this class, so the single request in initData asks for page 0.
     */
    private int page;// Page number
    /**
     * Sent with page as the page size of that one request.
     */
    private int pageSize = 100;// Page size

    @Override protected View initView() {
        setTitle(getString(RP.string(context, "hucn_my_gift")));
        setLeftButton(RP.drawable(context, "hucn_btn_back"), goBack);
        // The view is built and the data fetched only on the first call. Later calls return the
        // cached containerView, so initData does not run again and the list keeps its items, while
        // the title and back button are set every time.
        if (containerView == null) {
            containerView = inflater.inflate(RP.layout(context, "hucn_gift_layout"), null);
            lvContent = (ListView) containerView.findViewById(RP.id(context, "hucn_lv_gift"));
            tvNodata = (TextView) containerView.findViewById(RP.id(context, "hucn_tv_nodata"));
            tvTip = (TextView) containerView.findViewById(RP.id(context, "hucn_tv_tip"));

            gifts = new ArrayList<Gift>();
            adapter = new GiftAdapter(context, gifts);
            lvContent.setAdapter(adapter);
            lvContent.setOnItemClickListener(this);

            // Open the market app, or prompt to install or update it
            tvTip.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // The label text is the only state checked here. onResume sets the open tip
                    // when the market package is installed, so matching text means installed, and
                    // any other text falls to the download prompt below.
                    if (TextUtils.equals(tvTip.getText(), getString(
                            RP.string(getActivity(), "hucn_market_open_tip")))) {
                        PackageInfo packageInfo =
                                AppHelper.getPackageInfo(context, "cn.selrilor.market");
                        // A version code of 11 or higher opens the market gift page and passes
                        // that version code. Lower versions get an update prompt instead.
                        if (packageInfo.versionCode >= 11) {
                            MarketAppLogic.openMarketGift(context, packageInfo.versionCode);
                        } else {
                            MarketAppLogic.prompitInstallMarketApp(context, "立即更新",
                                    "需要更新乐非凡客户端才能使用，是否更新？");
                        }
                    } else {
                        MarketAppLogic.prompitInstallMarketApp(context, "立即下载", "此功能需要安装乐非凡应用才能使用");
                    }
                }
            });

            initData();
        }
        return containerView;
    }

    @Override public void onResume() {
        super.onResume();
        // Runs on every resume, so the tip text, and with it the click handler's branch, follows
        // the current install state.
        showMarketDownloadTip();
    }

    private void showMarketDownloadTip() {
        boolean isDownload = AppHelper.checkApkInstall(getActivity(), "cn.selrilor.market");
        if (!isDownload) {
            tvTip.setText(RP.string(getActivity(), "hucn_market_download_tip"));
        } else {
            tvTip.setText(RP.string(getActivity(), "hucn_market_open_tip"));
        }
    }

    private void initData() {
        // getInt returns 0 when the bundle has no gameId entry.
        int gameId = mBundle.getInt("gameId");

        HucnDataCenter.getInstance()
                .getGiftsByGameId(context, new AjaxCallBack() {
                    // A failure only shows the no-data label and leaves the list as it was.
                    @Override public void onFailure(String message) {
                        super.onFailure(message);
                        tvNodata.setVisibility(View.VISIBLE);
                    }

                    @Override public <T> void updateView(T result) {
                        super.updateView(result);
                        // Results of any other type are ignored. A null page bean, a null record
                        // list or an empty one shows the no-data label. Otherwise the records are
                        // appended to what the list already holds, not swapped in.
                        if (result instanceof GiftResponse) {
                            GiftPageBean pageBean = ((GiftResponse) result).getPageBean();
                            if (pageBean != null && pageBean.getRecordList() != null &&
                                    pageBean.getRecordList().size() > 0) {
                                gifts.addAll(pageBean.getRecordList());
                                adapter.notifyDataSetChanged();
                            } else {
                                tvNodata.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, gameId, page, pageSize, true);
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The gift is read from the clicked list's own adapter by position, so it is the same
        // object that onActivityResult later updates by id.
        GiftAdapter ad = (GiftAdapter) parent.getAdapter();
        Gift gift = (Gift) ad.getItem(position);

        Bundle bundle = new Bundle();
        bundle.putInt("id", gift.getId());
        bundle.putString("name", gift.getName());
        bundle.putString("card", gift.getCard());
        bundle.putString("icon", gift.getIconUrl());
        bundle.putString("descrip", gift.getDescrip());
        bundle.putString("use", gift.getUse());
        bundle.putInt("repart", gift.getRePart());
        bundle.putBoolean("already", gift.isAlready());
        // Always true from this screen, whatever the device orientation.
        bundle.putBoolean("portrait", true);

        bundle.putInt("type", gift.getType());
        bundle.putInt("gameId", gift.getGameId());
        bundle.putInt("serverId", gift.getServerId());
        bundle.putString("fragment", TAG);
        // Opened for a result so that onActivityResult can update the tapped gift once the detail
        // screen returns.
        PageManager.go2ActivityForResult(context, bundle, GiftDetailFragment.TAG);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request and result code pair is handled, and every other result is ignored.
        if (requestCode == HUCNExtra.REQUESTCODE &&
                resultCode == HUCNExtra.RESULTCODE) {
            int giftId = data.getIntExtra("id", 0);
            String card = data.getStringExtra("card");
            // An empty card leaves the list untouched. Otherwise only the first gift whose id
            // matches is updated, and the method returns at once. An id absent from the extras
            // reads as 0.
            if (!HucnValidate.isEmpty(card) && gifts != null) {
                for (int i = 0; i < gifts.size(); i++) {
                    if (giftId == gifts.get(i).getId()) {
                        gifts.get(i).setAlready(true);
                        gifts.get(i).setCard(card);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }
}
