/*
 * Shows the current driver a paged list of pending delivery orders fetched from the server, and
 * lets the driver accept one after a confirmation dialog. The oslist field is the one list shared
 * by the adapter, the request callbacks and the item handlers. A full reload always sets page to
 * 1, clears oslist, pushes the empty list to the adapter and then requests again, while a pull-up
 * appends the next page. On a successful accept the list reloads, and for some order types a
 * follow-up dialog opens another screen.
 */
package com.melvatia.lbanma.activity.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.melvatia.lbanma.activity.order.OrderSendDetailActivity;
import com.melvatia.lbanma.activity.user.MessageDetailActivity;
import com.melvatia.lbanma.adapter.SendListItemAdapter;
import com.melvatia.lbanma.config.DConfig;
import com.melvatia.lbanma.entity.Merchant;
import com.melvatia.lbanma.entity.Order;
import com.melvatia.lbanma.entity.OrderSend;
import com.melvatia.lbanma.entity.ViceOrder;
import com.melvatia.lbanma.utils.CommonUtil;
import com.melvatia.lbanma.utils.DialogUtil;
import com.melvatia.lbanma.utils.LodingWaitUtil;
import com.melvatia.lbanma.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabSendFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * 送货单item详情
	 */
	private static final int SEND_DETAIL_CODE = 1;
	private static final String TAG = "TabOrderFragment";
	private ListView currentList;//当前显示的listview
	private LayoutInflater inflate;
	private View moreView;
	private Activity thisActivity;
	private TextView emptyTv;
	//刷新列表的方式
	private boolean clearFlag = true;
	/**
	 * 1-based number sent as pageNo. It is reset to 1 on every full reload and incremented on
	 * pull-up. When a load fails it steps back by one, never below 1, so the next pull-up asks for
	 * the same page again.
	 */
	public int page = 1;//分页
	/**
	 * Mutated in place and handed to refreshAdapter after each change, so the list view follows
	 * what this list holds.
	 */
	public List<OrderSend> oslist = new ArrayList<OrderSend>();
	// 下拉刷新核心控件
	private AbPullToRefreshView mAbPullToRefreshView;
	/**
	 * Each request shows this wait dialog in onStart and hides it in onFinish.
	 */
	private LodingWaitUtil lodingUtil;
	private SendListItemAdapter adapter;
	private AlertDialog alertDialog;
	/**
	 * Created in onCreate, before onCreateView runs, so it exists before any dialog can be opened;
	 * every confirm handler below cancels it itself.
	 */
	DialogUtil dialogUtil;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisActivity = getActivity();
		//初始化公用工具类
		dialogUtil = new DialogUtil(getActivity());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflate = inflater;
		// initView looks up every child view inside moreView, so this must be assigned first.
		moreView = inflate.inflate(R.layout.send_list_activity, container, false);
		lodingUtil = new LodingWaitUtil(getActivity());
		initView();
		return moreView;
	}
	
	private void initView() {
		alertDialog = new AlertDialog.Builder(getActivity()).create();
		//返回按钮隐藏
		moreView.findViewById(R.id.back_btn).setVisibility(View.GONE);
		((TextView) moreView.findViewById(R.id.title)).setText("待接订单");
		currentList = (ListView) moreView.findViewById(R.id.sendListView);
		emptyTv = (TextView) moreView.findViewById(R.id.empty_tv);
		mAbPullToRefreshView = (AbPullToRefreshView) moreView
				.findViewById(R.id.mPullRefreshView);
		//下拉刷新
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				clearFlag = true;
				page = 1;
				oslist.clear();
				// Pushing the emptied list before the request clears the old rows from the screen
				// while the new page loads.
				adapter.refreshAdapter(oslist);
				sendRequestGetSend();
			}
		});
		//上拉加载
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				clearFlag = false;
				// No clearing here, so the next page's rows are appended after the rows already
				// shown. A failed load steps page back.
				page++;
				sendRequestGetSend();
			}
		});
		// The adapter must exist before the first sendRequestGetSend call below, because its
		// success callback calls adapter.refreshAdapter.
		adapter = new SendListItemAdapter(this, oslist);
		currentList.setAdapter(adapter);
		
		// Runs every time the view is created, so the first page is fetched again, into an emptied
		// list, after the view is recreated.
		page = 1;
		oslist.clear();
		adapter.refreshAdapter(oslist);
		sendRequestGetSend();
	}

	// 点击触发事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	//toast消息提示(调用系统)
	public void showToast(String text) {
		// The concatenation turns a null text, such as an exception with no message, into the
		// string "null" rather than passing null on.
		Toast.makeText(getActivity(), ""+text, Toast.LENGTH_SHORT).show();
	}
	// item详情
	public void onItemClick(int i) {
		// i must be a valid index in oslist. The selected OrderSend goes to the detail screen as
		// the "entity" extra.
		Intent it = new Intent(getActivity(), OrderSendDetailActivity.class);
		it.putExtra("entity", oslist.get(i));
		// When this screen returns, onActivityResult receives SEND_DETAIL_CODE and reloads page 1.
		startActivityForResult(it, SEND_DETAIL_CODE);
	}
	
	//详情返回 刷新页面
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SEND_DETAIL_CODE:
			// resultCode and data are ignored, so any return from a detail screen reloads from
			// page 1.
			page = 1;
			oslist.clear();
			adapter.refreshAdapter(oslist);
			sendRequestGetSend();
			break;
		default:
			break;
		}
	}
	
	//自定义Dialog
	public void showCustomAlertDialog(final int i) {
		// The order must have at least one vice order, since the receive point is read from
		// viceList.get(0).
		final Order order = oslist.get(i).getOrder();
		StringBuffer content = new StringBuffer();
		content.append("送货日期："+order.getUseTime());
		content.append("\n取  货  点："+order.getQuTitle());
		content.append("\n收  货  点："+order.getViceList().get(0).getReciveTitle());
		content.append("\n订单金额："+order.getAmount()+"元");
		if("3".equals(order.getOrderType())) {
			// For type "3" the amount is converted to rounded cents. A fee applies only above 10
			// cents, equal to cents times getServerFee() divided by 100, capped at 15. If
			// getServerFee() gives 0.2, an amount of 50 becomes 5000 cents, so the fee is 10 and
			// the driver gets 40. An amount of 100 gives 20, capped to 15, leaving 85.
			int pAmount = Math.round(order.getAmount()*100);
			Float platformAmount = 0f;
			if(pAmount > 10) {
				platformAmount = pAmount*BaseApplication.getDriver().getServerFee()/100f;
			}
			if(platformAmount > 15) {
				platformAmount = 15f;
			}
			content.append("\n平台费用："+platformAmount+"元");
			content.append("\n实得金额："+(order.getAmount() - platformAmount)+"元");
		}
		dialogUtil.comfirmContentDialog("确认订单信息", content.toString(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before posting. The id is read from oslist at click time,
				// while order was captured when this dialog was built.
				dialogUtil.cancel();
				//调用接单方法
				sendRequestReciveSend("" + oslist.get(i).getId(), true, order);
			}
		});
	}
	
	//待接订单 接口
	public void sendRequestGetSend() {
		// The body carries the current driver's id, status "0" and the current page as pageNo.
		AbRequestParams params = DConfig.getAbRequestParams("send.list");
		params.put("driverId", BaseApplication.getDriver().getId());
		params.put("status", "0");
		params.put("pageNo", ""+page);
		// The post is asynchronous; the callbacks run later. onStart and onFinish bracket every
		// attempt, whether it succeeds or fails.
		AbHttpUtil.getInstance(getActivity()).post(DConfig.getUrl(), params,
				new AbStringHttpResponseListener() {

					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);

						try {
							Log.i("Get 请求返回成功JSON值: ", content);
							// An empty response counts as neither success nor failure, so oslist
							// and page are left unchanged.
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int code = jsonObj.optInt("code");
								// Only code 100 touches the list; any other code leaves it
								// unchanged, shows no message and steps page back.
								if(code == 100) {
									// Each result must nest order, order.merchant, order.viceList
									// and a category array on each vice order. A missing key
									// throws a JSONException, which the catch below handles.
									JSONArray array = jsonObj.getJSONArray("results");
									for (int i = 0; i < array.length(); i++) {
										JSONObject osObj = array.getJSONObject(i);
										JSONObject orderObj = osObj.getJSONObject("order");
										JSONObject merchantObj = orderObj.getJSONObject("merchant");
										JSONArray viceArray = orderObj.getJSONArray("viceList");
										// fromJsonToJava fills each entity from its own JSON
										// object. Nested objects and arrays are attached by hand,
										// so getViceList and getCategory must return lists that
										// accept add.
										OrderSend orderSend = (OrderSend) CommonUtil.fromJsonToJava(osObj, OrderSend.class);
										Order order = (Order) CommonUtil.fromJsonToJava(orderObj, Order.class);
										Merchant merchant = (Merchant) CommonUtil.fromJsonToJava(merchantObj, Merchant.class);
										order.setMerchant(merchant);
										for (int j = 0; j < viceArray.length(); j++) {
											JSONObject viceObj = viceArray.getJSONObject(j);
											ViceOrder viceOrder = (ViceOrder) CommonUtil.fromJsonToJava(viceObj, ViceOrder.class);
											JSONArray cArray = viceObj.getJSONArray("category");
											for (int k = 0; k < cArray.length(); k++) {
												viceOrder.getCategory().add(cArray.getString(k));
											}
											order.getViceList().add(viceOrder);
										}
										orderSend.setOrder(order);
										oslist.add(orderSend);
									}
									Log.i("------oslist-------", oslist.toString());
									// The adapter is refreshed once, after the whole page has been
									// appended.
									adapter.refreshAdapter(oslist);
								} else {
									page = Math.max(1, page - 1);
								}
							}
						} catch (Exception e) {
							// Any parse error counts as a failed page, like a network failure, and
							// its message is shown.
							page = Math.max(1, page - 1);
							showToast(e.getMessage());
						}

					}

					// 开始执行前
					@Override
					public void onStart() {
						super.onStart();
						lodingUtil.showAlertDialog();
					}

					// 失败，调用
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						page = Math.max(1, page - 1);
						showToast(error.getMessage());
					}

					// 完成后调用，失败，成功
					@Override
					public void onFinish() {
						super.onFinish();
						lodingUtil.cancelAlertDialog();
						// Both animations are completed because this listener does not know
						// whether a pull-down or a pull-up started the request.
						mAbPullToRefreshView.onHeaderRefreshComplete();
						mAbPullToRefreshView.onFooterRefreshComplete();
					}

				});
	}
	
	//货单接单/拒绝 接口
	public void sendRequestReciveSend(String id, final boolean accept, final Order order) {
		// accept true accepts the order, false rejects or deletes it.
		AbRequestParams params = null;
		if(accept) {
			// Both actions send only the id, so the action name alone tells the server whether
			// this is an accept or a reject.
			params = DConfig.getAbRequestParams("send.recive");
		} else {//拒绝/删除订单
			params = DConfig.getAbRequestParams("send.reject");
		}
		params.put("id", id);
		AbHttpUtil.getInstance(getActivity()).post(DConfig.getUrl(), params,
				new AbStringHttpResponseListener() {
					// set only when the server took the order or rejection
					private boolean done = false;
					
					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						
						try {
							Log.i("Get 请求返回成功JSON值: ", content);
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int code = jsonObj.optInt("code");
								// The server's "solution" text is shown for every code, not only
								// 100. If that key is missing, the error goes to the catch below
								// and nothing is reloaded.
								showToast(jsonObj.getString("solution"));
								if(code == 100) {
									done = true;
									page = 1;
									oslist.clear();
									adapter.refreshAdapter(oslist);
									// This starts a second request, which has its own wait dialog
									// and callbacks.
									sendRequestGetSend();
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
						lodingUtil.showAlertDialog();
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
						// onFinish runs after onSuccess or onFailure, so done already holds the
						// final outcome here.
						lodingUtil.cancelAlertDialog();
						// 接单后询问是否加做顺风单
						if(done && accept && "2".equals(order.getOrderType())) {
							dialogUtil.comfirmContentDialog("绿斑马出顺风单功能啦！！！", "你愿意在送这趟货的过程中接顺风单吗？", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(getActivity(), FreeRideAddActivity.class);
									intent.putExtra("order", order);
									startActivity(intent);
									dialogUtil.cancel();
								}
							});
						}
						//跳转到订单详情页面  
						if(done && accept && "3".equals(order.getOrderType())) {
							dialogUtil.comfirmDialog("顺风单接单成功，是否查看订单详情？", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(getActivity(), OrderDetailActivity.class);
									intent.putExtra("id", ""+order.getId());
									startActivity(intent);
									dialogUtil.cancel();
								}
							});
						}
					}
					
				});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Unlike the int overload, this opens MessageDetailActivity. It uses the same request
		// code, so coming back also reloads page 1. position must be valid in oslist.
		Intent it = new Intent(getActivity(), MessageDetailActivity.class);
		it.putExtra("entity", oslist.get(position));
		startActivityForResult(it, SEND_DETAIL_CODE);
	}
}
