/*
 * Shows a driver's orders, filtered by one of four radio-button tabs, with pull-down to reload
 * page one and pull-up to append the next page. A view creation, tab change, return from a started
 * screen, or successful start/finish request each resets page to 1, clears the shared orderlist,
 * blanks the adapter and calls sendRequestGetOrder. That request posts "order.list" with driverId,
 * status (flag) and pageNo, then appends the parsed orders to orderlist. page and flag are read
 * when the request is built, so callers set them first.
 */
package com.melvatia.lbanma.activity.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.melvatia.lbanma.BaseApplication;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.activity.order.FreeRideAddActivity;
import com.melvatia.lbanma.activity.order.OrderDetailActivity;
import com.melvatia.lbanma.adapter.OrderListItemAdapter;
import com.melvatia.lbanma.config.DConfig;
import com.melvatia.lbanma.entity.Order;
import com.melvatia.lbanma.entity.ViceOrder;
import com.melvatia.lbanma.utils.CommonUtil;
import com.melvatia.lbanma.utils.DialogUtil;
import com.melvatia.lbanma.utils.LodingWaitUtil;
import com.melvatia.lbanma.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabOrderFragment extends Fragment implements View.OnClickListener {

	/**
	 * Used for both the detail and add-ride screens; onActivityResult reloads on it whatever the
	 * result code.
	 */
	private static final int SEND_DETAIL_CODE = 1;
	private RadioButton left1_rb, left2_rb, right1_rb, right2_rb;
	private TextView totalnum_tv, totalmoney_tv;
	private LayoutInflater inflate;
	private Button  RightButton;
	private View moreView;
	private OrderListItemAdapter adapter;
	/**
	 * The adapter holds this same list, so each change here is followed by refreshAdapter to
	 * redraw it.
	 */
	public List<Order> orderlist = new ArrayList<Order>();
	double amount; int count;
	private TextView emptyTv;
	private AbPullToRefreshView mAbPullToRefreshView;
	/**
	 * One-based page sent as pageNo; pull-up raises it, and a failed load lowers it again but
	 * never below 1.
	 */
	public int page = 1;
	/**
	 * Status sent to the server. Its start value 5 equals the one tab 0 produces in setBtnStatus.
	 */
	private int flag = 5;
	/**
	 * Index of the tab last chosen in setBtnStatus.
	 */
	private int current = 0;
	private double sum = 0;
	private LodingWaitUtil lodingUtil;
	DialogUtil dialogUtil;
	private ListView currentList;
	List<RadioButton> btns = new ArrayList<RadioButton>();

	public TabOrderFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogUtil = new DialogUtil(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		inflate = inflater;
		moreView = inflate.inflate(R.layout.order_list_activity, container, false);
		lodingUtil = new LodingWaitUtil(getActivity());
		initView();
		return moreView;
	}

	private void initView() {
		moreView.findViewById(R.id.back_btn).setVisibility(View.GONE);
		TextView title = (TextView) moreView.findViewById(R.id.title);
		title.setText("订单");
		
		left1_rb = (RadioButton) moreView.findViewById(R.id.left1_rb);
		left1_rb.setOnClickListener(this);
		right1_rb = (RadioButton) moreView.findViewById(R.id.right1_rb);
		right1_rb.setOnClickListener(this);
		left2_rb = (RadioButton) moreView.findViewById(R.id.left2_rb);
		left2_rb.setOnClickListener(this);
		right2_rb = (RadioButton) moreView.findViewById(R.id.right2_rb);
		right2_rb.setOnClickListener(this);
		// The order of this list must match the indexes passed to setBtnStatus in onClick
		// (left1=0, left2=1, right1=2, right2=3). Reordering it would check the wrong button and
		// send the wrong status. A recreated view brings new buttons, so the old ones go first.
		btns.clear();
		btns.add(left1_rb);
		btns.add(left2_rb);
		btns.add(right1_rb);
		btns.add(right2_rb);

		totalnum_tv = (TextView) moreView.findViewById(R.id.total_num_tv);
		totalmoney_tv = (TextView) moreView.findViewById(R.id.total_money_tv);
		RightButton = (Button) moreView.findViewById(R.id.right_btn);
		currentList = (ListView) moreView.findViewById(R.id.orderListView);
		emptyTv = (TextView) moreView.findViewById(R.id.empty_tv);
		if (adapter == null) {
			// The adapter is created only once per fragment instance and bound to each new list
			// view. It shares orderlist, so it sees every change made to that list.
			adapter = new OrderListItemAdapter(TabOrderFragment.this,orderlist,0,0.0);
		}
		currentList.setAdapter(adapter);
		mAbPullToRefreshView = (AbPullToRefreshView)moreView.findViewById(R.id.mPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				page = 1;
				orderlist.clear();
				adapter.refreshAdapter(orderlist,0,0.0);
				sendRequestGetOrder();
			}
		});
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				// page is advanced before the request (and stepped back if it fails), and the new
				// rows are appended to the existing list.
				page = page+1;
				sendRequestGetOrder();
			}
		});
		// The first page is requested every time the view is created, into an emptied list.
		page = 1;
		orderlist.clear();
		adapter.refreshAdapter(orderlist,0,0.0);
		sendRequestGetOrder();
	}

	/**
	 * location is an index into orderlist. When the started screen returns, onActivityResult
	 * reloads the list.
	 */
	public void jumpToAddRide(Integer location)
	{
		Intent intent = new Intent();
		intent.setClass(getActivity(), FreeRideAddActivity.class);
		Order order = orderlist.get(location);
		intent.putExtra("order", order);
		startActivityForResult(intent, SEND_DETAIL_CODE);
	}
	
	@Override
	public void onClick(View v) {
		// Each tab reloads the list through setBtnStatus. The two right-hand tabs also show
		// RightButton, and the left-hand ones hide it.
		switch (v.getId()) {
			case R.id.left1_rb:
				setBtnStatus(0);
				RightButton.setVisibility(View.GONE);
				break;
			case R.id.left2_rb:
				setBtnStatus(1);
				RightButton.setVisibility(View.GONE);
				break;
			case R.id.right1_rb:
				setBtnStatus(2);
				RightButton.setVisibility(View.VISIBLE);
				break;
			case R.id.right2_rb:
				setBtnStatus(3);
				RightButton.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	/**
	 * 处理按钮状态
	 * @param k
	 */
	private void setBtnStatus(int k) {
		// Checks only button k, maps k to a status and reloads from page 1.
		current = k;
		for(int i=0; i<btns.size(); i++) {
			if(i==k) {
				btns.get(i).setChecked(true);
			} else {
				btns.get(i).setChecked(false);
			}
		}
		// Tabs 0, 1 and 2 give 5, 6 and 7. For k=3 this gives 8, which the next line replaces with
		// 9.
		flag = (k+5);
		if(k==3) {
			flag = 9;
		}
		//reset pageNo
		page=1;
		orderlist.clear();
		adapter.refreshAdapter(orderlist,0,0.0);
		sendRequestGetOrder();
	}

	/**
	 * The order id goes to the detail screen as a string, built by concatenation.
	 */
	public void onItemClick(int position) {
		Intent it = new Intent(getActivity(), OrderDetailActivity.class);
		it.putExtra("id", ""+orderlist.get(position).getId());
		startActivityForResult(it, SEND_DETAIL_CODE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result, including a cancelled one, reloads from page 1 because orderlist may be
		// stale.
		switch(requestCode) {
			case SEND_DETAIL_CODE:
				page = 1;
				orderlist.clear();
				adapter.refreshAdapter(orderlist,0,0.0);
				sendRequestGetOrder();
				break;
		}
	}
	
	/**
	 * 显示Toast提示
	 * @param text
	 */
	public void showToast(String text){
		// The concatenation turns a null message into the text "null" instead of passing null to
		// makeText.
		Toast.makeText(getActivity(), ""+text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 请求获取订单信息
	 */
	public void sendRequestGetOrder(){
		// Rows are appended to orderlist, so callers must clear it first when they want a fresh
		// list.
		AbRequestParams params = DConfig.getAbRequestParams("order.list");
		params.put("driverId", BaseApplication.getDriver().getId());
		params.put("status", flag+"");
		params.put("pageNo", page+"");
		Log.i("--order_--_params---", params.toString());
		AbHttpUtil.getInstance(getActivity()).post(DConfig.getUrl(), params,new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
				lodingUtil.showAlertDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					Log.i("Get 请求返回成功JSON值: ",content);
					// An empty body changes nothing, and page is not stepped back.
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						int code = jsonObj.optInt("code");
						int count = jsonObj.optInt("count");
						Double amount = jsonObj.optDouble("amount");
						// Only code 100 is treated as success. Any other code shows the server's
						// "solution" text.
						if (code == 100) {
							JSONArray array = jsonObj.getJSONArray("results");
							// sum restarts for each response and adds up the amounts of this
							// page's orders only, as floats.
							sum=0;
							for(int i=0; i<array.length(); i++) {
								JSONObject orderObj = array.getJSONObject(i);
								JSONArray viceArray = orderObj.getJSONArray("viceList");
								Order order = (Order) CommonUtil.fromJsonToJava(orderObj, Order.class);
								// A missing amount or viceList throws here, and the catch below
								// steps page back.
								sum = sum+order.getAmount().floatValue();
								for(int j=0; j<viceArray.length(); j++) {
									JSONObject vice = viceArray.getJSONObject(j);
									ViceOrder vo = (ViceOrder) CommonUtil.fromJsonToJava(vice, ViceOrder.class);
									// Each vice order's "category" array is copied as strings into
									// its category list.
									JSONArray cArray = vice.getJSONArray("category");
									for(int k=0; k<cArray.length(); k++) {
										vo.getCategory().add(cArray.getString(k));
									}
									order.getViceList().add(vo);
								}
								orderlist.add(order);
							}
							Log.i("------oslist-------", orderlist.toString());
							// The totals shown come from the response's top-level count and
							// amount, not from summing the rows.
							adapter.refreshAdapter(orderlist,count,amount);
							// The empty picture shows only when the first page has no rows. A
							// later empty page keeps the normal background over the rows already
							// loaded.
							if(page==1 && orderlist.size()==0) {
								currentList.setBackgroundResource(R.drawable.empty);
							} else {
								currentList.setBackgroundResource(R.color.bg);
							}
						} else {
							showToast(jsonObj.getString("solution"));
							// Stepping back lets the next pull-up ask for the same page again. For
							// example, if page 3 fails, page becomes 2 and the next pull-up
							// requests 3.
							page = Math.max(1, page - 1);
						}
					}
				} catch (Exception e) {
					// Parse errors are handled like a server error: page steps back and the
					// message is shown.
					page = Math.max(1, page - 1);
					showToast(e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				page = Math.max(1, page - 1);
				showToast(error.getMessage());
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Both the header and footer are completed, since this listener does not track
				// which gesture started the request.
				lodingUtil.cancelAlertDialog();
				mAbPullToRefreshView.onHeaderRefreshComplete();
				mAbPullToRefreshView.onFooterRefreshComplete();
			}
		});
	}
	
	/**
	 * type 1 asks to start delivery and type 2 to finish it. Any other value shows no dialog.
	 */
	public void showComfirmDialog(final String orderId, int type) {
		switch(type) {
			case 1://start deliver
				dialogUtil.comfirmDialog("确认开始送货此订单？", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The request is sent before the dialog is dismissed. The reload only
						// happens if the server accepts it.
						sendRequestOrderStart(orderId);
						dialogUtil.cancel();
					}
				});
				break;
			case 2://deliver finish
				dialogUtil.comfirmDialog("确认完成送货此订单？", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendRequestOrderFinish(orderId);
						dialogUtil.cancel();
					}
				});
				break;
			default:
				break;
		}
		
	}
	
	public void sendRequestOrderStart(String id) {
		AbRequestParams params = DConfig.getAbRequestParams("order.start");
		params.put("id", id);
		AbHttpUtil.getInstance(getActivity()).post(DConfig.getUrl(), params,new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
				lodingUtil.showAlertDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					Log.i("Get 请求返回成功JSON值: ",content);
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						int code = jsonObj.optInt("code");
						// The server's "solution" text is shown whether or not the code is 100. If
						// it is missing, getString throws into the catch below.
						showToast(jsonObj.getString("solution"));
						// Success reloads from page 1, since the order's status, and so its tab,
						// has changed.
						if (code == 100) {
							page = 1;
							orderlist.clear();
							adapter.refreshAdapter(orderlist,0,0.0);
							sendRequestGetOrder();
						} 
					}
				} catch (Exception e) {
					showToast(e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				// A network failure only shows the error and leaves the list unchanged.
				showToast(error.getMessage());
			}

			@Override
			public void onFinish() {
				super.onFinish();
				lodingUtil.cancelAlertDialog();
			}
		});
	}
	
	/**
	 * Same flow as sendRequestOrderStart, but it sends "order.finish".
	 */
	public void sendRequestOrderFinish(String id) {
		AbRequestParams params = DConfig.getAbRequestParams("order.finish");
		params.put("id", id);
		AbHttpUtil.getInstance(getActivity()).post(DConfig.getUrl(), params,new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
				lodingUtil.showAlertDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					Log.i("Get 请求返回成功JSON值: ",content);
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						int code = jsonObj.optInt("code");
						// As in the start request, the toast appears before the code is checked,
						// so both outcomes show the server's message.
						showToast(jsonObj.getString("solution"));
						if (code == 100) {
							page = 1;
							orderlist.clear();
							adapter.refreshAdapter(orderlist,0,0.0);
							sendRequestGetOrder();
						} 
					}
				} catch (Exception e) {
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
