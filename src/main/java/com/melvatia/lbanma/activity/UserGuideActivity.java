/*
 * Guide screen for first use. It builds one full-size ImageView for each drawable in guideImgs,
 * pages them in a ViewPager, and shows the next button only on the last page. Tapping that button
 * clears the first-use flag, starts MainActivity with the incoming "flag" extra passed on, and
 * finishes this screen.
 */
package com.melvatia.lbanma.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.melvatia.lbanma.BaseActivity;
import com.melvatia.lbanma.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次使用引导页，最后一页点按钮进入主页
 */
public class UserGuideActivity extends BaseActivity {

	@AbIocView(id = R.id.title)
	private TextView title;
	@AbIocView(id = R.id.viewpager)
	private ViewPager viewpager;
	@AbIocView(id = R.id.next_btn)
	private Button next_btn;

	private int[] guideImgs = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };
	private List<View> pages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before title, viewpager or next_btn are used, because BaseActivity binds these
		// annotated fields inside setContentView.
		setContentView(R.layout.user_guide_activity);
		title.setText("欢迎使用");
		for (int i = 0; i < guideImgs.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(guideImgs[i]);
			pages.add(iv);
		}
		viewpager.setAdapter(new GuidePagerAdapter());
		//只在最后一页显示按钮
		viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				next_btn.setVisibility(position == pages.size() - 1 ? View.VISIBLE : View.GONE);
			}
		});
		// Starts hidden because the pager opens on page 0. With three images, the button appears
		// when position 2 is selected.
		next_btn.setVisibility(View.GONE);
		next_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//引导已看过
				spUtil.setIsFirst(false);
				Intent intent = new Intent();
				intent.setClass(UserGuideActivity.this, MainActivity.class);
				intent.putExtra("flag", getIntent().getStringExtra("flag"));
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Handles a view click by id: back_btn finishes the screen and any other id is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so comparing by identity matches each
			// page to its view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page from the pager only. The view stays in pages and is added again
			// when its position is instantiated.
			container.removeView((View) object);
		}
	}
}
