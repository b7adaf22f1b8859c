/*
 * Backs the order tab's list. Row 0 is a summary of the total order count and amount, and each
 * later row shows one order from mList. getView builds or reuses a row through a cached Holder and
 * fills one sub-row per vice order. It then shows action buttons according to the order's numeric
 * status. Button clicks go through lvButtonListener, which calls back into TabOrderFragment with
 * the order's index in mList. refreshAdapter swaps in a new list and new totals, then asks the
 * list to redraw.
 */
package com.melvatia.lbanma.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvatia.lbanma.R;
import com.melvatia.lbanma.activity.tab.TabOrderFragment;
import com.melvatia.lbanma.entity.Order;
import com.melvatia.lbanma.entity.ViceOrder;

import java.util.Date;
import java.util.List;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

public class OrderListItemAdapter extends BaseAdapter{
	
	/**
	 * Orders shown from row 1 onward: the order at index i appears in row i + 1, because row 0 is
	 * taken by the summary.
	 */
	private List<Order> mList;
	
	private TabOrderFragment mContext;
	
	/**
	 * Total order count supplied by the caller and shown in the summary row; it is not derived
	 * from mList.size().
	 */
	private int count;
	/**
	 * Total amount supplied by the caller; it may be null, and the summary row then shows "0.00".
	 */
	private Double amount;

