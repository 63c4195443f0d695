/*
 * Builds a chat transcript as a vertical stack of rows: received messages, sent messages, time
 * labels and tips. Each message row gets a rounded avatar loaded from the sender's photo URL. Its
 * body is either HTML text or, when the content holds an image, the first image scaled to at most
 * half the screen width, which opens a detail activity on tap. Long-pressing a message opens a
 * copy/delete popup whose actions go to the LongClickListener registered here. Sent rows carry a
 * tag so updateItemView can later rebind their long-press data, and time labels carry their
 * timestamp as a tag so removeDate can find them.
 */
package cn.selrilor.common.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.selrilor.common.bitmap.ImageLoadCallBack;
import cn.selrilor.common.bitmap.ImageLoader;
import cn.selrilor.common.bitmap.ImageUtils;
import cn.selrilor.common.model.MessageInfo;
import cn.selrilor.common.ui.ImageDetailFragment;
import cn.selrilor.common.utils.DateUtils;
import cn.selrilor.common.utils.DisplayUtils;
import cn.selrilor.common.utils.HtmlRegexpUtil;
import cn.selrilor.common.utils.RP;
import cn.selrilor.ui.HucnDialogActivity;

import java.util.List;

/**
 * 类描述:聊天消息列表视图
 */
public class HucnChatView extends LinearLayout {

    private Context mContext;
    /**
     * Receives copy and delete actions from the long-press popup; while null, those actions only
     * close the popup, though delete still hides the row.
     */
    private LongClickListener listener;

    public HucnChatView(Context context) {
        this(context,null);
    }

    public HucnChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * 左边添加内容
     * 
     * @param data 信息
     * @param index 索引
     */
    @SuppressLint("InflateParams")
    public void addLeftItem(MessageInfo data, int index, OnTouchListener l) {
        View view = LayoutInflater.from(mContext).inflate(RP.layout(mContext, "hucn_chating_item_left"), null);
        initItemView(view, data, l);
        // A negative index appends at the bottom; zero or more inserts at that position.
        addItemView(view, index);
        invalidate();
    }

    /**
     * 右边添加
     * 
     * @param data 信息
     * @param tag 标识
     * @param index 索引
     */
    @SuppressLint("InflateParams")
    public void addRightItem(MessageInfo data, String tag, int index, OnTouchListener l) {
        View view = LayoutInflater.from(mContext).inflate(RP.layout(mContext, "hucn_chating_item_right"), null);
        // The tag goes on the text container, which findViewWithTag in updateItemView later looks
        // up.
        if (tag != null) {
            View textViewLay = view.findViewById(RP.id(mContext, "hucn_text_view_lay"));
            textViewLay.setTag(tag);
        }
        initItemView(view, data, l);
        addItemView(view, index);
    }

    /**
     * 更新内容
     * 
     * @param tag 标识
     * @param data 信息
     */
    public void updateItemView(String tag, MessageInfo data) {
        // Rebinds both the text and the image long-press handlers to the new data, so copy and
        // delete act on it; an unknown tag changes nothing.
        View textViewLay = findViewWithTag(tag);
        if (textViewLay != null) {
            if (textViewLay.findViewById(RP.id(mContext, "hucn_chating_content")) != null) {
                textViewLay.findViewById(RP.id(mContext, "hucn_chating_content")).setOnLongClickListener(
                        new OnLongClickListener(data));
            }
            if (textViewLay.findViewById(RP.id(mContext, "hucn_chating_iv")) != null) {
                textViewLay.findViewById(RP.id(mContext, "hucn_chating_iv")).setOnLongClickListener(
                        new OnLongClickListener(data));
            }
        }

        invalidate();
    }
    
    /**
     * Inside this class the name refers to this inner listener, not View.OnLongClickListener, so
     * each new OnLongClickListener(data) here carries its message to the popup.
     */
    private class OnLongClickListener implements View.OnLongClickListener{
    	private MessageInfo info;
    	public OnLongClickListener(MessageInfo data){
    		info = data;
    	}
    	@Override
    	public boolean onLongClick(View v) {
    		showPopMenu(info,v);
    		// Consumed, so releasing the long press does not also click (open the image).
    		return true;
    	}
    }

