/*
 * Shows one delivery order fetched from the server and lets the driver act on it according to its
 * status code. onCreate reads the order id from the launching intent and posts an order.detail
 * request. The success handler parses the JSON into an Order with its merchant, optional comment
 * and vice orders, then calls initView to fill the views and choose which action buttons appear.
 * The accept, start and finish buttons each confirm in a dialog and post their own request; on
 * server code 100 they fetch the detail again so the screen redraws with the new status. The order
 * field is shared by every handler and is null until the first fetch succeeds, which is why most
 * listeners are attached in initView rather than onCreate.
 */
package com.melvatia.lbanma.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.melvatia.lbanma.BaseActivity;
import com.melvatia.lbanma.BaseApplication;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.adapter.OrderViceAdapter;
import com.melvatia.lbanma.config.DConfig;
import com.melvatia.lbanma.entity.Comment;
import com.melvatia.lbanma.entity.Merchant;
import com.melvatia.lbanma.entity.Order;
import com.melvatia.lbanma.entity.ViceOrder;
import com.melvatia.lbanma.utils.CommonUtil;
import com.melvatia.lbanma.utils.DialogUtil;
import com.melvatia.lbanma.utils.MusicPlayer;
import com.melvatia.lbanma.utils.StringUtils;
import com.melvatia.lbanma.widget.CustomListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements
		View.OnClickListener {
	@AbIocView(id = R.id.mscrollview)
	private ScrollView mscrollview;
	@AbIocView(id = R.id.title)
	private TextView titleTv;
	@AbIocView(id = R.id.order_num_tv)
	private TextView order_num_tv;
	@AbIocView(id = R.id.usertime_tv)
	private TextView usertime_tv;
	@AbIocView(id = R.id.amount_tv)
	private TextView amount_tv;
	@AbIocView(id = R.id.qu_connect_tv)
	private TextView qu_connect_tv;
	@AbIocView(id = R.id.qu_address_tv)
	private TextView qu_address_tv;
	@AbIocView(id = R.id.qu_phone_tv)
	private TextView qu_phone_tv;
	@AbIocView(id = R.id.send_status_tv)
	private TextView send_status_tv;
	@AbIocView(id = R.id.accept_btn)
	private Button accept_btn;
	@AbIocView(id = R.id.start_btn)
	private Button start_btn;
	@AbIocView(id = R.id.right_btn)
	private Button right_btn;
	@AbIocView(id = R.id.end_btn)
	private Button end_btn;
	@AbIocView(id = R.id.call_qu_ll)
	private LinearLayout call_qu_ll;
	@AbIocView(id = R.id.vice_lv)
	private CustomListView listView;
	@AbIocView(id = R.id.mallname_tv)
	private TextView mallname_tv;
	@AbIocView(id = R.id.merchant_brand_tv)
	private TextView merchant_brand_tv;
	@AbIocView(id = R.id.endtime_tv)
	private TextView endtime_tv;
	@AbIocView(id = R.id.endtime_ll)
	private LinearLayout endtime_ll;
	@AbIocView(id = R.id.btn_ll)
	private LinearLayout btn_ll;
	@AbIocView(id = R.id.merchant_info_btn)
	private Button merchant_info_btn;
	@AbIocView(id = R.id.merchant_info_ll)
	LinearLayout merchant_info_ll;
	@AbIocView(id = R.id.comment_ll)
	private LinearLayout comment_ll;
	@AbIocView(id = R.id.score_iv)
	private ImageView score_iv;
	@AbIocView(id = R.id.comment_tv)
	private TextView comment_tv;
	@AbIocView(id = R.id.platform_fee_ll)
	private LinearLayout platform_fee_ll;
	@AbIocView(id = R.id.platform_fee_tv)
	private TextView platform_fee_tv;

	@AbIocView(id = R.id.real_gain_tv)
	private TextView real_gain_tv;

	/**
	 * Created anew on each initView call, so every refetch replaces the list contents with the
	 * freshly parsed vice orders.
	 */
	private OrderViceAdapter adapter;

	/**
	 * Shared with the vice list adapter and stopped both on the back button and in onDestroy, so
	 * playback started from a list row does not outlive this screen.
	 */
	MusicPlayer musicPlayer;

	/**
	 * Request code that lets onActivityResult recognise a return from ViceOrderSubmitActivity and
	 * trigger a refresh.
	 */
	private static final int VICE_SUBMIT_CODE = 1001;
	/**
	 * Replaced by a new parsed object on each successful detail fetch; it stays null until then,
	 * and any handler that dereferences it assumes a fetch has already succeeded.
	 */
	private Order order = null;
	/**
	 * Kept from the launching intent so onActivityResult can refetch the same order without the
	 * Order object.
	 */
	private String orderId;
	public DialogUtil dialogUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.order_detail_activity);
		dialogUtil = new DialogUtil(this);
		titleTv.setText("订单详情");// 设置页面中央文字
		Bundle bundle = getIntent().getExtras();
		// The caller must put the order id under the "id" extra; the ride button in onClick
		// relaunches this same activity that way with the linked order id.
		orderId = bundle.getString("id");
		// Sends the request before the player is created, but the reply arrives asynchronously on
		// a later callback, so musicPlayer is set by the time initView hands it to the adapter.
		sendRequestGetOrder(orderId);
		musicPlayer = new MusicPlayer(this);
	}

	@Override
	protected void onDestroy() {
		// Stops and releases the player however the screen closes, e.g. with the system back key.
		musicPlayer.stopPlayer();
		super.onDestroy();
	}

	/**
	 * 初始化主界面组件
	 */
	private void initView() {
		// Scrolls the page close to its top after each reload, because a refetch redraws the whole
		// screen.
		mscrollview.smoothScrollTo(0, 20);
		send_status_tv.setText("");
		order_num_tv.setText(order.getOrderNum());
		amount_tv.setText(order.getAmount() + "元");
		qu_connect_tv.setText(order.getQuConnect());
		qu_phone_tv.setText(order.getQuPhone());
		qu_address_tv.setText(order.getQuTitle() + "（" + order.getQuAddress()
				+ "）");
		usertime_tv.setText(order.getUseTime());
		mallname_tv.setText(order.getMerchant().getMallName() + "");
		merchant_brand_tv.setText(order.getMerchant().getBrand());

		// 显示评论
		if ("9".equals(order.getStatus())) {
			comment_ll.setVisibility(View.VISIBLE);
			comment_tv.setText(order.getComment().getComment());
			String avgScore = order.getComment().getScore();
			// Score strings "0" to "5" each pick a matching star drawable; any other value leaves
			// the background as it was.
			if (avgScore.equals("0")) {
				score_iv.setBackgroundResource(R.drawable.star0);
			}
			if (avgScore.equals("1")) {
				score_iv.setBackgroundResource(R.drawable.star1);
			}
			if (avgScore.equals("2")) {
				score_iv.setBackgroundResource(R.drawable.star2);
			}
			if (avgScore.equals("3")) {
				score_iv.setBackgroundResource(R.drawable.star3);
			}
			if (avgScore.equals("4")) {
				score_iv.setBackgroundResource(R.drawable.star4);
			}
			if (avgScore.equals("5")) {
				score_iv.setBackgroundResource(R.drawable.star5);
			}
		} else {
			comment_ll.setVisibility(View.GONE);
		}
		// 开始配送
		if ("5".equals(order.getStatus())) {
			start_btn.setVisibility(View.VISIBLE);
			start_btn.setOnClickListener(this);
		} else {
			start_btn.setVisibility(View.GONE);
		}
		// 是否显示商家信息、拨打取货电话和接受按钮
		if ("4".equals(order.getStatus())) {
			merchant_info_ll.setVisibility(View.GONE);
			call_qu_ll.setVisibility(View.GONE);
			accept_btn.setVisibility(View.VISIBLE);
		} else {
			accept_btn.setVisibility(View.GONE);
			merchant_info_ll.setVisibility(View.VISIBLE);
			call_qu_ll.setVisibility(View.VISIBLE);
		}
		// 完成
		boolean allViceDone = true;
		for (ViceOrder ordervice : order.getViceList()) {
			if ("0".equals(ordervice.getStatus())) {
				allViceDone = false;
			}
		}
		if (allViceDone && "6".equals(order.getStatus())) {
			end_btn.setVisibility(View.VISIBLE);
			end_btn.setOnClickListener(this);
		} else {
			end_btn.setVisibility(View.GONE);
		}
		// 显示结束时间
		if ("7".equals(order.getStatus()) || "9".equals(order.getStatus())) {
			endtime_ll.setVisibility(View.VISIBLE);
			endtime_tv.setText(order.getEndTime());
		}
		// The adapter receives the order status and the shared player so each row can render and
		// act for the current state.
		adapter = new OrderViceAdapter(this, order.getViceList(),
				order.getStatus(), musicPlayer);
		listView.setAdapter(adapter);
		// The list sits inside a ScrollView, so its height is fixed to the sum of its rows here,
		// after the adapter is set.
		setListViewHeight(listView);
		merchant_info_btn.setOnClickListener(this);
		call_qu_ll.setOnClickListener(this);
		// The right button's text and listener are set only when a linked ride order id exists;
		// its visibility was already decided in the fetch handler from rideFlag and orderType.
		if (StringUtils.isNotBlank(order.getRideOrderId())) {
			right_btn.setText("顺风车");
			right_btn.setOnClickListener(this);
		}
		// For order type "3" the platform fee is worked out in whole cents. For an amount of
		// 20.00, pAmount is 2000; with a server fee of 1, 2000 * 1 / 100 gives 20, which the cap
		// reduces to 15, so 15.0元 fee and 5.0元 real gain are shown. A pAmount of 10 or less leaves
		// the fee at 0.
		if ("3".equals(order.getOrderType())) {
			int pAmount = Math.round(order.getAmount().floatValue() * 100.0F);
			Float platformAmount = 0f;
			if (pAmount > 10) {
				platformAmount = pAmount
						* BaseApplication.getDriver().getServerFee() / 100.0F;
			}
			if (platformAmount > 15) {
				platformAmount = 15f;
			}
			platform_fee_ll.setVisibility(View.VISIBLE);
			platform_fee_tv.setText(platformAmount + "元");
			real_gain_tv.setText((order.getAmount().floatValue() - platformAmount) + "元");
		}
		accept_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_btn:
			musicPlayer.stopPlayer();
			setResult(RESULT_CANCELED);
			this.finish();
			break;
		case R.id.right_btn:
			// Opens another instance of this screen for the linked ride order, reusing the same
			// "id" extra contract that onCreate reads.
			intent = new Intent(this, OrderDetailActivity.class);
			intent.putExtra("id", order.getRideOrderId());
			startActivity(intent);
			break;
		case R.id.call_qu_ll:
			// Dials the number currently shown in the pickup phone view, which initView filled
			// from the order.
			dialogUtil.callPhone(String.valueOf(qu_phone_tv.getText()));
			break;
		case R.id.merchant_info_btn:
			intent = new Intent();
			intent.setClass(this, MerchantInfoActivity.class);
			intent.putExtra("id", order.getMerchant().getId());
			startActivity(intent);
			break;
		case R.id.start_btn:
			dialogUtil.comfirmDialog(
					"确定开始服务发货地址为“" + order.getQuTitle() + "”的订单?",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The id is turned into a string by concatenation because the start
							// and finish requests take a String, while the grab request takes the
							// Long directly.
							sendRequestOrderStart("" + order.getId());
							dialogUtil.cancel();
						}
					});
			break;
		case R.id.end_btn:
			dialogUtil.comfirmDialog("确定完成订单?",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sendRequestOrderFinish("" + order.getId());
							dialogUtil.cancel();
						}
					});
			break;
		case R.id.accept_btn:
			dialogUtil.comfirmDialog("确认接受该订单？",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogUtil.cancel();
							sendRequestGrabOrder(order.getId());
						}
					});
			break;

		default:
			break;
		}
	}

	/**
	 * Opens the submit screen for the vice order at this position in the current order's list; the
	 * result is handled in onActivityResult under VICE_SUBMIT_CODE.
	 */
	public void onItemClick(int position) {
		ViceOrder vice = order.getViceList().get(position);
		Intent it = new Intent(this, ViceOrderSubmitActivity.class);
		it.putExtra("entity", vice);
		startActivityForResult(it, VICE_SUBMIT_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes on any result code from the vice screen, including a cancel, so the detail
		// always mirrors the server after returning.
		switch (requestCode) {
		case VICE_SUBMIT_CODE:
			// 子订单页面返回后刷新订单详情
			sendRequestGetOrder(orderId);
			break;
		default:
			break;
		}
	}

	/**
	 * 获得订单详情
	 * 
	 * @param id
	 */
	public void sendRequestGetOrder(String id) {
		// Every request in this class posts to the single URL from DConfig, with the method name
		// passed as a parameter.
		AbRequestParams params = DConfig.getAbRequestParams("order.detail");
		params.put("id", id);
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), params,
				new AbStringHttpResponseListener() {
					// 开始执行前
					@Override
					public void onStart() {
						super.onStart();
						// The progress dialog shown here is removed in onFinish, which the
						// listener calls after either success or failure.
						showProgressDialog();
					}

					// 失败，调用
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						showToast(error.getMessage());
					}

					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							Log.i("Get 请求返回成功JSON值: ", content);
							if (StringUtils.isEmpty(content)) {
								return;
							}
							JSONObject jsonObj = new JSONObject(content);
							// A code of 100 means success; any other code shows the server's
							// "solution" text and leaves the current screen as it is.
							if (jsonObj.optInt("code") == 100) {

								JSONObject orderObj = jsonObj
										.getJSONObject("result");
								JSONObject merchantObj = orderObj
										.getJSONObject("merchant");
								JSONArray viceArray = orderObj
										.getJSONArray("viceList");
								JSONObject commentObj = null;
								Log.i("json", orderObj.opt("comment") + "");
								// Comment is optional in the reply; isNull covers both a missing
								// key and a JSON null, leaving order.getComment unset.
								if (!orderObj.isNull("comment")) {
									commentObj = orderObj
											.getJSONObject("comment");
								}
								order = (Order) CommonUtil.fromJsonToJava(orderObj,
										Order.class);
								Merchant merchant = (Merchant) CommonUtil.fromJsonToJava(
										merchantObj, Merchant.class);
								order.setMerchant(merchant);
								if (commentObj != null) {
									Comment comment = (Comment) CommonUtil
											.fromJsonToJava(commentObj,
													Comment.class);
									order.setComment(comment);
								}
								// Vice orders are mapped one by one and their "category" string
								// array is copied by hand into each one's category list, then
								// appended to the new order's vice list.
								for (int j = 0; j < viceArray.length(); j++) {
									JSONObject viceObj = viceArray
											.getJSONObject(j);
									ViceOrder viceOrder = (ViceOrder) CommonUtil
											.fromJsonToJava(viceObj,
													ViceOrder.class);

									JSONArray cArray = viceObj
											.getJSONArray("category");
									for (int k = 0; k < cArray.length(); k++) {
										viceOrder.getCategory().add(
												cArray.getString(k));
									}

									order.getViceList().add(viceOrder);
								}
								Log.i("-d--------", order + "");
								// The ride button is shown only when rideFlag is "1" and orderType
								// is "2"; this is decided before initView, which attaches its
								// listener.
								if (order.getRideFlag().equals("1")
										&& order.getOrderType().equals("2")) {
									right_btn.setVisibility(View.VISIBLE);
								} else {
									right_btn.setVisibility(View.GONE);
								}
								initView();
							} else {
								showToast("" + jsonObj.getString("solution"));
							}
						} catch (Exception e) {
							showToast(e.getMessage());
						}
					}

					// 完成
					@Override
					public void onFinish() {
						super.onFinish();
						removeProgressDialog();
					}

				});

	}

	/**
	 * 开始服务
	 * 
	 * @param id
	 */
	public void sendRequestOrderStart(String id) {
		AbRequestParams params = DConfig.getAbRequestParams("order.start");
		params.put("id", id);
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), params,
				new AbStringHttpResponseListener() {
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

					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							Log.i("Get 请求返回成功JSON值: ", content);
							if (StringUtils.isEmpty(content)) {
								return;
							}
							JSONObject jsonObj = new JSONObject(content);
							int code = jsonObj.optInt("code");
							// The server's "solution" text is shown whatever the code; only code
							// 100 refetches the order so the buttons follow the new status.
							showToast("" + jsonObj.getString("solution"));
							if (code == 100) {
								// The id passed in is the same order id, so the refetch reloads
								// the current order.
								sendRequestGetOrder(id);
							}
						} catch (Exception e) {
							showToast(e.getMessage());
						}
					}

					// 完成
					@Override
					public void onFinish() {
						super.onFinish();
						removeProgressDialog();
					}

				});

	}

	/**
	 * 完成订单
	 * 
	 * @param id
	 */
	public void sendRequestOrderFinish(String id) {
		AbRequestParams params = DConfig.getAbRequestParams("order.finish");
		params.put("id", id);
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), params,
				new AbStringHttpResponseListener() {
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

					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							Log.i("Get 请求返回成功JSON值: ", content);
							if (StringUtils.isEmpty(content)) {
								return;
							}
							JSONObject jsonObj = new JSONObject(content);
							int code = jsonObj.optInt("code");
							// Same flow as the start request: always show the message, and refetch
							// only on code 100.
							showToast("" + jsonObj.getString("solution"));
							if (code == 100) {
								sendRequestGetOrder(id);
							}
						} catch (Exception e) {
							showToast(e.getMessage());
						}
					}

					// 完成
					@Override
					public void onFinish() {
						super.onFinish();
						removeProgressDialog();
					}

				});

	}

	/**
	 * 动态设置listview的高度
	 * 
	 * @param listView
	 */
	public void setListViewHeight(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Returns before measuring when no adapter has been set yet.
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * 司机抢单
	 * 
	 * @param orderId
	 */
	public void sendRequestGrabOrder(Long orderId) {
		// Posts the driver's id from the application together with the order id, so a driver must
		// already be stored in BaseApplication.
		AbRequestParams params = DConfig.getAbRequestParams("order.rideRecive");
		params.put("driverId", BaseApplication.getDriver().getId());
		params.put("orderId", orderId + "");
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), params,
				new AbStringHttpResponseListener() {
					// 开始执行前
					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog("正在抢单。。。");
					}

					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							Log.i("Get 请求返回成功JSON值: ", content);
							if (StringUtils.isEmpty(content)) {
								return;
							}
							JSONObject jsonObj = new JSONObject(content);
							if (jsonObj.optInt("code") == 100) {
								showToast(""
										+ jsonObj.getString("solution"));
								// Refetches using the id of the order on screen rather than the
								// parameter; the two are the same when the call comes from the
								// accept button.
								sendRequestGetOrder(order.getId() + "");
							} else {
								showToast(""
										+ jsonObj.getString("solution"));
							}
						} catch (Exception e) {
							showToast(e.getMessage());
						}
					}

					// 失败，调用
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// A failed grab shows the error. The progress dialog is removed in
						// onFinish.
						super.onFailure(statusCode, content, error);
						showToast(error.getMessage());
					}

					// 完成
					@Override
					public void onFinish() {
						super.onFinish();
						removeProgressDialog();
					}

				});

	}

}
