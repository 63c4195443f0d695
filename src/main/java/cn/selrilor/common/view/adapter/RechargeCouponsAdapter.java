/*
 * Renders each coupon row of a recharge coupon list. It reuses row views through a holder, fills
 * the discount, scope and end-date texts from the Coupons item at that position, and shows a used
 * or expired badge only when the list is not flagged as available. The selected row is tracked by
 * list position in selectId and shown by swapping the selection background; setting it redraws the
 * list.
 */
package cn.selrilor.common.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selrilor.common.model.Coupons;
import cn.selrilor.common.utils.DateUtils;
import cn.selrilor.common.utils.RP;

public class RechargeCouponsAdapter extends BaseListAdapter<Coupons> {

	/**
	 * Holds a list position, not a coupon id; -1 matches no position, so no row shows the selected
	 * background until setSelectId is called.
	 */
	private int selectId = -1;
	// 有可用优惠券
	private boolean isAvailable;

	public RechargeCouponsAdapter(Context context) {
		super(context);
	}

	public int getSelectId() {
		return selectId;
	}

	/**
	 * Calls notifyDataSetChanged so every visible row is rebound and the old and new selected rows
	 * swap backgrounds at once.
	 */
	public void setSelectId(int selectId) {
		this.selectId = selectId;
		notifyDataSetChanged();
	}

	public boolean isAvailable() {
		return isAvailable;
	}

	/**
	 * Triggers no redraw, so the new flag only shows on rows bound after it is set, unless the
	 * caller refreshes the list.
	 */
	public void setAvailable(boolean isAvailable) {
		this.isAvailable = isAvailable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row exists, so one is inflated and its child views
		// are looked up once and cached in the tag; later calls reuse them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(RP.layout(mContext,
					"hucn_coupon_details_layout"), null);
			holder.hucn_imgBtn_Coupon = (ImageView) convertView
					.findViewById(RP.id(mContext, "hucn_imgbtn_discount"));
			holder.hucn_tv_discount = (TextView) convertView
					.findViewById(RP.id(mContext, "hucn_tv_discount"));
			holder.hucn_tv_game_name = (TextView) convertView
					.findViewById(RP.id(mContext, "hucn_tv_game_name"));
			holder.hucn_tv_game_end_time = (TextView) convertView
					.findViewById(RP.id(mContext, "hucn_tv_game_end_time"));
			holder.ivLable = (ImageView) convertView.findViewById(RP
					.id(mContext, "hucn_iv_lable"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows whose item is null keep whatever texts and badge the recycled view last showed;
		// only the selection background below is still updated.
		Coupons coupons = mList.get(position);
		if (coupons != null) {
			// In an available list the badge is always hidden; otherwise visibility is reset on
			// each bind because a recycled row may carry the previous row's state.
			if (isAvailable) {
				holder.ivLable.setVisibility(View.GONE);
			} else {
				holder.ivLable.setVisibility(View.VISIBLE);
				// A positive use time wins over expiry, so a coupon that is both used and past its
				// end shows only the used badge.
				if (coupons.getUse_time() > 0) {
					// 已使用
					holder.ivLable.setImageResource(RP.drawable(mContext,
							"hucn_coupon_used"));
				} else {
					// Milliseconds are cut to seconds to match end_time; with now 1000 and end 999
					// the coupon counts as expired, while an end of exactly 1000 is still valid
					// and hides the badge.
					long now = System.currentTimeMillis() / 1000;
					if (now > coupons.getEnd_time()) {
						// 已过期
						holder.ivLable.setImageResource(RP.drawable(mContext,
								"hucn_coupon_overtime"));
					} else {
						holder.ivLable.setVisibility(View.GONE);
					}
				}
			}
			holder.hucn_tv_discount.setText(coupons.getDiscribeLabel(
					coupons.getTid(), coupons.getUnit(), coupons.getDiscount()));
			holder.hucn_tv_game_name.setText(coupons.getUseScopeLable(
					coupons.getGid(), coupons.getGamename()));
			holder.hucn_tv_game_end_time.setText(DateUtils.formDate(
					coupons.getEnd_time(), "yyyy.MM.dd"));
		}
		// Both branches set a background, so a recycled row that was selected loses that look when
		// bound at another position.
		if (position == selectId) {
			holder.hucn_imgBtn_Coupon.setBackgroundResource(RP.drawable(
					mContext, "hucn_selected"));
		} else {
			holder.hucn_imgBtn_Coupon.setBackgroundResource(RP.drawable(
					mContext, "hucn_un_selected"));
		}
		return convertView;
	}

	final class ViewHolder {
		public ImageView hucn_imgBtn_Coupon;
		public TextView hucn_tv_discount;
		public TextView hucn_tv_game_name;
		public TextView hucn_tv_game_end_time;
		public ImageView ivLable;
	}
}
