/*
 * Loads the driver ranking, finds the signed-in driver in it by id, shows that driver's rank and
 * scrolls the list to bring their row into view. initView reads the driver id before sending the
 * request, because onSuccess compares each entry against it.
 */
package com.melvatia.lbanma.activity.order;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.melvatia.lbanma.BaseActivity;
import com.melvatia.lbanma.BaseApplication;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.adapter.Top10Adapter;
import com.melvatia.lbanma.config.DConfig;
import com.melvatia.lbanma.entity.DriverTop10;
import com.melvatia.lbanma.utils.CommonUtil;
import com.melvatia.lbanma.utils.DialogUtil;
import com.melvatia.lbanma.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Top10Activity extends BaseActivity implements
		android.view.View.OnClickListener {
	@AbIocView(id = R.id.back_btn)
	ImageButton back_btn;
	@AbIocView(id = R.id.driver_lv)
	private ListView driver_lv;
	@AbIocView(id = R.id.my_rank)
	private TextView my_rank;
	/**
	 * Ranking rows in server order; a row's position gives its rank.
	 */
	private List<DriverTop10> list = new ArrayList<DriverTop10>();
	private Top10Adapter adapter;
	private DialogUtil dialogUtil;
	/**
	 * Index of the signed-in driver in the results; -1 means they are not listed.
	 */
	private int myIndex = -1;
	private String driverId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top10);
		dialogUtil = new DialogUtil(this);
		initView();
	}

	private void initView() {
		driverId = BaseApplication.getDriver().getId();
		Log.i("wodeid", driverId);
		back_btn.setOnClickListener(this);
		if (adapter == null) {
			adapter = new Top10Adapter(this, list, 0);
			driver_lv.setAdapter(adapter);
		}
		sendRequestGetTOP10();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			setResult(RESULT_CANCELED);
			this.finish();
			break;
		default:
			break;
		}
	}

	public void sendRequestGetTOP10() {
		AbRequestParams params = DConfig.getAbRequestParams("driver.top10");
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							Log.i("Get 请求返回成功JSON值: ", content);
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int code = jsonObj.optInt("code");
								if (code == 100) {
									JSONArray array = jsonObj
											.getJSONArray("results");
									for (int i = 0; i < array.length(); i++) {
										JSONObject topobj = array
												.getJSONObject(i);
										DriverTop10 top = (DriverTop10) CommonUtil
												.fromJsonToJava(topobj,
														DriverTop10.class);
										Log.i("id", top.getId() + "");
										// The id is compared as a string; for example, a numeric
										// id 42 becomes "42".
										if ((top.getId() + "").equals(driverId)) {
											myIndex = i;
										}
										list.add(top);
									}
									if (myIndex == -1) {
										my_rank.setText("您的排名：未上榜");
									} else {
										// Ranks start at 1, so index 0 shows as rank 1.
										int rank = myIndex + 1;
										my_rank.setText("您的排名：" + rank);
									}
									// Selecting myIndex - 5 puts the driver's row about five rows
									// below the top; for example, index 7 selects row 2. Lower
									// indexes are already near the top.
									if (myIndex >= 5) {
										driver_lv.setSelection(myIndex - 5);
									}
									// myIndex is passed with the list, so the adapter knows which
									// row belongs to the signed-in driver.
									adapter.refreshAdapter(list, myIndex);
								} else {
									showToast(jsonObj.getString("solution"));
								}
							}
						} catch (Exception e) {
							showToast(e.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						// Unlike the other requests, a failure here shows the error's message to
						// the user.
						showToast(error.getMessage());
					}

					@Override
					public void onFinish() {
						super.onFinish();
						removeProgressDialog();
					}

				});
	}
}
