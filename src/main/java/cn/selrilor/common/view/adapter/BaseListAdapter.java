package cn.selrilor.common.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list that is never null; subclasses only write getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	/**
	 * Starts empty and is only cleared or added to, never replaced, so getCount and getItem never
	 * see null.
	 */
	protected List<T> mList = new ArrayList<T>();
	protected LayoutInflater mInflater;

	public BaseListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the rows (a null list leaves none) and refreshes the list view.
	 */
	public void setData(List<T> list) {
		mList.clear();
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends the rows and refreshes the list view.
	 */
	public void addData(List<T> list) {
		// The list must not be null here; unlike setData, this method does not check for it.
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a row's id changes when rows are replaced or inserted before it.
		return position;
	}
}
