/*
 * Lists the merchants linked to the logged-in driver and opens a merchant's info screen when one
 * is tapped. onCreate sets the layout and title, then initView wires the item click handler,
 * attaches a MerchantAdapter over the list field and sends the driver.merchants request. When the
 * response has code 100, each element of results becomes a Merchant that is appended to that list
 * and shown through the adapter. Any other code shows the server's solution text.
 */
package com.melvatia.lbanma.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.melvatia.lbanma.BaseActivity;
import com.melvatia.lbanma.BaseApplication;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.activity.order.MerchantInfoActivity;
import com.melvatia.lbanma.adapter.MerchantAdapter;
import com.melvatia.lbanma.config.DConfig;
import com.melvatia.lbanma.entity.Merchant;
import com.melvatia.lbanma.utils.CommonUtil;
import com.melvatia.lbanma.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 我的商家
 */
public class MyMerchantActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "----PayeeHistoryActivity-----";
	@AbIocView(id = R.id.title)
	private TextView titleTv;
	@AbIocView(id = R.id.list_lv)
	private ListView list_lv;
	private MerchantAdapter adapter; 
	/**
	 * Shared by the adapter and onItemClick, so a position from the list view indexes straight
	 * into it.
	 */
	private List<Merchant> list = new ArrayList<Merchant>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list_activity);
		titleTv.setText("我的商家");
		initView();
	}

	
	private void initView() {
		list_lv.setOnItemClickListener(this);
		// The adapter is created only once and wraps this same list object, so adding to list
		// changes what refreshAdapter displays.
		if(adapter==null){
			adapter = new MerchantAdapter(this, list);
			list_lv.setAdapter(adapter);
		}
		sendRequestGetMerchant();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 
	 * Description: 请求我的商家接口
	 */
	public void sendRequestGetMerchant(){
		AbRequestParams params = DConfig.getAbRequestParams("driver.merchants");
		// getDriver() must return a driver here, because getId is called on it directly.
		params.put("id", BaseApplication.getDriver().getId());
		Log.i(TAG, ""+params.toString());
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), params, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String returnData) {
				super.onSuccess(statusCode, returnData);
				try {
					Log.i("Get 请求返回成功JSON值: ", returnData);
					
					
					// An empty body skips parsing, so nothing is added and no message is shown.
					// The dialog still closes in onFinish.
					if (!StringUtils.isEmpty(returnData)) {
						JSONObject jsonObj = new JSONObject(returnData);
						int code = jsonObj.optInt("code");
						if (code == 100) {
							JSONArray array = jsonObj.getJSONArray("results");
							for (int i = 0; i < array.length(); i++) {
								Merchant merchant = (Merchant) CommonUtil.fromJsonToJava(array.getJSONObject(i), Merchant.class);
								list.add(merchant);
							}
							adapter.refreshAdapter(list);
						} else {
							// getString throws if solution is absent, and the catch then shows
							// that exception's message instead.
							showToast(jsonObj.getString("solution"));
						}
					}
				} catch (Exception e) {
					showToast(e.getMessage());
				}				
			}

			@Override
			public void onFailure(int statusCode, String errorMsg,
					Throwable error) {
				super.onFailure(statusCode, errorMsg, error);
				showToast(error.getMessage());					
			}

			@Override
			public void onFinish() {
				super.onFinish();
				removeProgressDialog();
			}
			
		});
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent= new Intent();
		intent.setClass(this, MerchantInfoActivity.class);
		// Passes the tapped merchant's id as the id extra for MerchantInfoActivity. This relies on
		// list and the adapter holding the same items in the same order.
		intent.putExtra("id", list.get(position).getId());
		startActivity(intent);
	}




}
