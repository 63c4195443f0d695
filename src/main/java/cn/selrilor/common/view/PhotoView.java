/*
 * Lays out an HTML body vertically by splitting it at each img tag. The text between tags becomes
 * a TextView, and each tag's first image URL becomes a full-width ImageView filled by ImageLoader,
 * all in source order.
 */
package cn.selrilor.common.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrilor.common.bitmap.ImageLoader;
import cn.selrilor.common.utils.DisplayUtils;
import cn.selrilor.common.utils.HtmlRegexpUtil;
import cn.selrilor.common.utils.RP;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 活动详情正文：HTML 按 &lt;img&gt; 拆开，文字段用 TextView、图片用 ImageView（ImageLoader 加载）自上而下排列。
 */
public class PhotoView extends LinearLayout {

	/**
	 * Matches an opening img tag up to its first '>', in any letter case.
	 */
	private static final Pattern IMG_TAG = Pattern.compile("<img\\b[^>]*>", Pattern.CASE_INSENSITIVE);

	public PhotoView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Shows html in place of what was shown before.
	 */
	public void setContent(String html) {
		// Old pieces go first, so each call replaces the content.
		removeAllViews();
		Matcher matcher = IMG_TAG.matcher(html);
		int start = 0;
		while (matcher.find()) {
			addText(html.substring(start, matcher.start()));
			// Only the first URL found in the tag is used; a tag with none adds no image.
			List<String> images = HtmlRegexpUtil.getImages(matcher.group(), 1);
			if (images.size() > 0) {
				addImage(images.get(0));
			}
			start = matcher.end();
		}
		// This is the tail after the last tag; for example, "a<img src=x>b" yields text a, then
		// image x, then text b.
		addText(html.substring(start));
	}

	private void addText(String html) {
		Spanned text = Html.fromHtml(html);
		// Blank pieces, e.g. the markup between two images, get no view.
		if (text.toString().trim().length() == 0) {
			return;
		}
		TextView tv = new TextView(getContext());
		tv.setTextColor(getResources().getColor(RP.color(getContext(), "hucn_text_color")));
		tv.setText(text);
		addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private void addImage(String url) {
		ImageView iv = new ImageView(getContext());
		// Full width, height from the picture's proportions.
		iv.setAdjustViewBounds(true);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A 5 dp margin above and below separates an image from its neighbours.
		params.topMargin = DisplayUtils.dp2Px(5);
		params.bottomMargin = DisplayUtils.dp2Px(5);
		addView(iv, params);
		ImageLoader.getInstance(getContext()).display(iv, url);
	}
}
