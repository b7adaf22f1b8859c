/*
 * Binds invite records to share_item rows, showing invitee name, phone, reward amount with a 元
 * suffix and a reward status label. Each row keeps a Holder in its view tag, so a recycled view is
 * inflated and looked up only once. refreshAdapter swaps in a new list and redraws.
 */
package com.melvatia.lbanma.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvatia.lbanma.R;
import com.melvatia.lbanma.activity.user.ShareActivity;
import com.melvatia.lbanma.entity.Share;

import java.util.List;

/**
 * 邀请好友记录：好友、手机号、奖励金额和状态
 */
public class ShareAdapter extends BaseAdapter {

	private ShareActivity mContext;
	/**
	 * The caller's list is used by reference, and getCount and getView index straight into it.
	 */
	private List<Share> mList;
	private LayoutInflater mInflater;

	public ShareAdapter(ShareActivity context, List<Share> list) {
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
		// Ids are positions, so they shift whenever refreshAdapter supplies a different list.
		return position;
	}

	public synchronized void refreshAdapter(List<Share> beans) {
		mList = beans;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.share_item, null);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.mobile_tv = (TextView) convertView.findViewById(R.id.mobile_tv);
			holder.award_tv = (TextView) convertView.findViewById(R.id.award_tv);
			holder.status_tv = (TextView) convertView.findViewById(R.id.status_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Share share = mList.get(position);
		holder.name_tv.setText(share.getName());
		holder.mobile_tv.setText(share.getMobile());
		holder.award_tv.setText(share.getAward() + "元");
		//1 已奖励，其他 未奖励
		if ("1".equals(share.getStatus())) {
			// Only the exact string "1" reaches this branch; null, "0" or any other value takes
			// the else branch. Both branches set text, so a recycled row never keeps the previous
			// row's label.
			holder.status_tv.setText("已奖励");
		} else {
			holder.status_tv.setText("未奖励");
		}
		return convertView;
	}

	class Holder {
		TextView name_tv;
		TextView mobile_tv;
		TextView award_tv;
		TextView status_tv;
	}
}
