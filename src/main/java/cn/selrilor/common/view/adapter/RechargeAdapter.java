/*
 * Shows a grid of payment choices for the recharge screen, one icon and one name per cell, taken
 * from the model list given to the constructor. getView inflates a cell layout looked up by name
 * through RP and keeps the cell's two views in a holder tagged on the cell, so a recycled cell
 * skips the lookups.
 */
package cn.selrilor.common.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selrilor.common.model.RechargModel;
import cn.selrilor.common.utils.RP;

import java.util.List;

/**
 * 充值中心的支付方式网格：每格一个图标和名称。
 */
public class RechargeAdapter extends BaseListAdapter<RechargModel> {

	public RechargeAdapter(Context context, List<RechargModel> list) {
		super(context);
		// The list must not be null here; unlike setData, this constructor does not treat null as
		// empty.
		mList.addAll(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no cell can be reused, so one is inflated and its views are
		// found once; otherwise the holder stored in the tag is read back.
		if (convertView == null) {
			convertView = mInflater.inflate(
					RP.layout(mContext, "hucn_recharge_item_layout"), parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(RP.id(mContext,
					"hucn_recharge_item_image"));
			holder.name = (TextView) convertView.findViewById(RP.id(mContext,
					"hucn_recharge_item_name"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RechargModel model = mList.get(position);
		holder.image.setImageResource(model.getResId());
		holder.name.setText(model.getName());
		return convertView;
	}

	private class ViewHolder {
		ImageView image;
		TextView name;
	}
}
