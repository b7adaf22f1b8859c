/*
 * Shows the delivery points of an order as read-only rows in viceorder_item_layout: receiver,
 * phone, "title(address)", joined goods categories, description, time slot, an optional goods
 * photo and an optional voice note. Tapping the photo opens DragImageActivity with the full image
 * URL. Tapping the voice icon plays through the MusicPlayer supplied by the owning activity, so
 * all rows share one player. Rows are recycled through a Holder in the view tag, and each optional
 * part is reset on every bind.
 */
package com.melvatia.lbanma.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvatia.lbanma.BaseApplication;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.activity.common.DragImageActivity;
import com.melvatia.lbanma.activity.order.OrderSendDetailActivity;
import com.melvatia.lbanma.entity.ViceOrder;
import com.melvatia.lbanma.utils.DensityUtil;
import com.melvatia.lbanma.utils.MusicPlayer;
import com.melvatia.lbanma.utils.StringUtils;

import java.util.List;

/**
 * 待接订单详情里的收货点，只读：无"完成"按钮
 */
public class ViceOrderAdapter extends BaseAdapter {

	private List<ViceOrder> mList;

	private OrderSendDetailActivity mContext;

	/**
	 * Supplied by the activity; every row's SoundClickListener plays through this same instance.
	 */
	private MusicPlayer musicPlayer;

	public ViceOrderAdapter(OrderSendDetailActivity context, List<ViceOrder> list, MusicPlayer player) {
		this.mList = list;
		this.mContext = context;
		this.musicPlayer = player;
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

	public synchronized void refreshAdapter(List<ViceOrder> list) {
		this.mList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.viceorder_item_layout, null);
			holder.recive_name_tv = (TextView) convertView.findViewById(R.id.recive_name_tv);
			holder.recive_phone_tv = (TextView) convertView.findViewById(R.id.recive_phone_tv);
			holder.recive_address_tv = (TextView) convertView.findViewById(R.id.recive_address_tv);
			holder.category_tv = (TextView) convertView.findViewById(R.id.category_tv);
			holder.description_tv = (TextView) convertView.findViewById(R.id.description_tv);
			holder.time_slot_tv = (TextView) convertView.findViewById(R.id.time_slot_tv);
			holder.imgs_ll = (LinearLayout) convertView.findViewById(R.id.ll_imgs);
			holder.sound_ll = (LinearLayout) convertView.findViewById(R.id.sound_ll);
			holder.sound_iv = (ImageView) convertView.findViewById(R.id.sound_iv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ViceOrder os = mList.get(position);

		holder.recive_name_tv.setText(os.getReciveName());
		holder.recive_phone_tv.setText(os.getRecivePhone());
		// For example, title "East Gate" and address "No. 5 Road" display as "East Gate(No. 5
		// Road)".
		holder.recive_address_tv.setText(os.getReciveTitle() + "(" + os.getReciveAddress() + ")");
		holder.category_tv.setText(os.getCategoryString());
		holder.description_tv.setText(os.getDescribe());
		holder.time_slot_tv.setText(os.getTimeSlot());

		//货物照片，复用的行先清空
		holder.imgs_ll.removeAllViews();
		// The container was just cleared because a reused row may still hold the previous entry's
		// thumbnail. The whole goodsImgs string is treated as one URL, so at most one 50dp
		// thumbnail is added, and a blank value leaves the container empty.
		if (StringUtils.isNotBlank(os.getGoodsImgs())) {
			ImageView im = new ImageView(mContext);
			im.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 50), DensityUtil.dip2px(mContext, 50)));
			holder.imgs_ll.addView(im);
			// Size parameters are appended only to the thumbnail request; the click listener gets
			// the unmodified URL for the large view.
			BaseApplication.mInstance.display(os.getGoodsImgs() + "?imageView2/1/w/200/h/200/q/100", im, R.drawable.img_404);
			im.setOnClickListener(new ImageClickListener(os.getGoodsImgs()));
		}

		//语音备注
		if (StringUtils.isNotBlank(os.getSoundUrl())) {
			holder.sound_ll.setVisibility(View.VISIBLE);
			holder.sound_iv.setOnClickListener(new SoundClickListener(os.getSoundUrl()));
		} else {
			// The section is hidden explicitly so a recycled row cannot show a voice button left
			// over from an earlier entry.
			holder.sound_ll.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * 播放语音
	 */
	class SoundClickListener implements View.OnClickListener {

		String murl;

		SoundClickListener(String url) {
			murl = url;
		}

		@Override
		public void onClick(View v) {
			// Plays the URL captured when this row was last bound; rebinding a recycled row
			// installs a new listener with its own URL.
			musicPlayer.playMicUrl(murl);
		}
	}

	/**
	 * 查看货物大图
	 */
	class ImageClickListener implements View.OnClickListener {

		String murl;

		ImageClickListener(String url) {
			murl = url;
		}

		@Override
		public void onClick(View v) {
			// Passes the original photo URL captured at bind time under "imageUrl", with a fixed
			// title.
			Intent intent = new Intent();
			intent.setClass(mContext, DragImageActivity.class);
			intent.putExtra("title", "货物照片");
			intent.putExtra("imageUrl", murl);
			mContext.startActivity(intent);
		}
	}

	class Holder {
		TextView recive_name_tv;
		TextView recive_phone_tv;
		TextView recive_address_tv;
		TextView category_tv;
		TextView description_tv;
		TextView time_slot_tv;
		LinearLayout imgs_ll;

		LinearLayout sound_ll;
		ImageView sound_iv;
	}
}
