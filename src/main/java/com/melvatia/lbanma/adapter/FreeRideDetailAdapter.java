/*
 * Shows the OrderSend entries for one free ride in FreeRideDetailActivity. Each row carries a
 * status label, the order's use time and origin title, and a nested list of its deliveries.
 * getView recycles the row's Holder, then rebuilds the nested LinearLayout from the order's vice
 * list on every call. refreshAdapter swaps the backing list and redraws.
 */
package com.melvatia.lbanma.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvatia.lbanma.R;
import com.melvatia.lbanma.activity.order.FreeRideDetailActivity;
import com.melvatia.lbanma.entity.OrderSend;
import com.melvatia.lbanma.entity.ViceOrder;

import java.util.List;

public class FreeRideDetailAdapter extends BaseAdapter {

	private FreeRideDetailActivity mContext;

	private List<OrderSend> mList;

	public FreeRideDetailAdapter(FreeRideDetailActivity context,
			List<OrderSend> list) {
		mList = list;
		mContext = context;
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

	public synchronized void refreshAdapter(List<OrderSend> beans) {
		mList = beans;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.freeride_detail_item, null);
			holder.usertime_tv = (TextView) convertView
					.findViewById(R.id.usertime_tv);
			holder.origin_tv = (TextView) convertView
					.findViewById(R.id.origin_tv);
			holder.send_list_ll = (LinearLayout) convertView
					.findViewById(R.id.send_list_ll);
			holder.status_tv = (TextView) convertView
					.findViewById(R.id.status_tv);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		OrderSend bean = mList.get(position);
		// Status is compared as a string against "0", "1", "2" and "9" in turn; an unmatched value
		// leaves whatever label the recycled row had.
		if ("0".equals(bean.getStatus())) {
			holder.status_tv.setText("待接单");
		} else if ("1".equals(bean.getStatus())) {
			holder.status_tv.setText("已接受");
		} else if ("2".equals(bean.getStatus())) {
			holder.status_tv.setText("其他");
		} else if ("9".equals(bean.getStatus())) {
			holder.status_tv.setText("已拒绝");
		}

		// Logs each bound entry's toString output under the tag "fvmf" at info level.
		Log.i("fvmf", bean.toString());

		// Clears the delivery rows from the previous binding first; without this, a recycled row
		// would keep the old order's deliveries and append the new ones after them.
		holder.send_list_ll.removeAllViews();
		// Inflates one fresh sub-view per ViceOrder, showing its receive title and category text;
		// an empty vice list leaves the block empty. bean.getOrder() must be non-null here and in
		// the two lines after the loop.
		for (ViceOrder vice : bean.getOrder().getViceList()) {
			LinearLayout ride_item_send_layout = (LinearLayout) LayoutInflater
					.from(mContext).inflate(
							R.layout.send_list_item_item_layout, null);
			TextView address_tv = (TextView) ride_item_send_layout
					.findViewById(R.id.address_tv);
			TextView goods_tv = (TextView) ride_item_send_layout
					.findViewById(R.id.goods_tv);
			address_tv.setText(vice.getReciveTitle());
			goods_tv.setText(vice.getCategoryString());
			holder.send_list_ll.addView(ride_item_send_layout);
		}

		holder.usertime_tv.setText(bean.getOrder().getUseTime());
		holder.origin_tv.setText(bean.getOrder().getQuTitle());
		return convertView;
	}

	class Holder {
		TextView status_tv;
		TextView usertime_tv;
		TextView origin_tv;
		LinearLayout send_list_ll;
	}

}
