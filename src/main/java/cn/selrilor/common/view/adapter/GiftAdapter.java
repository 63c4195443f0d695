/*
 * Binds a list of Gift objects to rows that show an icon, name, description or card number, a
 * remaining percentage with a progress bar, and either a claim button or a copy button. getView
 * picks one of three row states from the Gift: already claimed, none left (getRePart() == 0), or
 * claimable. Tapping claim runs GetCodeListener, which calls HucnDataCenter.getGameCard with the
 * gift's game id, server id and type. When the response holds a card, it writes the card and the
 * claimed flag back into the Gift and calls notifyDataSetChanged, so later binds take the claimed
 * branch. The list is kept by reference, so these writes are visible to the code that passed it
 * in.
 */
package cn.selrilor.common.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.selrilor.common.bitmap.ImageLoader;
import cn.selrilor.common.controller.HucnDataCenter;
import cn.selrilor.common.lan.HucnString;
import cn.selrilor.common.model.Gift;
import cn.selrilor.common.model.Response;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.utils.AppHelper;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ToastUtil;

import java.util.List;

public class GiftAdapter extends BaseAdapter {

	/**
	 * getCount and getItem treat a null list as empty, but getView and the listeners index it
	 * directly.
	 */
	private List<Gift> list;
	private Context mContext;

