/*
 * Lists the driver's withdrawal records page by page under two radio-button tabs, with
 * pull-to-refresh. A header pull or a tab change resets page to 1 and empties txList before
 * calling sendRequestGetTxList. A footer pull only advances page, so the success handler always
 * appends and the list grows across pages. page, current and txList are shared by the pull
 * listeners, the tab handler and the request callbacks, and the adapter holds the same txList.
 */
package com.melvatia.lbanma.activity.user;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.melvatia.lbanma.BaseActivity;
import com.melvatia.lbanma.BaseApplication;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.adapter.TxListAdapter;
import com.melvatia.lbanma.config.DConfig;
import com.melvatia.lbanma.entity.Tx;
import com.melvatia.lbanma.utils.CommonUtil;
import com.melvatia.lbanma.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TxListActivity extends BaseActivity implements View.OnClickListener {
	@AbIocView(id = R.id.back_btn)
	private Button back;
	@AbIocView(id = R.id.title)
	private TextView title;
	@AbIocView(id = R.id.tx_lv)
	private ListView tx_listview;
	private TxListAdapter adapter;
	private List<Tx> txList = new ArrayList<Tx>();
	@AbIocView(id = R.id.tx_left_rb)
	private RadioButton tx_left_rb;
	@AbIocView(id = R.id.tx_right_rb)
	private RadioButton tx_right_rb;
	@AbIocView(id = R.id.empty_tx_tv)
	private TextView empty_tx_tv;
	@AbIocView(id = R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;

	/**
	 * Selected tab: 0 for the left button and 1 for the right. The default 0 means the first load
	 * uses the left tab's filter.
	 */
	private int current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tx_list_activity);
		initview();

	}

	private void initview() {
		tx_left_rb.setOnClickListener(this);
		tx_right_rb.setOnClickListener(this);
		title.setText("提现记录");

		mAbPullToRefreshView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						// Resetting before the request keeps the appended results from mixing with
						// rows already on screen.
						page = 1;
						txList.clear();
						adapter.refreshAdapter(txList);
						sendRequestGetTxList();
					}
				});
		mAbPullToRefreshView
				.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(AbPullToRefreshView view) {
						// The next page is requested, and its rows are appended below the current
						// ones.
						page = page + 1;
						sendRequestGetTxList();
					}
				});
		adapter = new TxListAdapter(this, txList);
		tx_listview.setAdapter(adapter);
		// The initial load runs only after the adapter is set, because the success handler
		// refreshes it.
		sendRequestGetTxList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.tx_left_rb:
			setBtnStatus(0);
			break;
		case R.id.tx_right_rb:
			setBtnStatus(1);
			break;
		default:
			break;
		}
	}

	/**
	 * One-based page number, sent as pageNo; a failed request steps it back in onFailure.
	 */
	int page = 1;

	public void sendRequestGetTxList() {

		AbRequestParams params = DConfig.getAbRequestParams("withdrawal.list");
		params.put("pageNo", page + "");
		params.put("id", BaseApplication.getDriver().getId() + "");

		// Only the left tab sends a status filter, with the value 0; the right tab sends no status
		// at all.
		if (current == 0) {
			params.put("status", current + "");
		}
		Log.i("aq", params + "");

		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), params,
				new AbStringHttpResponseListener() {
					// 获取数据成功会调用这里
					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							Log.i("Get 请求返回成功JSON值: ", content);
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int code = jsonObj.optInt("code");
								if (code == 100) {
									Log.i("结果", jsonObj + "");

									JSONArray array = jsonObj
											.getJSONArray("results");
									for (int i = 0; i < array.length(); i++) {
										JSONObject txObj = array
												.getJSONObject(i);
										Tx tx = (Tx) CommonUtil.fromJsonToJava(
												txObj, Tx.class);
										// Rows are appended and never cleared here; clearing is
										// done by the header pull and by setBtnStatus.
										txList.add(tx);
									}
									Log.i("------oslist-------",
											txList.toString());
									adapter.refreshAdapter(txList);
									// The empty message replaces the list only when the first page
									// has no rows; an empty later page keeps the earlier rows on
									// screen.
									if (page == 1 && txList.size() == 0) {
										empty_tx_tv.setVisibility(View.VISIBLE);
										tx_listview.setVisibility(View.GONE);
									} else {
										empty_tx_tv.setVisibility(View.GONE);
										tx_listview.setVisibility(View.VISIBLE);

									}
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
						// a load-more that failed is asked for again by the next pull
						page = Math.max(1, page - 1);
						showToast(error.getMessage());
					}

					// 完成后调用，失败，成功
					@Override
					public void onFinish() {
						super.onFinish();
						removeProgressDialog();
						// onFinish follows both success and failure, so both indicators are closed
						// whichever pull started the request.
						mAbPullToRefreshView.onHeaderRefreshComplete();
						mAbPullToRefreshView.onFooterRefreshComplete();
					}
				});
	}

	/**
	 * Checks the chosen radio button and unchecks the other by hand, then reloads that tab from
	 * its first page into an empty list.
	 */
	private void setBtnStatus(int index) {
		current = index;
		if (current == 0) {
			tx_left_rb.setChecked(true);
			tx_right_rb.setChecked(false);
		} else {
			tx_left_rb.setChecked(false);
			tx_right_rb.setChecked(true);
		}
		page = 1;
		txList.clear();
		adapter.refreshAdapter(txList);
		sendRequestGetTxList();
	}
}
