/*
 * Grid adapter for picking one image from a list of HucnImage entries. Each cell shows a bitmap
 * decoded from the image's path, plus a flag that shows whether it is selected. The selection is
 * held in two places: the isSelect flag on each HucnImage and selectTag, which holds the chosen
 * path. Each flag view is tagged with its image's path so the click handler can find the
 * previously selected cell through gridView.findViewWithTag. getSelectPath returns the chosen
 * path, or null when nothing is selected.
 */
package cn.selrilor.common.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.selrilor.common.bitmap.ImageLoader;
import cn.selrilor.common.model.HucnImage;
import cn.selrilor.common.utils.DisplayUtils;
import cn.selrilor.common.utils.RP;

import java.util.List;

public class ImagesAdapter extends BaseAdapter {

	private List<HucnImage> list;
	private Context mContext;
	private String selectTag;
	private int itemHeight;
	private GridView gridView;
	private ImageLoader loader;

	public ImagesAdapter(Context context, GridView gv, List<HucnImage> data) {
		this.list = data;
		this.mContext = context;
		this.gridView = gv;
		this.loader = ImageLoader.getInstance(mContext);
		
		// Computed once from the screen width. Each cell is a third of the width minus 20dp, and
		// its height is 1.5 times that. For example, 1080 px with dp2Px(20) = 60 gives 360 - 60 =
		// 300 wide and 450 high. The cast requires the context to be an Activity.
		int itemWidth = DisplayUtils.getScreenWH((Activity) mContext)[0]
				/ 3 - DisplayUtils.dp2Px(20);
		itemHeight = (int) (itemWidth * 1.5);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	public String getSelectPath() {
		return selectTag;
	}

	public void setSelectPath(String str) {
		selectTag = str;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHole;
		if(convertView == null){
			viewHole = new ViewHold();
			convertView = LayoutInflater.from(mContext).inflate(RP.layout(mContext, "hucn_images_item"), null);
			viewHole.imageView = (ImageView) convertView.findViewById(RP.id(mContext, "hucn_images_item_iv"));
			viewHole.flagView = (ImageView) convertView.findViewById(RP.id(mContext, "hucn_images_item_flag_iv"));
			convertView.setTag(viewHole);
		}else{
			viewHole = (ViewHold) convertView.getTag();
		}
		// Only the height is forced; the width comes from the layout and the grid.
		ViewGroup.LayoutParams params = viewHole.imageView.getLayoutParams();
		params.height = itemHeight;
		viewHole.imageView.setLayoutParams(params);
		
		HucnImage image = list.get(position);
		if (image != null) {
			if (image.getPath() != null) {
				// Tags the flag with the path so it can be found again later, even after this cell
				// is scrolled or reused.
				viewHole.flagView.setTag(image.getPath());
				// decodeToBitmap returns the bitmap directly, so decoding runs inside getView,
				// with 480 and 800 passed as its limits.
				Bitmap bt = loader.decodeToBitmap(image.getPath(), 480, 800);
			
				viewHole.imageView.setImageBitmap(bt);
			} 
			if (image.isSelect()) {
				viewHole.flagView.setImageResource(RP.drawable(mContext, "hucn_btn_selected"));
			} else {
				viewHole.flagView.setImageResource(RP.drawable(mContext, "hucn_btn_unselect"));
			}
			viewHole.imageView.setOnClickListener(new ClickListener(viewHole.flagView,image));
		}

		return convertView;
	}
	private class ViewHold{
		ImageView imageView;
		ImageView flagView;
	}
	private class ClickListener implements View.OnClickListener{
		private ImageView flagView;private HucnImage image;
		public ClickListener(ImageView iv,HucnImage image) {
			flagView = iv;
			this.image = image;
		}

		@Override
		public void onClick(View v) {
			
			// Deselecting clears selectTag. Selecting first deselects the previous image, and
			// resets its flag if its view is still in the grid.
			if (image.isSelect()) {
				selectTag = null;
				flagView.setImageResource(RP.drawable(mContext, "hucn_btn_unselect"));
			} else {
				// Clears the previous selection. Its flag is reset only if that cell is currently
				// in the grid, and every entry with the matching path is marked unselected.
				if(selectTag != null){
					ImageView selectedFlag = (ImageView) gridView.findViewWithTag(selectTag);
					if(selectedFlag != null){
						selectedFlag.setImageResource(RP.drawable(mContext, "hucn_btn_unselect"));
					}
					for (HucnImage other : list) {
						if (other != null && selectTag.equals(other.getPath())) {
							other.setSelect(false);
						}
					}
				}
				selectTag = image.getPath();
				flagView.setImageResource(RP.drawable(mContext, "hucn_btn_selected"));
			}
			// The toggle runs after the branch, so the branch above saw the state from before the
			// click.
			image.setSelect(!image.isSelect());
			v.setOnClickListener(new ClickListener(flagView,image));
		}
		
	}

}
