/*
 * Binds withdrawal records to tx_list_item rows: date, bank, card number, amount with a 元 suffix,
 * payee and a status label. Each recycled view is bound again from the list entry at its position
 * through the Holder kept in its tag. refreshAdapter replaces the list reference and triggers a
 * redraw.
 */
package com.melvatia.lbanma.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvatia.lbanma.R;
import com.melvatia.lbanma.activity.user.TxListActivity;
import com.melvatia.lbanma.entity.Tx;

import java.util.List;

/**
 * 提现记录：日期、开户行、卡号、金额、收款人、状态
 */
public class TxListAdapter extends BaseAdapter {

	private TxListActivity mContext;
	/**
	 * This is the instance the caller passed, and getCount and getView read it directly.
	 */
	private List<Tx> mList;
	private LayoutInflater mInflater;

	public TxListAdapter(TxListActivity context, List<Tx> list) {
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

	/**
	 * After this swap the old list is no longer read, and the ListView calls getCount and getView
	 * again against the new one.
	 */
	public synchronized void refreshAdapter(List<Tx> beans) {
		mList = beans;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.tx_list_item, null);
			holder.tx_date_tv = (TextView) convertView.findViewById(R.id.tx_date_tv);
			holder.tx_bank_tv = (TextView) convertView.findViewById(R.id.tx_bank_tv);
			holder.tx_banknum_tv = (TextView) convertView.findViewById(R.id.tx_banknum_tv);
			holder.tx_money_tv = (TextView) convertView.findViewById(R.id.tx_money_tv);
			holder.tx_receiver_tv = (TextView) convertView.findViewById(R.id.tx_receiver_tv);
			holder.tx_status_tv = (TextView) convertView.findViewById(R.id.tx_status_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Tx tx = mList.get(position);
		holder.tx_date_tv.setText(tx.getDate());
		holder.tx_bank_tv.setText(tx.getBank());
		holder.tx_banknum_tv.setText(tx.getBankNum());
		holder.tx_money_tv.setText(tx.getMoney() + "元");
		holder.tx_receiver_tv.setText(tx.getReceiver());
		//0 处理中，1 已到账，其他 未通过
		if ("0".equals(tx.getStatus())) {
			// Status mapping: "0" shows processing, "1" shows received, and anything else,
			// including null, shows not approved. Every branch writes the text, so recycled rows
			// never show a stale status.
			holder.tx_status_tv.setText("处理中");
		} else if ("1".equals(tx.getStatus())) {
			holder.tx_status_tv.setText("已到账");
		} else {
			holder.tx_status_tv.setText("未通过");
		}
		return convertView;
	}

	class Holder {
		TextView tx_date_tv;
		TextView tx_bank_tv;
		TextView tx_banknum_tv;
		TextView tx_money_tv;
		TextView tx_receiver_tv;
		TextView tx_status_tv;
	}
}
