/*
 * Shows one gift's icon, name, description and usage from the page bundle, then picks the action
 * button from the bundle. If the gift is already claimed, the stored card number is shown and the
 * button copies it. If the "repart" value is above zero, the button asks HucnDataCenter for a
 * card; a returned card is shown, the button switches to copying it, and the card is passed back
 * as the activity's result. Otherwise the button shows that the gift has run out and is made
 * unclickable.
 */
package cn.selrilor.common.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selrilor.common.bitmap.ImageLoader;
import cn.selrilor.common.constans.HUCNExtra;
import cn.selrilor.common.controller.HucnDataCenter;
import cn.selrilor.common.model.Response;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.ui.base.HucnFragment;
import cn.selrilor.common.utils.AppHelper;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ToastUtil;

public class GiftDetailFragment extends HucnFragment {
	public static final String TAG = GiftDetailFragment.class.getName();
	private TextView cardView;
	private Button btn;

	@Override
	protected View initView() {
		setTitle(getString(RP.string(context, "hucn_gift_detail")));
		setLeftButton(RP.drawable(context, "hucn_btn_back"), goBack);
		containerView = inflater.inflate(
				RP.layout(context, "hucn_gift_detail"), null);
		ImageView iv = (ImageView) containerView.findViewById(RP.id(context,
				"hucn_gift_particulars_image"));
		// Appending "" to a missing value gives the text "null" rather than a null argument.
		ImageLoader.getInstance(context).display(iv,
				mBundle.getString("icon") + "");
		TextView nameView = (TextView) containerView.findViewById(RP.id(
				context, "hucn_gift_particulars_text"));
		nameView.setText(mBundle.getString("name") + "");
		TextView contentView = (TextView) containerView.findViewById(RP.id(
				context, "hucn_gift_particulars_content"));
		contentView.setText(mBundle.getString("descrip") + "");
		TextView methodView = (TextView) containerView.findViewById(RP.id(
				context, "hucn_gift_particulars_usage"));
		cardView = (TextView) containerView.findViewById(RP.id(context,
				"hucn_gift_particulars_card_text"));
		methodView.setText(mBundle.getString("use") + "");
		btn = (Button) containerView.findViewById(RP.id(context,
				"hucn_gift_particulars_get"));
		boolean already = mBundle.getBoolean("already");
		if (already) {
			btn.setText(getString(RP.string(context, "hucn_copy_card_no")));
			cardView.setText("卡号：" + mBundle.getString("card"));
			btn.setOnClickListener(new CopyListener(mBundle
					.getString("card")));
		} else {
			// Zero or a missing "repart" (getInt gives 0) means none left to claim.
			int percent = mBundle.getInt("repart");
			if (percent > 0) {
				btn.setText(getString(RP.string(context, "hucn_get_card_no")));
				btn.setOnClickListener(getCodeListener);
			} else {
				btn.setText(getString(RP.string(context, "hucn_has_send_end")));
				btn.setClickable(false);
			}

		}

		return containerView;
	}

	private View.OnClickListener getCodeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getCode();
		}
	};

	/**
	 * The game, server and type ids come from the bundle and default to 0 when absent.
	 */
	private void getCode() {
		int type = mBundle.getInt("type");
		int gameId = mBundle.getInt("gameId");
		int serverId = mBundle.getInt("serverId");
		HucnDataCenter.getInstance().getGameCard(context,
				new AjaxCallBack() {

					@Override
					public <T> void updateView(T t) {
						super.updateView(t);
						if (t instanceof Response) {
							Response response = (Response) t;
							// Only the first card of the response is used. Without one the view
							// stays unchanged and the button can be tapped again.
							if (response.getTotal() != null
									&& response.getTotal().getGamecard() != null
									&& response.getTotal().getGamecard().size() > 0
									&& response.getTotal().getGamecard().get(0) != null) {
								String code=response.getTotal()
										.getGamecard().get(0).getCard();
								cardView.setText("卡号："
										+ code);
								btn.setText(getString(RP.string(
										context, "hucn_copy_card_no")));
								btn.setOnClickListener(new CopyListener(code));
								// The hosting activity receives this gift's id, the card and the
								// fragment name under HUCNExtra.RESULTCODE.
								setForResult(code);
							}
						}
					}
				}, gameId, serverId, type);
		

	}

	
	private void setForResult(String code){
		Intent data=new Intent();
		data.putExtra("id", mBundle.getInt("id"));
		data.putExtra("card", code);
		data.putExtra("fragment", mBundle.getString("fragment"));
		context.setResult(HUCNExtra.RESULTCODE, data);
	}
	/**
	 * Keeps the card text given at construction, so each button state copies the number it was
	 * made with.
	 */
	private class CopyListener implements View.OnClickListener {
		private String text;

		public CopyListener(String str) {

			this.text = str;
		}

		@Override
		public void onClick(View v) {
			AppHelper.copyToBoard(context, text);
			ToastUtil.showMessage(context,
					getString(RP.string(context, "hucn_copy_card_no_success")));
		}

	}
}
