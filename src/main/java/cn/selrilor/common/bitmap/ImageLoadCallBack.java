/*
 * Receives either a decoded bitmap or a failure from an image load.
 */
package cn.selrilor.common.bitmap;

import android.graphics.Bitmap;

/** ImageLoader 加载图片的结果回调 */
public interface ImageLoadCallBack {
	void onCompleted(Bitmap bitmap);

	void onFailed();
}
