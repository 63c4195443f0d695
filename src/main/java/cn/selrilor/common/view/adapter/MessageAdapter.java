/*
 * Binds MessageInfo entries to conversation rows. Each row shows the other party's avatar and
 * nickname, the time, an unread flag and the message content. The other party is chosen by
 * comparing the sender's id with uid. Binding a message the current user sent also marks it as
 * viewed on the model. Content that starts with "<img" is replaced by a placeholder; all other
 * content is rendered through Html.fromHtml.
 */
package cn.selrilor.common.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selrilor.common.bitmap.ImageLoadCallBack;
import cn.selrilor.common.bitmap.ImageLoader;
import cn.selrilor.common.model.MessageInfo;
import cn.selrilor.common.model.User;
import cn.selrilor.common.utils.DateUtils;
import cn.selrilor.common.utils.RP;

import java.util.List;

/**
 * 消息
 */
public class MessageAdapter extends BaseAdapter {

	private Context context;
	private List<MessageInfo> list;
	/**
	 * The id of the current user. A message whose sender has this id is shown with the receiver's
	 * name and photo.
	 */
	private long uid;// 自己

	public MessageAdapter(Context context,long uid, List<MessageInfo> list) {
		this.context = context;
		this.uid = uid;
		this.list = list;
	}
	@Override
	public int getCount() {
		// The list must be non-null; unlike the other adapters here, this one has no null check.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		if (contentView == null) {
			ViewHolder holder = new ViewHolder();
			contentView = LayoutInflater.from(context).inflate(
					RP.layout(context, "hucn_message_item"), null);
			holder.message_friends_image = (ImageView) contentView
					.findViewById(RP.id(context, "hucn_message_friends_image"));
			holder.message_post_time = (TextView) contentView
					.findViewById(RP.id(context, "hucn_massage_post_time"));
			holder.message_friends_name = (TextView) contentView
					.findViewById(RP.id(context, "hucn_messaege_friend_name"));
			holder.messgae_last_content = (TextView) contentView
					.findViewById(RP.id(context, "hucn_massage_last_content"));
			holder.deleteBtn = (Button) contentView.findViewById(RP.id(context, "hucn_message_delete_btn"));
			holder.flagView = (ImageView) contentView.findViewById(RP.id(context, "hucn_message_flag"));
			contentView.setTag(holder);
		}
		// Read back from the tag on both paths, so a new view and a recycled view are handled the
		// same way.
		ViewHolder holder = (ViewHolder) contentView.getTag();
		MessageInfo mi = list.get(position);
		if(mi != null){
			String urlString = null;
			User takeUser = mi.getTakeUser();// 接受者
			User sendUser = mi.getSendUser();// 发送者
			// If either user is null, the name and avatar are not rebound, and a recycled row
			// keeps the previous message's values.
			if (takeUser != null && sendUser != null) {
				if (sendUser.getId() == uid) {// 如果是自己发送的
					// This write to the model happens during binding, so the unread check below
					// hides the flag for the user's own messages.
					mi.setIsView(1);
					urlString = takeUser.getPhotoUrl();
					holder.message_friends_name.setText(takeUser.getNickName());
				} else {// 好友发送的
					urlString = sendUser.getPhotoUrl();
					holder.message_friends_name.setText(sendUser.getNickName());
				}
				// Stored in a final local so the load callback can set the bitmap. onFailed leaves
				// the image as it is.
				final ImageView iv = holder.message_friends_image;
				ImageLoader.getInstance(context).display(context, iv,urlString, 0, new ImageLoadCallBack() {
					
					@Override
					public void onFailed() {
						
					}
					
					@Override
					public void onCompleted(Bitmap bitmap) {
						iv.setImageBitmap(bitmap);
					}
				});
			}
			// isView 0 means unread; any other value hides the flag.
			if(mi.getIsView() == 0){// 是否已经查看了
				holder.flagView.setVisibility(View.VISIBLE);
			}else{
				holder.flagView.setVisibility(View.GONE);
			}
			holder.message_post_time
					.setText(DateUtils.getTime(mi.getTime()));
			String content=mi.getContent();
			// content must be non-null here. An HTML image tag such as "<img src=...>" is shown as
			// the placeholder text instead of being rendered.
			if(content.startsWith("<img")){
				content="[图]";
			}
			holder.messgae_last_content.setText(Html.fromHtml(content));
		}
		return contentView;
	}
	
	class ViewHolder {
		ImageView message_friends_image;
		TextView message_post_time;
		TextView message_friends_name;
		TextView messgae_last_content;
		ImageView flagView;
		Button deleteBtn;
	}
	
}
