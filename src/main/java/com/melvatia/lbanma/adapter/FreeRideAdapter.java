/*
 * Binds FreeRide records from FreeRideListActivity to rows showing a deadline, start and end
 * titles, a space-scale percentage with a progress bar, and a status label. Rows are recycled
 * through a Holder kept in the view tag. refreshAdapter swaps the backing list and triggers a
 * redraw.
 */
package com.melvatia.lbanma.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvatia.lbanma.R;
import com.melvatia.lbanma.activity.order.FreeRideListActivity;
import com.melvatia.lbanma.entity.FreeRide;

import java.util.List;

public class FreeRideAdapter extends BaseAdapter {

	FreeRideListActivity context;

	private List<FreeRide> mList;

	public FreeRideAdapter(FreeRideListActivity context, List<FreeRide> list) {
		mList = list;
		this.context = context;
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

	public synchronized void refreshAdapter(List<FreeRide> beans) {
		mList = beans;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.freeride_item, null);
			holder.endtime_tv = (TextView) convertView
					.findViewById(R.id.endtime_tv);
			holder.start_tv = (TextView) convertView.findViewById(R.id.start_tv);
			holder.end_tv = (TextView) convertView.findViewById(R.id.end_tv);
			holder.scale_tv = (TextView) convertView.findViewById(R.id.scale_tv);
			holder.status_tv = (TextView) convertView.findViewById(R.id.status_tv);
			holder.progressbar = (ProgressBar) convertView
					.findViewById(R.id.ProgressBar);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		FreeRide bean = mList.get(position);

		// Joins the deadline with the hour and a fixed ":00", so an hour value of "9" ends the
		// text with " 9:00".
		holder.endtime_tv.setText("截止时间：" + bean.getDeadLine() + " "
				+ bean.getHour() + ":00");
		holder.start_tv.setText(bean.getStartTitle());
		holder.end_tv.setText(bean.getEndTitle());
		// The same scale string is shown with a percent sign and parsed as the bar's progress,
		// e.g. "35" shows "35%" and a bar at 35. Integer.parseInt needs a plain integer string and
		// throws NumberFormatException otherwise.
		holder.scale_tv.setText(bean.getSpaceScale()+"%");
		holder.progressbar.setProgress(Integer.parseInt(bean.getSpaceScale()));
		// Only statuses "0", "1" and "9" set a label; any other value leaves the text from the
		// recycled row.
		if ("0".equals(bean.getStatus())) {
			holder.status_tv.setText("待接单");
		}
		if ("1".equals(bean.getStatus())) {
			holder.status_tv.setText("已接单");
		}
		if ("9".equals(bean.getStatus())) {
			holder.status_tv.setText("已撤销");
		}
		
		return convertView;
	}

	class Holder {
		TextView endtime_tv;
		TextView start_tv;
		TextView end_tv;
		TextView scale_tv;
		TextView status_tv;
		ProgressBar progressbar;
	}
	
}