	public GiftAdapter(Context mContext, List<Gift> list) {
		super();
		this.list = list;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so an id changes whenever items are inserted or removed
		// before it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Inflates a row once and caches its child views in a ViewHolder stored as the tag. A
		// recycled row gets its holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(RP.layout(mContext, "hucn_gift_item"), null);
			holder.icon = ((ImageView) convertView.findViewById(RP.id(mContext, "hucn_gift_item_iv")));// 显示icon
			holder.name = ((TextView) convertView.findViewById(RP.id(mContext, "hucn_gift_item_name_tv")));// 礼包名字
			holder.content = ((TextView) convertView.findViewById(RP.id(mContext, "hucn_gift_item_content_tv")));// 礼包描述
			holder.percent = ((TextView) convertView
					.findViewById(RP.id(mContext, "hucn_gift_item_percent_tv")));// 礼包剩余几率
			holder.pb = ((ProgressBar) convertView.findViewById(RP.id(mContext, "hucn_gift_item_count_pb")));
			holder.get = ((TextView) convertView.findViewById(RP.id(mContext, "hucn_gift_item_get_tv")));
			holder.copy = ((TextView) convertView.findViewById(RP.id(mContext, "hucn_gift_item_copy_tv")));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row keeps the visibility and text of the gift it last showed, so each branch
		// below sets the views it depends on.
		ImageLoader.getInstance(mContext).display(holder.icon, list.get(position).getIconUrl());// 显示icon
		holder.name.setText(list.get(position).getName());// 礼包名字
		// Concatenating with an empty string turns whatever getDescrip returns into text.
		holder.content.setText(list.get(position).getDescrip() + "");
		// The same value feeds the label and the progress bar; 35 is passed as the {0} argument of
		// HucnString.Lang and as progress 35.
		int parts = list.get(position).getRePart();
		holder.percent.setText(HucnString.Lang("剩 {0}%",parts+""));// 礼包剩余几率
		// Claimed branch: the description is replaced by the stored card number.
		// setOnClickListener makes the copy view clickable again after setClickable(false), so
		// tapping it still copies.
		if (list.get(position).isAlready()) {
			holder.get.setVisibility(View.GONE);
			holder.copy.setVisibility(View.VISIBLE);
			holder.copy.setClickable(false);
			holder.percent.setVisibility(View.GONE);
			holder.pb.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
			holder.copy.setText(mContext.getString(RP.string(mContext, "hucn_copy_card_no")));
			holder.content.setText("卡号：" + list.get(position).getCard());
			holder.copy.setOnClickListener(new CopyListener(list.get(position).getCard()));
		} else {
			// Zero remaining means nothing is left to claim, and the button shows the sold-out
			// text. A reused row may come from a claimed gift, so the views are reset as well.
			if (parts == 0) {
				holder.get.setVisibility(View.VISIBLE);
				holder.get.setClickable(false);
				holder.get.setText(mContext.getString(RP.string(mContext, "hucn_has_send_end")));
				holder.copy.setVisibility(View.GONE);
				holder.percent.setVisibility(View.VISIBLE);
				holder.pb.setProgress(parts);
				holder.pb.setVisibility(View.VISIBLE);
			} else {
				holder.get.setVisibility(View.VISIBLE);
				holder.get.setText(mContext.getString(RP.string(mContext, "hucn_get_card_no")));
				// A new listener is created on each bind. It captures this position and the row's
				// views at the time of binding.
				holder.get.setOnClickListener(new GetCodeListener(position, holder.content, holder.copy, holder.copy));
				holder.copy.setVisibility(View.GONE);
				holder.percent.setVisibility(View.VISIBLE);
				holder.pb.setProgress(parts);
				holder.pb.setVisibility(View.VISIBLE);
				holder.content.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Caches the child views of one row so getView does not call findViewById again.
	 */
	class ViewHolder {
		ImageView icon;// 图标
		TextView name;// 名称
		TextView content;// 礼包内容
		TextView percent;// 剩余几率
		ProgressBar pb;// 进度条
		TextView get;// 领取
		TextView copy;// 复制
	}

	/**
	 * Copies the card number captured at construction, not one read from the list at tap time.
	 */
	private class CopyListener implements View.OnClickListener {

		private String text;

		public CopyListener(String text) {
			this.text = text;
		}

		@Override
		public void onClick(View v) {
			AppHelper.copyToBoard(mContext, text);
			ToastUtil.showMessage(mContext, mContext.getString(RP.string(mContext, "hucn_copy_card_no_success")));
		}
	}

	/**
	 * Keeps the position rather than the Gift, so the Gift is read from the list when the tap
	 * happens.
	 */
	private class GetCodeListener implements View.OnClickListener {
		private TextView tv;
		private TextView btn;
		private TextView getView;

		public GetCodeListener(int position, TextView tv, TextView getView,
				TextView btn) {
			this.tv = tv;
			this.btn = btn;
			this.getView = getView;
			this.index = position;
		}

		private int index;

		public void onClick(View v) {
			// Ignores the tap when the list or the entry at this position is null.
			if (list == null || list.get(index) == null)
				return;
			getCode();
		}

		private void getCode() {
			int type = list.get(index).getType();
			int gameId = list.get(index).getGameId();
			int serverId = list.get(index).getServerId();

			// The request is asynchronous; the row is updated only inside updateView.
			HucnDataCenter.getInstance().getGameCard(mContext,
					new AjaxCallBack() {

						@Override
						public <T> void updateView(T data) {
							super.updateView(data);

							if (data instanceof Response) {
								Response res = (Response) data;
								// Returns without changing anything unless the response has a
								// total, a non-empty gamecard list and a non-null first card.
								if (res.getTotal() == null
										|| res.getTotal().getGamecard() == null
										|| res.getTotal().getGamecard().size()<=0 
										|| res.getTotal().getGamecard()
										.get(0) == null)
									return;
								String code = res.getTotal().getGamecard()
										.get(0).getCard();
								tv.setText("卡号：" + code);
								tv.setVisibility(View.VISIBLE);
								// Casts mContext to Activity, so the adapter must be built with an
								// Activity. Only the button text update is skipped when the
								// Activity is finishing.
								if (!((Activity) mContext).isFinishing()) {
									btn.setText(mContext
											.getString(RP
													.string(mContext,"hucn_copy_card_no")));
								}
								btn.setVisibility(View.VISIBLE);
								getView.setVisibility(View.GONE);

								btn.setOnClickListener(new CopyListener(code));
								// Storing the card and the claimed flag on the model, followed by
								// notifyDataSetChanged, lets a rebind of this gift show the
								// claimed state.
								list.get(index).setCard(code);
								list.get(index).setAlready(true);
								notifyDataSetChanged();
							}
						}
					}, gameId, serverId, type);
		}

	}

}
