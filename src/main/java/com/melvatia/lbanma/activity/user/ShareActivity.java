/*
 * Shows the current driver's invitation records in a list, totals the rewards already earned,
 * opens a share dialog and slides a panel between two heights. onCreate wires the views through
 * initview and then calls sendRequest. The success handler refills mList in place, refreshes the
 * adapter and recomputes the total with setaward. mList is shared with the adapter, so the adapter
 * must exist before the response arrives, which the order of calls in onCreate ensures.
 */
package com.melvatia.lbanma.activity.user;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.melvatia.lbanma.BaseActivity;
import com.melvatia.lbanma.BaseApplication;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.adapter.ShareAdapter;
import com.melvatia.lbanma.config.DConfig;
import com.melvatia.lbanma.entity.Share;
import com.melvatia.lbanma.utils.CommonUtil;
import com.melvatia.lbanma.utils.ShareUtil;
import com.melvatia.lbanma.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
	@AbIocView(id = R.id.back_btn)
	private Button back;
	@AbIocView(id = R.id.title)
	private TextView title;
	@AbIocView(id = R.id.point_iv)
	private ImageView point_iv;
	@AbIocView(id = R.id.share_lv)
	private ListView share_lv;
	@AbIocView(id = R.id.share_btn)
	private Button share_btn;
	@AbIocView(id = R.id.award_tv)
	private TextView award_tv;
	/**
	 * Bound to the same view id as point_iv, so the click registered on point_iv and the
	 * background swaps made through this field act on one image.
	 */
	@AbIocView(id = R.id.point_iv)
	private ImageView point;
	@AbIocView(id=R.id.mlayout_ll)
	private RelativeLayout mLayout_ll;
	/**
	 * Panel state: 1 means the panel sits at a 460dp top margin and 0 means 300dp; since it starts
	 * at 1, the first tap moves the panel to 300dp.
	 */
	private int isPress=1;
	private ShareAdapter adapter;
	
	private List<Share> mList = new ArrayList<Share>();
	private ShareUtil shareUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity);
		initview();
		sendRequest();	
	}
	private void initview(){
		adapter = new ShareAdapter(this, mList);
		shareUtil = new ShareUtil(this);
		title.setText("邀请好友");
		back.setOnClickListener(this);
		point_iv.setOnClickListener(this);
		share_btn.setOnClickListener(this);
		share_lv.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.share_btn:
			shareUtil.addWXPlatform();
			shareUtil.setShareContent();
			shareUtil.showShareDialog();
			break;
		case R.id.point_iv:
			// The cast holds only while mlayout_ll's parent is a RelativeLayout; only the top
			// margin changes, and the other three margins are set to zero.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayout_ll.getLayoutParams();
			if(isPress==0){
				params.setMargins(0, CommonUtil.Dp2Px(this, 460), 0, 0);
				isPress=1;
				point.setBackgroundResource(R.drawable.point);
			}else{
				params.setMargins(0, CommonUtil.Dp2Px(this, 300), 0, 0);
				isPress=0;
				point.setBackgroundResource(R.drawable.point2);
			}
			mLayout_ll.setLayoutParams(params);
			break;
		default:
			break;
		}
	}
	public void sendRequest() {
		AbRequestParams params = DConfig.getAbRequestParams("share.list");
		params.put("id", BaseApplication.getDriver().getUserId()+ "");

		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), params,
				new AbStringHttpResponseListener() {
					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							Log.i("Get 请求返回成功JSON值: ", content);
							// An empty body or a code other than 100 leaves the current list and
							// total untouched.
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(
										content);
								int code = jsonObj.optInt("code");
								if (code == 100) {									
									// Cleared first so that a repeated request replaces the rows
									// rather than appending to them.
									mList.clear();
									JSONArray array = jsonObj
											.getJSONArray("results");
									for (int i = 0; i < array.length(); i++) {
										JSONObject shareObj = array
												.getJSONObject(i);
										Share share = (Share) CommonUtil
												.fromJsonToJava(shareObj,
														Share.class);
										mList.add(share);
									}
									adapter.refreshAdapter(mList);
									// Runs inside the try, so a row with a bad award or a missing
									// status ends up in the catch and is shown as a toast.
									setaward();
								} 
							}
						} catch (Exception e) {
							showToast(e.getMessage());
						}
					}

					// 开始执行前
					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog();
					}

					// 失败，调用
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						showToast(error.getMessage());
					}

					// 完成后调用，失败，成功
					@Override
					public void onFinish() {
						super.onFinish();
						removeProgressDialog();
					}
				});
	}

	private void setaward(){
	    float sum=0;
		for(int i=0; i<mList.size();i++){
			// Only rows with status "1" count; for example, awards "5" and "2.5" at status 1 plus
			// "3" at another status give 7.5.
			if(mList.get(i).getStatus().equals("1")){
				sum =sum+Float.parseFloat(mList.get(i).getAward());
			}
		}
		// The pattern #0.00 keeps at least one integer digit and two decimals, so 7.5 prints as
		// 7.50 and an empty list prints as 0.00.
		java.text.DecimalFormat  formater = new java.text.DecimalFormat("#0.00");
		award_tv.setText("您已获得"+formater.format(sum)+"元");
	}
}
