/*
 * Generic list adapter that shows each item as one line of text with an optional delete icon. When
 * an IListListener is supplied, it provides the text through getValue(position); otherwise the
 * item's toString is used. The delete icon calls listener.delete(position) and then
 * notifyDataSetChanged. The adapter never removes the item itself, so the listener must change the
 * list it shares with the adapter. The first row gets a top background and every other row gets a
 * bottom one.
 */
package cn.selrilor.common.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrilor.common.utils.DisplayUtils;
import cn.selrilor.common.utils.RP;

import java.util.List;

public class HucnListAdapter<T> extends BaseAdapter {

	private Context mContext;
	private List<T> list;
	private IListListener listener;
	private boolean showDel;
	/**
	 * 0 keeps the margins from the layout. Any other value is split between the top and bottom
	 * margins by integer division: 40 gives 20 and 20, and 41 also gives 20 and 20.
	 */
	private int itemHeight;

	public HucnListAdapter(Context context, List<T> data, IListListener lis, boolean isDel) {
		this.listener = lis;
		this.list = data;
		this.mContext = context;
		this.showDel = isDel;
	}

	public IListListener getListener() {
		return listener;
	}

	public void setItemHeight(int height) {
		itemHeight = height;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this does not guard against a null list.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					RP.layout(mContext, "hucn_list_layout"), null);
			holder.view = convertView;
			holder.icon = ((ImageView)convertView.findViewById(RP.id(mContext, "hucn_list_iv")));
			holder.delBtn = ((ImageView) convertView.findViewById(RP.id(mContext, "hucn_list_del_iv")));
			holder.textView = ((TextView) convertView.findViewById(RP.id(mContext, "hucn_list_tv")));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//view背景
		if (position == 0) {
			holder.view.setBackgroundResource(RP.drawable(mContext, "hucn_selector_list_top"));
		} else {
			holder.view.setBackgroundResource(RP.drawable(mContext, "hucn_selector_list_bottom"));
		}
		if(itemHeight != 0){
			// This cast requires the text view's parent in hucn_list_layout to be a LinearLayout.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.textView.getLayoutParams();
			lp.topMargin = itemHeight/2;
			lp.bottomMargin = itemHeight/2;
			holder.textView.setLayoutParams(lp);
		}
		holder.view.setPadding(DisplayUtils.dp2Px(20), 0, DisplayUtils.dp2Px(14), 0);
		if (showDel) {
			holder.delBtn.setVisibility(View.VISIBLE);
		} else {
			holder.delBtn.setVisibility(View.GONE);
		}
		// A new listener is attached on each bind so it captures the current position, not the
		// position the recycled view had before.
		holder.delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.delete(position);
				}
				notifyDataSetChanged();
			}
		});
		if (listener != null) {
			holder.textView.setText(listener.getValue(position));
		} else {
			holder.textView.setText(list.get(position).toString());
		}

		return convertView;
	}

	class ViewHolder {
		View view;
		ImageView icon;
		ImageView delBtn;
		TextView textView;
	}

	/**
	 * Within this adapter, only getValue (row text) and delete (delete icon) are called.
	 */
	public interface IListListener {
		public void click(int position);

		public void delete(int position);

		public String getValue(int index);

		public void loadMoreDate();
	}
}
