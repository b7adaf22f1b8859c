/*
 * List adapter over city names for CommonCityActivity, where each row shows a name and a delete
 * icon. Deleting removes the entry from the list the adapter holds and redraws. getList returns
 * that same list object, so it reflects every deletion.
 */
package com.melvatia.lbanma.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvatia.lbanma.R;
import com.melvatia.lbanma.activity.user.CommonCityActivity;

import java.util.List;

/**
 * 常用城市格子：城市名和删除按钮，删除只改列表，保存时才提交
 */
public class CityItemAdapter extends BaseAdapter {

	private CommonCityActivity mContext;
	private List<String> mList;
	private LayoutInflater mInflater;

	public CityItemAdapter(CommonCityActivity context, List<String> list) {
		mList = list;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<String> getList() {
		return mList;
	}

	public synchronized void refreshAdapter(List<String> beans) {
		// Replaces the list reference without copying, so later deletions edit the new list.
		mList = beans;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, and the holder kept in the view's tag avoids repeated findViewById
		// calls.
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.add_city_item, null);
			holder.city_tv = (TextView) convertView.findViewById(R.id.city_tv);
			holder.delete_btn = (ImageView) convertView.findViewById(R.id.delete_btn);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.city_tv.setText(mList.get(position));
		//删除该城市
		holder.delete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes from mList directly, so the caller's list changes too. Example: deleting
				// row 1 of [A, B, C] leaves [A, C].
				mList.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class Holder {
		TextView city_tv;
		ImageView delete_btn;
	}
}
