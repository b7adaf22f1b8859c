/*
 * Backs the send tab's list, with one row per OrderSend. Each row shows its underlying order's
 * details and a sub-row for each vice order, plus a type label read from the OrderSend itself. One
 * listener per row serves both the accept and view-info buttons. It calls back into
 * TabSendFragment with the row position, which equals the list index because there is no header
 * row.
 */
package com.melvatia.lbanma.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvatia.lbanma.R;
import com.melvatia.lbanma.activity.tab.TabSendFragment;
import com.melvatia.lbanma.entity.OrderSend;
import com.melvatia.lbanma.entity.ViceOrder;

import java.util.List;

public class SendListItemAdapter extends BaseAdapter{
	
	/**
	 * Current rows; refreshAdapter replaces the whole list reference and triggers a redraw.
	 */
	private List<OrderSend> mList;
	
	private TabSendFragment mContext;

	public SendListItemAdapter(TabSendFragment context, List<OrderSend> list) {
		this.mList = list;
		this.mContext = context;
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
	
	public synchronized void refreshAdapter(List<OrderSend> list){
		this.mList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new row is inflated once with its subviews cached in a Holder tag, and recycled views
		// reuse that holder.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext.getActivity()).inflate(R.layout.send_list_item_layout, null);
			holder.usertime_tv = (TextView) convertView.findViewById(R.id.usertime_tv);
			holder.accept_btn = (Button) convertView.findViewById(R.id.accept_btn);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.origin_tv = (TextView) convertView.findViewById(R.id.origin_tv);
			holder.distance_tv = (TextView) convertView.findViewById(R.id.distance_tv);
			holder.amount_tv = (TextView) convertView.findViewById(R.id.amount_tv);
			holder.remarks_tv = (TextView) convertView.findViewById(R.id.remarks_tv);
			holder.viewinfoBtn = (Button) convertView.findViewById(R.id.viewinfo_btn);
			holder.send_list_ll = (LinearLayout) convertView.findViewById(R.id.send_list_ll);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		OrderSend os = mList.get(position);
		
		// Removes sub-rows left by the recycled row's previous item before this item's vice orders
		// are added.
		holder.send_list_ll.removeAllViews();
		
		// The OrderSend must wrap a non-null Order with a non-null vice list, because both are
		// dereferenced here.
		List<ViceOrder> viceOrders = os.getOrder().getViceList();
		for(ViceOrder vice:viceOrders){
			LinearLayout send_list_item_layout = (LinearLayout) LayoutInflater.from(mContext.getActivity()).inflate(R.layout.send_list_item_item_layout, null);
			TextView address_tv = (TextView) send_list_item_layout.findViewById(R.id.address_tv);
			TextView goods_tv = (TextView) send_list_item_layout.findViewById(R.id.goods_tv);
			
			address_tv.setText(vice.getReciveTitle());
			goods_tv.setText(vice.getCategoryString());
			holder.send_list_ll.addView(send_list_item_layout);
		}
		
		// The type comes from the OrderSend, not from its Order as in the order tab's adapter.
		String type = os.getType();
		
		// The type must be non-null, since equals is called on it. Only "2" and "3" have labels;
		// any other type shows none.
		holder.type.setText("");
		if(type.equals("2")){
			holder.type.setText("熟车单");
		}
		if(type.equals("3")){
			holder.type.setText("顺风单");
		}
		holder.usertime_tv.setText(os.getOrder().getUseTime());
		holder.origin_tv.setText(os.getOrder().getQuTitle());
		holder.distance_tv.setText(os.getOrder().getDistance()+"公里");
		holder.amount_tv.setText(os.getOrder().getAmount()+"元");
		holder.remarks_tv.setText(os.getOrder().getRemarks());
		
		// A single listener serves both buttons and tells them apart by view id when clicked.
		lvButtonListener listener = new lvButtonListener(position);
		holder.accept_btn.setOnClickListener(listener);
		holder.viewinfoBtn.setOnClickListener(listener);
		
		return convertView;
	}

	
	class Holder {
		TextView usertime_tv;
		Button accept_btn;
		
		TextView type;
		
		TextView origin_tv;
		
		TextView distance_tv;
		
		TextView amount_tv;
		
		TextView remarks_tv;
		
		Button viewinfoBtn;
		
		LinearLayout send_list_ll;
		
	}
	
	/**
	 * Maps the clicked button's id to a fragment callback, passing the row position captured at
	 * bind time.
	 */
	class lvButtonListener implements View.OnClickListener {

		private int position;

		lvButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.accept_btn:
				// Accepting first asks the fragment to show its confirmation dialog for this row
				// rather than acting at once.
				mContext.showCustomAlertDialog(position);
				break;
			case R.id.viewinfo_btn:
				mContext.onItemClick(position);
				break;
			}
		}
	}

	
}
