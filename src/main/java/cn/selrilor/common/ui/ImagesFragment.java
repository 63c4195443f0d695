/*
 * Shows a grid of images and returns the chosen one, re-encoded into a cache file, as the "url"
 * result. initView inflates the layout once but rebuilds the image list and adapter on every call.
 * The list holds at most the single image whose path arrives as the bundle's "url", preselected.
 * Pressing send passes the adapter's selected path through compressImage and hands the written
 * file's path to setResult.
 */
package cn.selrilor.common.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import cn.selrilor.common.bitmap.DiskLruCache;
import cn.selrilor.common.bitmap.ImageLoader;
import cn.selrilor.common.bitmap.ImageUtils;
import cn.selrilor.common.model.HucnImage;
import cn.selrilor.common.ui.base.HucnFragment;
import cn.selrilor.common.utils.L;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ToastUtil;
import cn.selrilor.common.view.adapter.ImagesAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片列表界面
 */

public class ImagesFragment extends HucnFragment {

    public static final String TAG = ImagesFragment.class.getName();

    private GridView mGridView;


    private ImagesAdapter adapter;
    private List<HucnImage> images;

    @Override
    protected View initView() {

        // Only the layout and grid are cached. The title, buttons, list and adapter below are
        // redone on each call, replacing any adapter set before.
        if (containerView == null) {
            containerView = inflater.inflate(RP.layout(context, "hucn_images_layout"), null);
            mGridView = (GridView) containerView.findViewById(RP.id(context, "hucn_images_gv"));
        }

        setTitle(getString(RP.string(context, "hucn_images")));
        setLeftButton(RP.drawable(context, "hucn_btn_back"), goBack);
        setRightButton(RP.drawable(context, "hucn_btn_tran"),
                getString(RP.string(context, "hucn_send")), 55, 33, sendListener);

        initImages();
        initAdapter();
        return containerView;
    }

    private void initImages() {
        images = new ArrayList<HucnImage>();
        // Without a "url" entry the grid starts empty.
        if (mBundle.getString("url") != null) {
            HucnImage hucnImage = new HucnImage();
            hucnImage.setSelect(true);
            hucnImage.setPath(mBundle.getString("url"));
            images.add(hucnImage);
        }

    }

    private void initAdapter() {
        adapter = new ImagesAdapter(context, mGridView, images);
        // The adapter's selection starts at the bundle url, which may be null.
        adapter.setSelectPath(mBundle.getString("url"));
        mGridView.setAdapter(adapter);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private String compressImage(String path) {
        String urlExtend = ".png";
        // The dot in ".png" is at index 0, so the substring is the whole ".png" and the target is
        // the disk cache directory plus "/temp.png". Every send writes over that one file.
        String targetPath = DiskLruCache.getDiskCacheDir(context, "") + "/temp" + urlExtend.substring(urlExtend.lastIndexOf("."), urlExtend.length());

        Bitmap bitmap = ImageLoader.getInstance(context).decodeToBitmap(path, 0, 0);
        // If decoding fails, nothing is written and null is returned, and sendListener passes that
        // null on as the result.
        if (null == bitmap) targetPath = null;
        else {
            L.i("发送图片+" + targetPath);
            ImageUtils.writeToFile(bitmap, targetPath);
        }

        return targetPath;
    }

    private View.OnClickListener sendListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String path = adapter.getSelectPath();
            // An empty or null selection only shows a toast, and no result is set.
            if (!TextUtils.isEmpty(path)) {
                path = compressImage(path);
                setResult("url", path);
            } else ToastUtil.showMessage(context, getString(RP.string(context, "hucn_select_img")));
        }
    };
}