    private void initItemView(View view, MessageInfo data, OnTouchListener l) {
    	RoundedImageView avator = new RoundedImageView(mContext);
        avator.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avator.setCornerRadius(10);
        LinearLayout layout = (LinearLayout) view.findViewById(RP.id(mContext, "hucn_chating_image"));
        TextView chating_content = (TextView) view.findViewById(RP.id(mContext, "hucn_chating_content"));

        String content = data.getContent();
        // Empty or null content skips both branches, so the row keeps its inflated defaults and
        // gets no long-press menu.
        if (!TextUtils.isEmpty(content)) {
            // Only the first entry of the returned list is used; such a message becomes an image
            // row and its text view is hidden.
            List<String> images = HtmlRegexpUtil.getImages(content, 1);
            if (images.size() > 0) {
                loadImage(view, images.get(0));
                chating_content.setVisibility(View.GONE);
                view.findViewById(RP.id(mContext, "hucn_chating_iv"))
                        .setOnLongClickListener(new OnLongClickListener(data));
            } else {
                // Example: a one-character message "A" gets four non-breaking-space entities
                // appended before HTML parsing.
                if (content.length() < 2) {// 内容过短时补空格
                    content += "&nbsp;&nbsp;&nbsp;&nbsp";
                }
                chating_content.setText(Html.fromHtml(content));
                chating_content.setOnLongClickListener(new OnLongClickListener(data));
                // The caller's touch listener is attached only to text rows, not to image rows.
                chating_content.setOnTouchListener(l);
            }
        }

        layout.addView(avator);
        // The default avatar shows while the sender's photo loads and again if loading fails;
        // every message must carry a sender.
        avator.setImageResource(RP.drawable(mContext, "hucn_default_avator"));
        ImageLoader.getInstance(mContext).display(mContext, avator, data.getSendUser().getPhotoUrl(), 0,
                new ImageLoadCallBack() {
                    @Override
                    public void onFailed() {
                        avator.setImageResource(RP.drawable(mContext, "hucn_default_avator"));
                    }

                    @Override
                    public void onCompleted(Bitmap bitmap) {
                        avator.setImageDrawable(new BitmapDrawable(bitmap));
                    }
                });
    }

