/*
 * Lists nearby Order records in RidePoolActivity. Each row shows a use time, origin title, freight
 * amount, merchant brand, distance and a nested list of delivery addresses, plus a grab button.
 * getView recycles rows via a Holder, rebuilds the address list each time, and attaches a fresh
 * MyOnclickListener carrying the row position, which calls back into the activity's
 * onItemGrabClick. refreshAdapter swaps the list and redraws.
 */
package com.melvatia.lbanma.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvatia.lbanma.R;
import com.melvatia.lbanma.activity.order.RidePoolActivity;
import com.melvatia.lbanma.entity.Order;
import com.melvatia.lbanma.entity.ViceOrder;
import com.melvatia.lbanma.utils.date.DateStyle;
import com.melvatia.lbanma.utils.date.DateUtil;

import java.util.List;

public class NearRideItemAdapter extends BaseAdapter {

	private RidePoolActivity mContext;

	private List<Order> mList;
	
	public NearRideItemAdapter(RidePoolActivity context, List<Order> list) {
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

	public synchronized void refreshAdapter(List<Order> beans) {
		mList = beans;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.ride_near_item_layout, null);
			holder.usertime_tv = (TextView) convertView
					.findViewById(R.id.usertime_tv);
			holder.merchant_tv = (TextView) convertView
					.findViewById(R.id.merchant_tv);
			holder.origin_tv = (TextView) convertView
					.findViewById(R.id.origin_tv);
			holder.amount_tv = (TextView) convertView
					.findViewById(R.id.amount_tv);
			holder.distance_me_tv = (TextView) convertView
					.findViewById(R.id.distance_me_tv);
			holder.grab_tv = (TextView) convertView.findViewById(R.id.grab_tv);
			holder.send_list_ll = (LinearLayout) convertView
					.findViewById(R.id.send_list_ll);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Order bean = mList.get(position);

		// Clears the previous binding's addresses first so a recycled row doesn't accumulate them;
		// each ViceOrder then adds one inflated sub-view showing its receive title.
		holder.send_list_ll.removeAllViews();
		for (ViceOrder vice : bean.getViceList()) {
			LinearLayout ride_item_send_layout = (LinearLayout) LayoutInflater
					.from(mContext).inflate(R.layout.ride_vice_item_layout,
							null);
			TextView address_tv = (TextView) ride_item_send_layout
					.findViewById(R.id.address_tv);
			address_tv.setText(vice.getReciveTitle());
			holder.send_list_ll.addView(ride_item_send_layout);
		}
		// Converts the use time from the DateStyle.YYYY_MM_DD_EN pattern to YYYY_MM_DD_CN through
		// DateUtil before display.
		String date = DateUtil.StringToString(bean.getUseTime(),DateStyle.YYYY_MM_DD_EN,DateStyle.YYYY_MM_DD_CN);
		holder.usertime_tv.setText(date);
		holder.origin_tv.setText(bean.getQuTitle());
		// Amount and distance get fixed unit suffixes, so an amount of 12 shows "12元" and a
		// distance of 350 shows "距离350米"; bean.getMerchant() must be non-null for the brand line.
		holder.amount_tv.setText(bean.getAmount() + "元");
		holder.merchant_tv.setText("商户："+bean.getMerchant().getBrand());
		holder.distance_me_tv.setText("距离"+bean.getDistanceTome()+"米");
		// A new listener per bind replaces the one left on the recycled row, so a click reports
		// the position currently shown rather than the one the view was first created for.
		MyOnclickListener clickListener = new MyOnclickListener(position);
		holder.grab_tv.setOnClickListener(clickListener);

		return convertView;
	}

	class Holder {
		TextView usertime_tv; // 发货时间
		TextView merchant_tv; // 商户
		TextView origin_tv; // 发货地址
		TextView amount_tv; // 运费
		TextView distance_me_tv; // 距离
		TextView grab_tv; // 抢
		LinearLayout send_list_ll;
	}
	
	/**
	 * Holds a row position and forwards a click to RidePoolActivity.onItemGrabClick only when the
	 * clicked view's id is grab_tv; clicks from views with any other id do nothing.
	 */
	public class MyOnclickListener implements View.OnClickListener {
		int position;

		public MyOnclickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.grab_tv:
				mContext.onItemGrabClick(position);
				break;

			default:
				break;
			}

		}

	}

}
