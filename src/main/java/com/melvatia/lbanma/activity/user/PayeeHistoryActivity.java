/*
 * Lets the user pick a payee from the driver's saved list and hands it back to the calling screen.
 * onCreate sets the layout and title, then initView wires item clicks, attaches a PayeeItemAdapter
 * over the list field and posts cashtype.list. When the response has code 100, each entry of
 * results becomes a Payee that is added to that list, and the adapter refreshes. Tapping a row
 * returns that Payee as the payee extra with RESULT_OK and closes the screen, so callers should
 * start this screen for a result.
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
import com.melvatia.lbanma.adapter.PayeeItemAdapter;
import com.melvatia.lbanma.config.DConfig;
import com.melvatia.lbanma.entity.Payee;
import com.melvatia.lbanma.utils.CommonUtil;
import com.melvatia.lbanma.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 收款人历史
 */
public class PayeeHistoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "----PayeeHistoryActivity-----";
	@AbIocView(id = R.id.title)
	private TextView titleTv;
	@AbIocView(id = R.id.payee_list_lv)
	private ListView payee_list_lv;
	private PayeeItemAdapter adapter; 
	/**
	 * The adapter wraps this list object, and onItemClick reads from it by row position, so both
	 * always see the same entries.
	 */
	private List<Payee> list = new ArrayList<Payee>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yftx_payee_list);
		titleTv.setText("选择收款人");
		initView();
	}

	
	private void initView() {
		payee_list_lv.setOnItemClickListener(this);
		if(adapter==null){
			adapter = new PayeeItemAdapter(this, list);
			payee_list_lv.setAdapter(adapter);
		}
		sendRequestGetPayee();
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
	public void sendRequestGetPayee(){
		AbRequestParams params = DConfig.getAbRequestParams("cashtype.list");
		// The id parameter is the driver's user id taken from BaseApplication. getDriver() must
		// return a driver here, because getUserId is called on it directly.
		params.put("id", BaseApplication.getDriver().getUserId());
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
					
					
					// Only a non-empty body is parsed. Otherwise the list stays as it was and no
					// message is shown.
					if (!StringUtils.isEmpty(returnData)) {
						JSONObject jsonObj = new JSONObject(returnData);
						int code = jsonObj.optInt("code");
						if (code == 100) {
							JSONArray array = jsonObj.getJSONArray("results");
							for (int i = 0; i < array.length(); i++) {
								Payee payee = (Payee) CommonUtil.fromJsonToJava(array.getJSONObject(i), Payee.class);
								list.add(payee);
							}
							adapter.refreshAdapter(list);
						} else {
							// If solution is missing, getString throws, and the catch shows that
							// exception's message instead.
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
		// The Payee object itself goes into the result intent, so Payee must be Serializable or
		// Parcelable for putExtra to accept it.
		intent.putExtra("payee", list.get(position));
		// setResult comes before finish so that the caller receives RESULT_OK together with the
		// chosen payee.
		setResult(RESULT_OK, intent);
		finish();
	}




}
