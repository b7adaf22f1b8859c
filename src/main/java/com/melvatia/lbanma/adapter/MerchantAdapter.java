/*
 * Lists Merchant records as rows with a logo, brand and main business, and works from any Context.
 * getView recycles rows through a Holder stored in the view tag. refreshAdapter swaps the list and
 * redraws.
 */
package com.melvatia.lbanma.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvatia.lbanma.BaseApplication;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.entity.Merchant;

import java.util.List;

public class MerchantAdapter extends BaseAdapter {

	
	private List<Merchant> mList;
	private Context mContext;
	
	public MerchantAdapter(Context context,List<Merchant> list) {
		mList = list;
		mContext = context;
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
	
	public synchronized void refreshAdapter(List<Merchant> beans) {
		mList = beans; 
		notifyDataSetChanged();
	}

	/**
	 * The lint suppression covers the inflate call below, which passes a null parent.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mymerchant_list_item, null);
			holder.logo_iv = (ImageView) convertView
					.findViewById(R.id.logo_iv);
			holder.brand_tv = (TextView) convertView
					.findViewById(R.id.brand_tv);
			holder.business_tv = (TextView) convertView
					.findViewById(R.id.business_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Merchant merchant = mList.get(position);

		holder.brand_tv.setText(merchant.getBrand());
		// Appends an image-processing query with width 200, height 200 and q 100 to the merchant's
		// image URL. It then hands the URL, the logo ImageView and img_404 to the application-wide
		// display helper.
		BaseApplication.mInstance.display(merchant.getImgs()+"?imageView2/1/w/200/h/200/q/100",
				holder.logo_iv, R.drawable.img_404);
		// Prefixes the business text with a fixed label, so a merchant whose business is "X" shows
		// the label followed by "X".
		holder.business_tv.setText("主营业务:"+merchant.getBusiness());
		

		return convertView;
	}

	class Holder {
		ImageView logo_iv;
		TextView brand_tv;
		TextView business_tv;
	}

}
