/*
 * Lists the vice orders (delivery stops) of one order in OrderDetailActivity. Each row shows
 * recipient data, a delivered or undelivered state with thumbnails, and an optional sound clip.
 * While the parent order's status is "6", each undelivered stop also gets a finish button. Clicks
 * open a dial confirmation, an image viewer or playback on the shared MusicPlayer, or call back
 * into the activity with the row position.
 */
package com.melvatia.lbanma.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvatia.lbanma.BaseApplication;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.activity.common.DragImageActivity;
import com.melvatia.lbanma.activity.order.OrderDetailActivity;
import com.melvatia.lbanma.entity.ViceOrder;
import com.melvatia.lbanma.utils.DensityUtil;
import com.melvatia.lbanma.utils.MusicPlayer;
import com.melvatia.lbanma.utils.StringUtils;

import java.util.List;

public class OrderViceAdapter extends BaseAdapter{
	
	private List<ViceOrder> mList;
	
	private OrderDetailActivity mContext;
	/**
	 * Parent order status, fixed at construction. refreshAdapter does not change it, and it must
	 * be non-null because equals is called on it.
	 */
	private String ostatus;
	
	/**
	 * Player shared with the activity; every sound button plays through this one instance.
	 */
	private MusicPlayer musicPlayer;

	public OrderViceAdapter(OrderDetailActivity context, List<ViceOrder> list, String orderStatus, MusicPlayer player) {
		this.mList = list;
		this.mContext = context;
		this.ostatus = orderStatus;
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
	
	/**
	 * Swaps only the list. The parent status from the constructor still decides whether finish
	 * buttons appear.
	 */
	public synchronized void refreshAdapter(List<ViceOrder> list){
		this.mList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Inflates a row once and caches its subviews in a Holder tag. Recycled rows reuse the
		// holder, so every state below is reset on each pass.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ordervice_item_layout, null);
			holder.recive_name_tv = (TextView) convertView.findViewById(R.id.recive_name_tv);
			holder.recive_phone_tv = (TextView) convertView.findViewById(R.id.recive_phone_tv);
			holder.recive_address_tv = (TextView) convertView.findViewById(R.id.recive_address_tv);
			holder.category_tv = (TextView) convertView.findViewById(R.id.category_tv);
			holder.description_tv = (TextView) convertView.findViewById(R.id.description_tv);
			holder.finish_btn = (Button) convertView.findViewById(R.id.finish_btn);
			holder.status_tv = (TextView) convertView.findViewById(R.id.status_tv);
			holder.time_slot_tv = (TextView) convertView.findViewById(R.id.time_slot_tv);
			holder.comfirmTime_ll = (LinearLayout) convertView.findViewById(R.id.comfirmTime_ll);
			holder.comfirmTime_tv = (TextView) convertView.findViewById(R.id.comfirmTime_tv);
			holder.imgs_ll = (LinearLayout) convertView.findViewById(R.id.ll_imgs);
			holder.sound_ll = (LinearLayout) convertView.findViewById(R.id.sound_ll);
			holder.sound_iv = (ImageView) convertView.findViewById(R.id.sound_iv);
			holder.call_info_ll = (LinearLayout) convertView.findViewById(R.id.call_info_ll);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		ViceOrder os = mList.get(position);
		
		holder.recive_name_tv.setText(os.getReciveName());
		holder.recive_phone_tv.setText(os.getRecivePhone());
		holder.recive_address_tv.setText(os.getReciveTitle()+"("+os.getReciveAddress()+")");
		holder.category_tv.setText(os.getCategoryString());
		holder.description_tv.setText(os.getDescribe());
		holder.time_slot_tv.setText(os.getTimeSlot());
		
		// A stop whose status is null or anything other than "1" counts as undelivered, since
		// "1".equals(null) is false. Only such stops get the finish button, and only while the
		// parent order is "6".
		if(ostatus.equals("6")&&!"1".equals(os.getStatus())){
			//显示"完成"按钮
			holder.finish_btn.setVisibility(View.VISIBLE);
			holder.finish_btn.setOnClickListener(new lvButtonListener(position));
		}else{
			//不显示"完成"按钮
			holder.finish_btn.setVisibility(View.GONE);
		}
		
		// Clears thumbnails left by the recycled row before adding this stop's images.
		holder.imgs_ll.removeAllViews();
		if("1".equals(os.getStatus())){
			//已送
			holder.status_tv.setText("已送");
			holder.comfirmTime_tv.setText(os.getComfirmTime());
			holder.comfirmTime_ll.setVisibility(View.VISIBLE);
			// Delivered stops carry a comma-separated list of image URLs, which must be non-null
			// here. For example, "a,b" yields two thumbnails.
			String[] imgs = os.getImgs().split(",");
			for(int i=0; i<imgs.length; i++){
				
				ImageView im = new ImageView(mContext);  
				// Each thumbnail is 50dp square, converted to pixels for the screen density.
				im.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 50), DensityUtil.dip2px(mContext, 50)));  
				holder.imgs_ll.addView(im);
				// Loads the URL with a fixed query suffix appended, showing the fallback drawable
				// on failure. The click listener is given the bare URL instead.
				BaseApplication.mInstance.display(imgs[i]+"?imageView2/1/w/200/h/200/q/100", im, R.drawable.img_404);
				im.setOnClickListener(new ImageClickListener(imgs[i]));
			}
		}else{
			//未送
			holder.status_tv.setText("未送");
			holder.comfirmTime_ll.setVisibility(View.GONE);
			// An undelivered stop shows at most one image, the goods image, and only when that URL
			// is not blank.
			if(StringUtils.isNotBlank(os.getGoodsImgs())){
				ImageView im = new ImageView(mContext);  
				im.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 50), DensityUtil.dip2px(mContext, 50)));  
				holder.imgs_ll.addView(im);
				BaseApplication.mInstance.display(os.getGoodsImgs()+"?imageView2/1/w/200/h/200/q/100", im, R.drawable.img_404);
				im.setOnClickListener(new ImageClickListener(os.getGoodsImgs()));
			}
		}
		
		
		// The listeners read mList.get(position) when clicked, not when bound. After a refresh
		// they therefore use whatever stop sits at that position then.
		holder.recive_phone_tv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mContext.dialogUtil.comfirmDialog("确定拨打"+mList.get(position).getRecivePhone(), new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mList.get(position).getRecivePhone()));
						// Sets the new-task flag on the dial intent before it is started from the
						// activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
						// Closes the confirmation dialog after the dialer has been launched.
						mContext.dialogUtil.cancel();
					}
				});
			}
		});
		
		// The sound row appears only for a non-blank clip URL, and it is hidden otherwise so that
		// a recycled row does not keep it.
		if(StringUtils.isNotBlank(os.getSoundUrl())){
			holder.sound_ll.setVisibility(View.VISIBLE);
			holder.sound_iv.setOnClickListener(new SoundClickListener(os.getSoundUrl()));
		}else{
			holder.sound_ll.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Plays the clip URL captured at bind time through the shared player.
	 */
	class SoundClickListener implements View.OnClickListener{

		String murl;
		
		SoundClickListener(String url){
			murl = url;
		}
		@Override
		public void onClick(View v) {
			musicPlayer.playMicUrl(murl);
		}
	}
	
	/**
	 * Opens the full-size image viewer, passing a fixed title and the image URL as intent extras.
	 */
	class ImageClickListener implements View.OnClickListener{

		String murl;
		
		ImageClickListener(String url){
			murl = url;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
    		intent.setClass(mContext, DragImageActivity.class);
    		intent.putExtra("title", "送货照片");
    		intent.putExtra("imageUrl", murl);
    		mContext.startActivity(intent);//跳转界面
		}
	}

	
	class Holder {
		TextView recive_name_tv;
		TextView recive_phone_tv;
		TextView recive_address_tv;
		TextView category_tv;
		TextView description_tv;
		Button finish_btn;
		
		TextView status_tv;
		TextView time_slot_tv;
		LinearLayout comfirmTime_ll; 
		TextView comfirmTime_tv;
		LinearLayout imgs_ll;
		
		LinearLayout sound_ll;
		ImageView sound_iv;
		
		LinearLayout call_info_ll;
	}
	
	/**
	 * Reacts only to the finish button and hands the row position to the activity's onItemClick.
	 */
	class lvButtonListener implements View.OnClickListener {

		private int position;

		lvButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.finish_btn:
				mContext.onItemClick(position);
				break;
			}
		}
	}

	
}
