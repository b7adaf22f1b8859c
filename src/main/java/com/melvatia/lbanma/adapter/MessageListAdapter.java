/*
 * Binds Message records for MessageActivity to rows with a date, title, content, category label
 * and icon. getView recycles rows via a Holder and reformats the creation date with the Apache
 * HTTP DateUtils helpers. It then chooses the label, icon and content suffix from the integer
 * message type. refreshAdapter swaps the backing list and redraws.
 */
package com.melvatia.lbanma.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvatia.lbanma.R;
import com.melvatia.lbanma.activity.user.MessageActivity;
import com.melvatia.lbanma.entity.Message;

import java.util.Date;
import java.util.List;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

public class MessageListAdapter extends BaseAdapter {

	private MessageActivity mContext;
	private List<Message> mList;
	private LayoutInflater mInflater;

	public MessageListAdapter(MessageActivity context, List<Message> list) {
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

	public synchronized void refreshAdapter(List<Message> beans) {
		mList = beans;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.message_list_item, null);
			holder.createdate = (TextView) convertView
					.findViewById(R.id.date_tv);
			holder.title = (TextView) convertView.findViewById(R.id.title_tv);
			holder.content = (TextView) convertView
					.findViewById(R.id.content_tv);
			holder.status_tv = (TextView) convertView
					.findViewById(R.id.status_tv);
			holder.img = (ImageView) convertView.findViewById(R.id.msg_type_iv);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Message message = mList.get(position);

		// The creation date must match "yyyy/MM/dd HH:mm:ss". On a parse failure the date stays
		// null and the date text is left blank.
		Date date = null;
		try {
			date = DateUtils.parseDate(message.getCreateDate(),
					new String[] { "yyyy/MM/dd HH:mm:ss" });
		} catch (DateParseException e) {
			e.printStackTrace();
		}

		// A parsed stamp such as day 05 of month 03 at 14:07:00 is shown as "03-05 14:07".
		holder.createdate.setText(date != null ? DateUtils.formatDate(date,
				"MM-dd HH:mm") : "");

		// The title is set before the type switch, so it updates even for unknown types.
		holder.title.setText(message.getTitle());

		// Types 2, 3 and 5 append a "tap to view details" suffix to the content, while 1 and 4
		// show it as is. Types 2 and 3 share an icon. Any other type falls to default and leaves
		// label, icon and content as the recycled row had them.
		switch (message.getType()) {
		case 1:
			holder.status_tv.setText("系统消息");
			holder.img.setImageResource(R.drawable.msg_list_icon_4);
			holder.content.setText(message.getContent());
			break;
		case 2:
			holder.status_tv.setText("待接订单");
			holder.img.setImageResource(R.drawable.msg_list_icon_2);
			holder.content.setText(message.getContent() + "(点击查看详情)");
			break;
		case 3:
			holder.status_tv.setText("订单消息");
			holder.img.setImageResource(R.drawable.msg_list_icon_2);
			holder.content.setText(message.getContent() + "(点击查看详情)");
			break;
		case 4:
			holder.status_tv.setText("资金消息");
			holder.img.setImageResource(R.drawable.msg_list_icon_1);
			holder.content.setText(message.getContent());
			break;
		case 5:
			holder.status_tv.setText("活动消息");
			holder.img.setImageResource(R.drawable.msg_list_icon_3);
			holder.content.setText(message.getContent() + "(点击查看详情)");
			break;

		default:
			break;
		}
		return convertView;
	}

	class Holder {
		TextView createdate;
		TextView title;
		TextView content;
		ImageView img;
		TextView status_tv;
	}
}
