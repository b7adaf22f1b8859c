/*
 * Renders Account records as ListView rows for AccountActivity. getView reuses a row's cached
 * Holder, then picks a label, icon and sentence from the record's type code. Codes "5", "4", "7"
 * and "3" each get their own text. Any other code leaves the label and icon as the recycled row
 * had them, and shows an empty sentence. refreshAdapter swaps in a new list and asks the list view
 * to redraw.
 */
package com.melvatia.lbanma.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvatia.lbanma.R;
import com.melvatia.lbanma.activity.user.AccountActivity;
import com.melvatia.lbanma.entity.Account;
import com.melvatia.lbanma.utils.date.DateUtil;

import java.util.List;

public class AccountAdapter extends BaseAdapter {

	private AccountActivity mContext;
	private List<Account> mList;
	private LayoutInflater mInflater;

	public AccountAdapter(AccountActivity context, List<Account> list) {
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
	 * Replaces the list reference rather than copying into it, so the caller's list becomes the
	 * one read by getCount and getView; notifyDataSetChanged then makes the list view re-query its
	 * rows.
	 */
	public synchronized void refreshAdapter(List<Account> beans) {
		mList = beans;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A null convertView means there is no row to recycle, so one is inflated and its child
		// views are cached in a Holder stored as the tag; reused rows then skip findViewById.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.account_item, null);
			holder.type_tv = (TextView) convertView.findViewById(R.id.type_tv);
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.amount = (TextView) convertView
					.findViewById(R.id.amount_tv);
			holder.content_tv = (TextView) convertView
					.findViewById(R.id.content_tv);
			holder.msg_type_iv = (ImageView) convertView
					.findViewById(R.id.msg_type_iv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Account account = mList.get(position);

		// Starts empty so a type code matching none of the branches below shows a blank sentence
		// instead of text left over from the recycled row.
		String content = "";
		if (account.getType().equals("5")) {
			holder.type_tv.setText(account.getDesc() + "(订单收入)");
			holder.msg_type_iv.setImageResource(R.drawable.msg_list_icon_2);
			content = account.getMerchantName() + "已于" + account.getCreateDate()
					+ "确认从“" + account.getQuTitle() + "”到“"
					+ account.getPoTitle() + "”的订单，收款" + account.getAmount()
					+ "元";

		}
		if (account.getType().equals("4")) {
			holder.type_tv.setText(account.getDesc() + "(活动奖励)");
			holder.msg_type_iv.setImageResource(R.drawable.msg_list_icon_4);
			content = account.getAmount() + "元活动奖励已于" + account.getCreateDate()
					+ "打入你的账户";
		}
		if (account.getType().equals("7")) {
			holder.type_tv.setText(account.getDesc() + "(邀请奖励)");
			holder.msg_type_iv.setImageResource(R.drawable.msg_list_icon_3);
			content = account.getAmount() + "元邀请奖励已于" + account.getCreateDate()
					+ "打入你的账户";
		}
		if (account.getType().equals("3")) {
			holder.type_tv.setText(account.getDesc() + "(提现)");
			holder.msg_type_iv.setImageResource(R.drawable.msg_list_icon_1);
			content = "您于" + account.getCreateDate() + "提现账户余额"
					+ account.getAmount() + "元当前余额0元";
		}

		// Only type "3" is shown as money going out: an amount of 20 shows "-20", while every
		// other type, unknown codes included, shows "+20".
		if (account.getType().equals("3")) {
			holder.amount.setText("-" + account.getAmount());
		} else {
			holder.amount.setText("+" + account.getAmount());
		}

		// Reformats the raw creation date to the pattern MM-dd HH:mm for the time column; the
		// sentence above still embeds the raw date string.
		String date = DateUtil.StringToString(account.getCreateDate(),
				"MM-dd HH:mm");
		holder.time_tv.setText(date);
		holder.content_tv.setText(content);
		return convertView;
	}

	class Holder {
		TextView type_tv;
		TextView status_tv;
		TextView amount;
		TextView content_tv;
		ImageView msg_type_iv;
		TextView time_tv;
	}
}
