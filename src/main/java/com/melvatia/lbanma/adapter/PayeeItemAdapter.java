/*
 * List adapter for PayeeHistoryActivity that shows the payee name, bank name and account of each
 * Payee in one row. Rows are recycled through a Holder kept in the view tag, and refreshAdapter
 * swaps in a new list and redraws.
 */
package com.melvatia.lbanma.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvatia.lbanma.R;
import com.melvatia.lbanma.activity.user.PayeeHistoryActivity;
import com.melvatia.lbanma.entity.Payee;

import java.util.List;

/**
 * 收款人历史：收款人、开户行、卡号
 */
public class PayeeItemAdapter extends BaseAdapter {

	private PayeeHistoryActivity mContext;
	private List<Payee> mList;
	private LayoutInflater mInflater;

	public PayeeItemAdapter(PayeeHistoryActivity context, List<Payee> list) {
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
		// The row index serves as the item id, so ids change when the list changes.
		return position;
	}

	public synchronized void refreshAdapter(List<Payee> beans) {
		// Keeps the caller's list object rather than a copy.
		mList = beans;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.yftx_payee_list_item, null);
			holder.payee_tv = (TextView) convertView.findViewById(R.id.payee_tv);
			holder.bankname_tv = (TextView) convertView.findViewById(R.id.bankname_tv);
			holder.bankcard_tv = (TextView) convertView.findViewById(R.id.bankcard_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Every field is set on each bind, so a recycled row never keeps the previous payee's
		// text.
		Payee payee = mList.get(position);
		holder.payee_tv.setText(payee.getPayee());
		holder.bankname_tv.setText(payee.getBankname());
		holder.bankcard_tv.setText(payee.getAccount());
		return convertView;
	}

	/**
	 * Holds the three text views of a row, so getView looks them up only when the row is first
	 * inflated.
	 */
	class Holder {
		TextView payee_tv;
		TextView bankname_tv;
		TextView bankcard_tv;
	}
}
