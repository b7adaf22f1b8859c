/*
 * Home tab fragment. It inflates the home layout and wires five buttons: the ride pool, the
 * driver's own rides, the driver ranking, the message center and a customer-service call. It sizes
 * a carousel from the screen metrics and fetches its entries with a "link.list" request. On code
 * 100 the entries replace linkList, and initScrollData adds one image-and-title page per entry and
 * starts autoplay. A loading dialog is shown while the request runs.
 */
package com.melvatia.lbanma.activity.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.sliding.AbSlidingPlayView;
import com.melvatia.lbanma.BaseApplication;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.activity.order.FreeRideListActivity;
import com.melvatia.lbanma.activity.order.RidePoolActivity;
import com.melvatia.lbanma.activity.order.Top10Activity;
import com.melvatia.lbanma.activity.user.MessageActivity;
import com.melvatia.lbanma.config.DConfig;
import com.melvatia.lbanma.config.Macro;
import com.melvatia.lbanma.entity.Link;
import com.melvatia.lbanma.utils.CommonUtil;
import com.melvatia.lbanma.utils.DialogUtil;
import com.melvatia.lbanma.utils.LodingWaitUtil;
import com.melvatia.lbanma.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页：轮播图、顺风单池、我的顺风车、司机排行、消息中心、联系客服
 */
public class TabHomeFragment extends Fragment implements View.OnClickListener {

	private View moreView;
	private LayoutInflater inflate;
	private LodingWaitUtil lodingUtil;
	private DialogUtil dialogUtil;
	private AbSlidingPlayView mSlidingPlayView;
	private List<Link> linkList = new ArrayList<Link>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflater is kept because initScrollData runs later, from the network callback, and
		// inflates the carousel pages with it.
		inflate = inflater;
		moreView = inflate.inflate(R.layout.home, container, false);
		lodingUtil = new LodingWaitUtil(getActivity());
		dialogUtil = new DialogUtil(getActivity());
		initView();
		initGallaryView();
		return moreView;
	}

	private void initView() {
		//首页没有返回
		moreView.findViewById(R.id.back_btn).setVisibility(View.GONE);
		((TextView) moreView.findViewById(R.id.title)).setText("首页");
		moreView.findViewById(R.id.home_goods_btn).setOnClickListener(this);
		moreView.findViewById(R.id.home_order_btn).setOnClickListener(this);
		moreView.findViewById(R.id.home_btn_me).setOnClickListener(this);
		moreView.findViewById(R.id.home_gas_btn).setOnClickListener(this);
		moreView.findViewById(R.id.kefu_fbtn).setOnClickListener(this);
	}

	//轮播图，高度为屏幕的2/5
	private void initGallaryView() {
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		mSlidingPlayView = (AbSlidingPlayView) moreView.findViewById(R.id.mAbSlidingPlayView);
		// Example: on a 1080 x 1920 screen the carousel is 1080 wide and 768 high, with integer
		// division dropping any fraction.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, screenHeight * 2 / 5);
		mSlidingPlayView.setLayoutParams(params);
		mSlidingPlayView.setNavHorizontalGravity(Gravity.CENTER);
		sendRequestGetScrollData();
	}

	private void initScrollData() {
		for (Link en : linkList) {
			// With a null parent, the item's root layout params are not applied at inflate time.
			View mPlayView = inflate.inflate(R.layout.play_view_item, null);
			ImageView mPlayImage = (ImageView) mPlayView.findViewById(R.id.mPlayImage);
			TextView mTextView = (TextView) mPlayView.findViewById(R.id.mPlayText);
			// Each image starts as img_404 and is replaced only if its download succeeds.
			BaseApplication.mInstance.display(en.getImage(), mPlayImage, R.drawable.img_404);
			mTextView.setText(en.getTitle());
			mSlidingPlayView.addView(mPlayView);
		}
		// Called even when linkList is empty.
		mSlidingPlayView.startPlay();
	}

	@Override
	public void onClick(View v) {
		// One intent is shared by all branches; only the branch that matches sets its target.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.home_goods_btn:
			//顺风单池
			intent.setClass(getActivity(), RidePoolActivity.class);
			startActivity(intent);
			break;
		case R.id.home_order_btn:
			//我的顺风车
			intent.setClass(getActivity(), FreeRideListActivity.class);
			startActivity(intent);
			break;
		case R.id.home_btn_me:
			//司机排行
			intent.setClass(getActivity(), Top10Activity.class);
			startActivity(intent);
			break;
		case R.id.home_gas_btn:
			//消息中心
			intent.setClass(getActivity(), MessageActivity.class);
			startActivity(intent);
			break;
		case R.id.kefu_fbtn:
			//联系客服
			dialogUtil.callPhone(Macro.KEFU_PHONE);
			break;
		default:
			break;
		}
	}

	//toast消息提示
	public void showToast(String text) {
		Toast.makeText(getActivity(), "" + text, Toast.LENGTH_SHORT).show();
	}

	//轮播图数据
	private void sendRequestGetScrollData() {
		AbRequestParams params = DConfig.getAbRequestParams("link.list");
		params.put("id", "19");
		AbHttpUtil.getInstance(getActivity()).post(DConfig.getUrl(), params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
				lodingUtil.showAlertDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					Log.i("Get 请求返回成功JSON值: ", content);
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						// Any code other than 100 shows the server's "solution" text and leaves
						// the carousel unchanged.
						if (jsonObj.optInt("code") != 100) {
							showToast(jsonObj.getString("solution"));
						} else {
							JSONArray array = jsonObj.getJSONArray("results");
							// Cleared before refilling, so a repeated success does not duplicate
							// the entries in linkList.
							linkList.clear();
							for (int i = 0; i < array.length(); i++) {
								Link en = (Link) CommonUtil.fromJsonToJava(array.getJSONObject(i), Link.class);
								linkList.add(en);
							}
							initScrollData();
						}
					}
				} catch (Exception e) {
					// Parse errors, including a missing "results" array, are shown as a toast with
					// the exception message.
					showToast(e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				showToast(error.getMessage());
			}

			@Override
			public void onFinish() {
				super.onFinish();
				lodingUtil.cancelAlertDialog();
			}
		});
	}
}