    /**
     * 点击图片进入详情
     * 
     * @param iv 图片视图
     * @param path 图片地址
     */
    private void setOnClickListener(final ImageView iv, final String path) {
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                go2Detail(iv, path);
            }
        });
    }

    /**
     * 加载图片
     * 
     * @param view 视图
     * @param url 地址
     */
    public void loadImage(View view, final String url) {
        final ImageView iv = (ImageView) view.findViewById(RP.id(mContext, "hucn_chating_iv"));
        ImageLoader.getInstance(mContext).display(mContext, iv, url,
                RP.drawable(mContext, "hucn_image_default_bg"), new ImageLoadCallBack() {
                    @Override
                    public void onFailed() {
                        iv.setImageResource(RP.drawable(mContext, "hucn_image_default_bg"));
                    }

                    @Override
                    public void onCompleted(Bitmap bitmap) {
                        Drawable drawable = new BitmapDrawable(bitmap);
                        iv.setImageDrawable(drawable);
                        ViewGroup.LayoutParams params = iv.getLayoutParams();
                        // Example: on a 1080-pixel-wide screen the cap is 540; an 800x600 image
                        // becomes 540x405 (600*540/800), while a 400x300 image keeps its own size.
                        int maxWidth = DisplayUtils.getScreenWH((Activity) mContext)[0] / 2;
                        if (drawable.getIntrinsicWidth() > maxWidth) {
                            params.width = maxWidth;
                            params.height = drawable.getIntrinsicHeight() * maxWidth
                                    / drawable.getIntrinsicWidth();
                        } else {
                            params.width = drawable.getIntrinsicWidth();
                            params.height = drawable.getIntrinsicHeight();
                        }
                        iv.setLayoutParams(params);
                        // The tap-to-detail handler is attached only after a successful load, so a
                        // placeholder image does not open the detail page.
                        setOnClickListener(iv,url);
                    }
                });

    }

    private void addItemView(View v, int index) {
        if (index >= 0) {
            addView(v, index);
        } else {
            addView(v);
        }
    }

    /**
     * 添加提示信息
     * 
     */
    public void addTip(String tip) {
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        TextView tv = new TextView(mContext);
        int padding = DisplayUtils.dp2Px(2);
        tv.setPadding(0, padding, 0, padding);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextColor(Color.BLACK);
        tv.setText(tip);
        params.topMargin = padding;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // Tips always go to the top of the list, whatever was added before.
        addView(tv, 0, params);
    }

    /**
     * 添加时间
     * 
     * @param time 需要显示的时间
     * @param index 索引
     */
    public void addDate(long time, int index) {
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        TextView tv = new TextView(mContext);
        tv.setText(DateUtils.getTime(time));
        int padding = DisplayUtils.dp2Px(10);
        int paddingTop = DisplayUtils.dp2Px(2);
        tv.setPadding(padding, paddingTop, padding, paddingTop);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundResource(RP.drawable(mContext, "hucn_bg_gray_corners"));
        // The timestamp is stored as text so that removeDate(String.valueOf(time)) can find this
        // label.
        tv.setTag(time + "");
        params.topMargin = padding;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // Only index 0 inserts at the top; every other index, positive ones included, appends at
        // the bottom, unlike addItemView.
        if (index == 0) {
            addView(tv, index, params);
        } else {
            addView(tv, params);
        }
    }

    /**
     * 根据时间戳移除时间视图
     * @param tag 时间戳
     */
    public void removeDate(String tag) {
        // Removes the first view with a matching tag; an unknown tag does nothing.
        View view = findViewWithTag(tag);
        if (view != null) {
            removeView(view);
        }
    }

    /**
     * 进入图片详情页面
     * @param imageView 被点击的图片
     * @param url 图片地址
     */
    public void go2Detail(ImageView imageView, String url) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(mContext, HucnDialogActivity.class);
        // The extras carry the detail fragment's tag under module, plus the thumbnail's on-screen
        // position, size, bytes and URL.
        bundle.putString("module", ImageDetailFragment.TAG);
        bundle.putBoolean("Fullscreen", false);
        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        bundle.putInt("locationX", location[0]);
        bundle.putInt("locationY", location[1]);
        bundle.putInt("width", imageView.getWidth());
        bundle.putInt("height", imageView.getHeight());
        bundle.putString("url", url);
        bundle.putByteArray("data", ImageUtils.getBytesFromImageView(imageView));
        bundle.putBoolean("Landscape", false);
        intent.putExtras(bundle);
        // The cast below requires an Activity context; passing 0 and 0 right after startActivity
        // turns off the default transition.
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(0, 0);
    }
    
    /**
     * Only registers the copy/delete receiver; it takes a different type from View's own setter,
     * so the view's long-click handling is untouched.
     */
    public void setOnLongClickListener(LongClickListener listener){
    	this.listener = listener;
    }
    
	@SuppressLint("InflateParams")
    private void showPopMenu(final MessageInfo data,final View view){
    	View contentView = LayoutInflater.from(mContext).inflate(RP.layout(mContext, "hucn_chating_pop_menu"), null);
        final PopupWindow window = new PopupWindow(contentView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        contentView.findViewById(RP.id(mContext, "hucn_pop_copy_btn")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                if(listener!=null){
                	listener.copy(data.getContent());
                }
            }
        });
        
        // Copy is hidden for content that begins with an image tag, leaving only delete.
        if(!TextUtils.isEmpty(data.getContent())&&data.getContent().startsWith("<img")){
        	contentView.findViewById(RP.id(mContext, "hucn_pop_copy_btn")).setVisibility(View.GONE);
        }
        contentView.findViewById(RP.id(mContext, "hucn_pop_del_btn")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                if(listener!=null){
                	listener.delete(data);
                }
                // Hides the pressed view's grandparent, so the view must sit two levels below its
                // row; the row is hidden rather than removed, so it keeps its index among the
                // children.
                if(view!=null){
                	((ViewGroup)view.getParent().getParent()).setVisibility(View.GONE);	
                }
            }
        });
        // An empty background together with outside-touchable lets a tap outside close the menu.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        // The negative y offset lifts the menu above the pressed view: a 120-pixel view, with 50dp
        // at density 3 (150 px), gives -270.
        window.showAsDropDown(view, 0, -view.getHeight() - DisplayUtils.dp2Px(50));
    }
    
    /**
     * Callbacks from the long-press menu: copy gets the raw content string, HTML included, and
     * delete gets the whole message.
     */
    public interface LongClickListener{
    	void copy(String content);
    	void delete(MessageInfo data);
    }
    
}