	public OrderListItemAdapter(TabOrderFragment context, List<Order> list, int count, Double amount) {
		this.mList = list;
		this.count = count;
		this.amount = amount;
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		// Adds one row for the summary. With 3 orders this returns 4, and with an empty list it
		// returns 1, so the summary row is still shown.
		return mList.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Replaces the list and totals together, so the summary and order rows are redrawn from the
	 * same snapshot.
	 */
	public synchronized void refreshAdapter(List<Order> list, int count, Double amount){
		this.mList = list;
		this.count = count;
		this.amount = amount;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new row is inflated once and its view lookups are cached in a Holder stored as the
		// view's tag. A recycled view may have been either the summary row or an order row, so
		// every visibility below is set on each pass.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext.getActivity()).inflate(R.layout.order_list_item_layout, null);
			holder.usertime_tv = (TextView) convertView.findViewById(R.id.usertime_tv);
			holder.status_tv = (TextView) convertView.findViewById(R.id.status_tv);
			holder.origin_tv = (TextView) convertView.findViewById(R.id.origin_tv);
			holder.distance_tv = (TextView) convertView.findViewById(R.id.distance_tv);
			holder.amount_tv = (TextView) convertView.findViewById(R.id.amount_tv);
			holder.remarks_tv = (TextView) convertView.findViewById(R.id.remarks_tv);
			holder.send_list_ll = (LinearLayout) convertView.findViewById(R.id.send_list_ll);
			holder.viewinfoBtn = (Button) convertView.findViewById(R.id.viewinfo_btn);
			holder.servingBtn = (Button) convertView.findViewById(R.id.serving_btn);
			holder.finishBtn = (Button) convertView.findViewById(R.id.finish_btn);
			holder.nomal_ll = (LinearLayout) convertView.findViewById(R.id.nomal_ll);
			holder.total_ll = (LinearLayout) convertView.findViewById(R.id.total_ll);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.total_num_tv = (TextView) convertView.findViewById(R.id.total_num_tv);
			holder.total_money_tv = (TextView) convertView.findViewById(R.id.total_money_tv);
			holder.remarks_ll = (LinearLayout) convertView.findViewById(R.id.remarks_ll);
			holder.ridefree_btn = (Button) convertView.findViewById(R.id.ridefree_btn);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if(position == 0){
			//常规布局
			holder.nomal_ll.setVisibility(View.GONE);
			//总计布局
			holder.total_ll.setVisibility(View.VISIBLE);
			
			holder.total_num_tv.setText("总单数："+count+"单");
			holder.total_money_tv.setText("总金额："+((amount!=null)?amount:"0.00")+"元");
		}else{
			//常规布局
			holder.nomal_ll.setVisibility(View.VISIBLE);
			//总计布局
			holder.total_ll.setVisibility(View.GONE);
			
			// Subtracts one to skip the summary row: row 1 maps to mList index 0.
			Order os = mList.get(position-1);
		
			// A recycled row still holds the previous order's sub-rows, so they are cleared before
			// this order's vice orders are added.
			holder.send_list_ll.removeAllViews();
			
			List<ViceOrder> viceOrders = os.getViceList();
			for(ViceOrder vice:viceOrders){
				LinearLayout send_list_item_layout = (LinearLayout) LayoutInflater.from(mContext.getActivity()).inflate(R.layout.send_list_item_item_layout, null);
				TextView address_tv = (TextView) send_list_item_layout.findViewById(R.id.address_tv);
				TextView goods_tv = (TextView) send_list_item_layout.findViewById(R.id.goods_tv);
				
				address_tv.setText(vice.getReciveTitle());
				goods_tv.setText(vice.getCategoryString());
				holder.send_list_ll.addView(send_list_item_layout);
			}
			
			// Clears the label first so a recycled row never keeps an earlier order's type. The
			// order type must be non-null because equals is called on it, and only "2" and "3" get
			// a label.
			holder.type.setText("");
			if(os.getOrderType().equals("2")){
				holder.type.setText("（熟车单）");
			}
			if(os.getOrderType().equals("3")){
				holder.type.setText("（顺风单）");
			}
			holder.usertime_tv.setText(os.getUseTime());
			holder.origin_tv.setText(os.getQuTitle());
			holder.distance_tv.setText(os.getDistance()+"公里");
			holder.amount_tv.setText(os.getAmount()+"元");
			holder.remarks_tv.setText(os.getRemarks());
			
			// The listener holds the mList index, not the row index, so the fragment's callbacks
			// receive list positions.
			lvButtonListener listener = new lvButtonListener(position-1);
			holder.viewinfoBtn.setOnClickListener(listener);
			// Buttons start hidden or at their default text. Each status case below then shows
			// only the buttons that apply.
			holder.servingBtn.setVisibility(View.GONE);
			holder.finishBtn.setVisibility(View.GONE);
			holder.remarks_ll.setVisibility(View.VISIBLE);
			holder.viewinfoBtn.setText("查看订单");
			
			holder.ridefree_btn.setVisibility(View.GONE);
			
			String status = os.getStatus();
			
			// The status must be a numeric string, because parseInt throws otherwise. Values
			// outside 2 to 9 match no case, so status_tv keeps whatever text the view already had.
			switch(Integer.parseInt(status)){
			case 2:
				holder.status_tv.setText("待付款");
				break;
			case 3:
				holder.status_tv.setText("待分配司机");
				break;
			case 4:
				holder.status_tv.setText("待接单");
				break;
			case 5:
				holder.status_tv.setText("已接单");
				holder.servingBtn.setVisibility(View.VISIBLE);
				holder.servingBtn.setOnClickListener(listener);
				
				// The ride-free button is shown only when the ride flag is "0" and the use time
				// lies after the current moment. The use time may have a time part or be a date
				// alone.
				Date now = new Date();
				try {
					Date usetime = DateUtils.parseDate(os.getUseTime(),new String[]{"yyyy/MM/dd HH:mm:ss","yyyy/MM/dd"});
					if("0".equals(os.getRideFlag())&&usetime.after(now)){
						holder.ridefree_btn.setVisibility(View.VISIBLE);
						holder.ridefree_btn.setOnClickListener(listener);
					}
				} catch (DateParseException e) {
					// On a parse failure the error is only logged, and the ride-free button stays
					// hidden from the reset above.
					Log.e("parseDate", e.toString());
				} 
				
				break;
			case 6:
				holder.status_tv.setText("正在服务");
				// Only the button text changes here. The same listener still routes the click to
				// onItemClick.
				holder.viewinfoBtn.setText("完成订单");
				break;
			case 7:
				holder.status_tv.setText("订单完成");
				break;
			case 8:
				holder.status_tv.setText("等待审核");
				break;
			case 9:
				holder.status_tv.setText("订单结束");
				// Orders with status 9 hide the remarks area, which every other status shows.
				holder.remarks_ll.setVisibility(View.GONE);
				break;
			}
		}
		return convertView;
	}

	
	/**
	 * Caches the row's subviews so that recycled rows skip the findViewById lookups.
	 */
	class Holder {
		TextView usertime_tv;
		
		TextView status_tv;
		
		TextView origin_tv;
		
		TextView distance_tv;
		
		TextView amount_tv;
		
		TextView remarks_tv;
		
		LinearLayout send_list_ll;
		
		Button viewinfoBtn;
		
		Button servingBtn;
		
		Button finishBtn;
		
		LinearLayout nomal_ll;
		
		LinearLayout total_ll;
		
		TextView type;
		TextView total_num_tv;
		TextView total_money_tv;
		
		LinearLayout remarks_ll;
		
		Button ridefree_btn;
	}
	
	/**
	 * Routes a button click by view id to the fragment, passing the mList index captured when the
	 * row was bound.
	 */
	class lvButtonListener implements View.OnClickListener {

		private int position;

		lvButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.viewinfo_btn:
				mContext.onItemClick(position);
				break;
			case R.id.serving_btn:
				// The order id is turned into a String by concatenation. The code 1 here, and 2
				// for the finish button, tells the fragment which confirmation to show.
				mContext.showComfirmDialog(mList.get(position).getId()+"", 1);
				break;
			case R.id.finish_btn:
				mContext.showComfirmDialog(mList.get(position).getId()+"", 2);
				break;
			case R.id.ridefree_btn:
				mContext.jumpToAddRide(position);
				break;
			}
		}
	}

	
}
