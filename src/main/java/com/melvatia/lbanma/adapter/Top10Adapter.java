/*
 * Binds a driver ranking to top10_list_item rows: a rank icon chosen by position, the driver name
 * and the order count with a 单 suffix. myIndex marks the current driver's row, which gets a pale
 * yellow background while other rows are set to white. refreshAdapter replaces the list and
 * myIndex together, so the highlight always refers to the new list.
 */
package com.melvatia.lbanma.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvatia.lbanma.R;
import com.melvatia.lbanma.activity.order.Top10Activity;
import com.melvatia.lbanma.entity.DriverTop10;
import com.melvatia.lbanma.utils.GetResIDByNameUtil;

import java.util.List;

/**
 * 司机排行：名次图标、姓名、单数；自己那行底色不同
 */
public class Top10Adapter extends BaseAdapter {

	private Top10Activity mContext;
	private List<DriverTop10> mList;
	private LayoutInflater mInflater;
	//自己在列表中的位置，-1 未上榜
	private int myIndex;

	public Top10Adapter(Top10Activity context, List<DriverTop10> list, int myIndex) {
		mList = list;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.myIndex = myIndex;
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

	public synchronized void refreshAdapter(List<DriverTop10> beans, int myIndex) {
		mList = beans;
		this.myIndex = myIndex;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.top10_list_item, null);
			holder.num_icon = (ImageView) convertView.findViewById(R.id.num_icon);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.order_count_tv = (TextView) convertView.findViewById(R.id.order_count_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Rank comes from list order: the icon name is "num" plus position + 1, so position 0
		// looks up "num1" and position 9 looks up "num10".
		DriverTop10 top = mList.get(position);
		//名次图标 num1、num2 ...
		holder.num_icon.setImageResource(GetResIDByNameUtil.getResId(mContext, "num" + (position + 1)));
		holder.name_tv.setText(top.getName());
		//按完成单数排名
		holder.order_count_tv.setText(top.getOrderCount() + "单");
		//标出自己
		if (position == myIndex) {
			convertView.setBackgroundColor(0xFFFFF3C4);
		} else {
			// White must be set explicitly because rows are recycled; otherwise a reused view
			// would keep the highlight. With myIndex -1 no position matches, so every row is
			// white.
			convertView.setBackgroundColor(Color.WHITE);
		}
		return convertView;
	}

	class Holder {
		ImageView num_icon;
		TextView name_tv;
		TextView order_count_tv;
	}
}
