/*
 * Renders Promotions entries from the inherited mList as cards with an image, title, summary and
 * two forms of the same date, using the mContext and mInflater that BaseListAdapter provides. The
 * image is sized on each bind to the screen width minus 40dp. Its height keeps the ratio
 * HUCNExtra.IMAGE_HEIGHT to IMAGE_WIDTH.
 */
package cn.selrilor.common.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrilor.common.bitmap.ImageLoader;
import cn.selrilor.common.constans.HUCNExtra;
import cn.selrilor.common.model.Promotions;
import cn.selrilor.common.utils.DateUtils;
import cn.selrilor.common.utils.DisplayUtils;
import cn.selrilor.common.utils.RP;

public class PromotionsAdapter extends BaseListAdapter<Promotions>{

	public PromotionsAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(RP.layout(mContext,"hucn_special_offer_detail"), null);
			viewHolder.tvTime = (TextView)convertView.findViewById(RP.id(mContext,"hucn_tv_special_offer_day"));
			viewHolder.tvTitle =(TextView) convertView.findViewById(RP.id(mContext,"hucn_tv_special_offer_game_title"));
			viewHolder.tvDate = (TextView)convertView.findViewById(RP.id(mContext,"hucn_tv_special_offer_current_day"));
			viewHolder.iv = (ImageView)convertView.findViewById(RP.id(mContext,"hucn_iv_special_offer_game_pic"));
			viewHolder.tvSummary = (TextView)convertView.findViewById(RP.id(mContext,"hucn_tv_special_offer_game_description"));
			viewHolder.tvCheckDetalil =(TextView) convertView.findViewById(RP.id(mContext,"hucn_tv_special_offer_view_detail"));
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
			Promotions promotions = mList.get(position);
			// A null entry leaves a recycled view showing the previous promotion.
			if(promotions != null){
				int w = DisplayUtils.getScreenW(mContext) - DisplayUtils.dp2Px(40);
				// Multiplying before dividing keeps integer precision; dividing first would
				// truncate the ratio to 0 whenever the height constant is smaller than the width
				// constant.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w * HUCNExtra.IMAGE_HEIGHT / HUCNExtra.IMAGE_WIDTH);
				viewHolder.iv.setLayoutParams(lp);
				
				ImageLoader.getInstance(mContext).display(viewHolder.iv, promotions.getImgURL());
				// The same date is shown twice: through DateUtils.getTimes here, and through the
				// "M月d日" pattern below, which gives month and day without leading zeros.
				viewHolder.tvTime.setText(DateUtils.getTimes(promotions.getDate()));
				viewHolder.tvTitle.setText(promotions.getTitle());
				viewHolder.tvDate.setText(DateUtils.formDate(promotions.getDate(),"M月d日"));
				viewHolder.tvSummary.setText(promotions.getSummary());
			}
		return convertView;
	}
	 
	class ViewHolder {
		TextView tvTime;
		TextView tvTitle;
		ImageView iv;
		TextView tvDate;
		TextView tvSummary;
		TextView tvCheckDetalil;
	}

	

}
