/*
 * Shows a chat picture full screen as a black background plus a frame that stacks the thumbnail
 * from the bundle's data bytes under the full image from url. When the full image arrives, from a
 * local file or from ImageLoader, the thumbnail is hidden. Before the first draw, zoomIn grows the
 * frame from the thumbnail's screen rectangle while the background fades in. A tap finishes the
 * activity with no transition.
 */
package cn.selrilor.common.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.selrilor.common.bitmap.ImageLoadCallBack;
import cn.selrilor.common.bitmap.ImageLoader;
import cn.selrilor.common.ui.base.HucnFragment;

import java.io.File;

/** 聊天图片详情：从缩略图的位置放大到全屏，再显示 url 的原图（服务器的或本机文件），点击关闭。 */
public class ImageDetailFragment extends HucnFragment {
	public static final String TAG = ImageDetailFragment.class.getName();

	private static final long DURATION = 300;

	private View bgView;
	private FrameLayout imageLayout;
	private ImageView thumbView;
	private ImageView imageView;

	@Override
	protected View initView() {
		FrameLayout layout = new FrameLayout(context);
		bgView = new View(context);
		bgView.setBackgroundColor(Color.BLACK);
		layout.addView(bgView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// 缩略图在下，原图加载时的占位是透明的，加载完成前缩略图一直可见
		imageLayout = new FrameLayout(context);
		thumbView = new ImageView(context);
		thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageLayout.addView(thumbView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		imageLayout.addView(imageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layout.addView(imageLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Without data bytes the thumbnail layer stays empty, and only black shows until the full
		// image arrives.
		byte[] data = mBundle.getByteArray("data");
		if (data != null) {
			thumbView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
		}
		String url = mBundle.getString("url");
		ImageLoadCallBack show = new ImageLoadCallBack() {
			@Override
			public void onCompleted(Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
				// Both layers use FIT_CENTER, so hiding the thumbnail stops its edges showing
				// where the two aspect ratios differ.
				thumbView.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {
			}
		};
		// 刚发出的图片是本机文件，直接从文件显示
		if (new File(url).isFile()) {
			show.onCompleted(ImageLoader.getInstance(context).decodeToBitmap(url, 0, 0));
		} else {
			ImageLoader.getInstance(context).display(context, imageView, url, 0, show);
		}

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.finish();
				context.overridePendingTransition(0, 0);
			}
		});

		imageLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The listener removes itself so the zoom runs once, on the first pass, when
				// imageLayout already has its size. Earlier, getWidth would be 0 and zoomIn would
				// skip.
				imageLayout.getViewTreeObserver().removeOnPreDrawListener(this);
				zoomIn();
				return true;
			}
		});
		return layout;
	}

	/**
	 * 把缩略图在屏幕上的矩形放大到全屏：按 FIT_CENTER 的比例缩放，再平移到中心。
	 */
	private void zoomIn() {
		int width = mBundle.getInt("width");
		int height = mBundle.getInt("height");
		int w = imageLayout.getWidth();
		int h = imageLayout.getHeight();
		// Missing bundle sizes or an unmeasured layout skip the animation, and the image simply
		// appears at full size.
		if (width <= 0 || height <= 0 || w <= 0 || h <= 0) {
			return;
		}
		int[] location = new int[2];
		imageLayout.getLocationOnScreen(location);
		// Example: a 200x100 thumbnail in a 1080x1920 layout gives min(5.4, 19.2) = 5.4, so scale
		// is about 0.185, which shrinks the fitted 1080x540 image back to 200x100.
		float scale = 1 / Math.min((float) w / width, (float) h / height);
		// The thumbnail's centre minus the layout's centre. For example, x 100 and width 200
		// against a layout at 0 with width 1080 gives 200 - 540 = -340.
		float dx = mBundle.getInt("locationX") + width / 2f - (location[0] + w / 2f);
		float dy = mBundle.getInt("locationY") + height / 2f - (location[1] + h / 2f);

		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(scale, 1, scale, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new TranslateAnimation(dx, 0, dy, 0));
		set.setDuration(DURATION);
		imageLayout.startAnimation(set);

		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(DURATION);
		bgView.startAnimation(alpha);
	}
}
