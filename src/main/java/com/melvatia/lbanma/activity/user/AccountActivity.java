/*
 * Shows the logged-in driver's cash-flow records in a pull-to-refresh list, fetched page by page
 * from the "driver.cashFlow" service. Each parsed entry is appended to one list, which also backs
 * the adapter. A pull-down resets the page counter to 1 and clears the list before fetching again,
 * while a pull-up advances the counter and appends. When a load fails or is rejected, the counter
 * steps back, but never below 1. The request callbacks show and hide a progress dialog, and
 * onFinish ends both refresh indicators.
 */
package com.melvatia.lbanma.activity.user;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.melvatia.lbanma.BaseActivity;
import com.melvatia.lbanma.BaseApplication;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.adapter.AccountAdapter;
import com.melvatia.lbanma.config.DConfig;
import com.melvatia.lbanma.entity.Account;
import com.melvatia.lbanma.utils.CommonUtil;
import com.melvatia.lbanma.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 余额列表
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {
	@AbIocView(id = R.id.back_btn)
	private Button back_btn;
	private AbPullToRefreshView mAbPullToRefreshView;
	@AbIocView(id = R.id.message_lv)
	private ListView mListView;
	@AbIocView(id = R.id.empty_tv)
	private TextView empty_tv;
	@AbIocView(id = R.id.title)
	private TextView title;
	/**
	 * The 1-based page number sent as pageNo. Both pull listeners and the response callbacks read
	 * and change it.
	 */
	private int page = 1;
	private AccountAdapter adapter;
	/**
	 * The same list instance is given to the adapter, so clearing or appending here is what the
	 * list view shows after refreshAdapter.
	 */
	private List<Account> accountList = new ArrayList<Account>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_activity);
		initView();
	}

	private void initView() {
		title.setText("账单记录");
		back_btn.setOnClickListener(this);
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		adapter = new AccountAdapter(AccountActivity.this, accountList);
		mListView.setAdapter(adapter);
		// 设置下拉刷新监听
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// The page is reset and the list cleared before the request, so the first page
				// replaces the old rows instead of being appended to them.
				page = 1;
				accountList.clear();
				adapter.refreshAdapter(accountList);
				sendRequestGetAccount();
			}
		});
		// 设置上拉加载监听
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				// The counter moves forward before the request is sent. For example, if page 3 is
				// asked for and fails, onFailure moves it back to 2, so the next pull asks for 3
				// again.
				page++;
				sendRequestGetAccount();
			}
		});
		// 初始加载
		sendRequestGetAccount();
	}

	/**
	 * 获取账单记录请求
	 */
	private void sendRequestGetAccount() {
		AbRequestParams params = DConfig.getAbRequestParams("driver.cashFlow");
		// The driver id is sent as a string. Empty concatenation turns the value into text.
		params.put("id", BaseApplication.getDriver().getId() + "");
		params.put("pageNo", page + "");
		Log.i("page", page + "");
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog();

			}

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					Log.i("Get 请求返回成功JSON值: ", content);
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						int code = jsonObj.optInt("code");
						// Only code 100 is treated as data. Any other code shows the server's
						// "solution" text instead.
						if (code == 100) {
							JSONArray array = jsonObj.getJSONArray("results");
							for (int i = 0; i < array.length(); i++) {
								JSONObject accountObj = array.getJSONObject(i);
								Account account = (Account) CommonUtil.fromJsonToJava(accountObj, Account.class);
								accountList.add(account);
							}
							adapter.refreshAdapter(accountList); // 刷新
							// The empty view appears only when the first page comes back with
							// nothing. An empty later page keeps the rows already loaded on
							// screen.
							if (page == 1 && accountList.size() == 0) {
								empty_tv.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
							} else {
								empty_tv.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
							}
						} else {
							showToast(jsonObj.getString("solution"));
							// A rejected load steps the counter back just like a network failure
							// does. On page 1 it stays at 1.
							page = Math.max(1, page - 1);
						}
					}
				} catch (Exception e) {
					// A parse failure, such as a missing "results" array, also undoes the page
					// advance.
					page = Math.max(1, page - 1);
					showToast(e.getMessage());
				}
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				// a load-more that failed is asked for again by the next pull
				page = Math.max(1, page - 1);
				showToast(error.getMessage());

			}

			@Override
			public void onFinish() {
				super.onFinish();
				removeProgressDialog();
				// 一定要在完成消息后调用这里
				mAbPullToRefreshView.onHeaderRefreshComplete();
				mAbPullToRefreshView.onFooterRefreshComplete();
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}

}
