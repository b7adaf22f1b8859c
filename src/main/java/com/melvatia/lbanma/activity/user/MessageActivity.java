/*
 * Shows the signed-in driver's notices in a pull-to-refresh list with two tabs, and lets the user
 * delete one notice, clear them all, or open a notice according to its type. Loads go through
 * sendRequestGetNotice, which posts the current tab and page and appends the results to
 * messageList, the list the adapter shows. Tab switches, header pulls, returns from the detail
 * screen and finished deletes all reset page to 1 and empty messageList before calling it, so
 * pages and tabs are never mixed. Type-2 notices first fetch an order send, build it from nested
 * JSON, then open its detail screen.
 */
package com.melvatia.lbanma.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.melvatia.lbanma.activity.WelcomActivity;
import com.melvatia.lbanma.activity.common.WebViewActivity;
import com.melvatia.lbanma.activity.order.OrderDetailActivity;
import com.melvatia.lbanma.activity.order.OrderSendDetailActivity;
import com.melvatia.lbanma.adapter.MessageListAdapter;
import com.melvatia.lbanma.config.DConfig;
import com.melvatia.lbanma.entity.Merchant;
import com.melvatia.lbanma.entity.Message;
import com.melvatia.lbanma.entity.Order;
import com.melvatia.lbanma.entity.OrderSend;
import com.melvatia.lbanma.entity.ViceOrder;
import com.melvatia.lbanma.utils.CommonUtil;
import com.melvatia.lbanma.utils.DialogUtil;
import com.melvatia.lbanma.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own listener for button clicks, item clicks and item long clicks; onClick
 * dispatches on the clicked view's id.
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	@AbIocView(id = R.id.back_btn)
	private Button back;
	@AbIocView(id = R.id.right_btn)
	private Button messageclear_btn;
	@AbIocView(id = R.id.back_btn)
	Button back_btn;
	@AbIocView(id = R.id.message_lv)
	private ListView mListView;
	@AbIocView(id = R.id.empty_message_tv)
	private TextView empty_tv;

	private MessageListAdapter adapter;
	List<RadioButton> btns = new ArrayList<RadioButton>();
	private AbPullToRefreshView mAbPullToRefreshView;
	/**
	 * One-based page number sent as pageNo; the Math.max calls on rollback keep it from going
	 * below 1.
	 */
	private int page = 1;

	/**
	 * Selected tab, 0 or 1, set only through setBtnStatus; sent as status and passed on to the
	 * detail screen.
	 */
	public int current = 0;
	/**
	 * Holds the size of the latest tab-0 response, not a running total: a page-2 load that returns
	 * 3 items sets it to 3, and the clear button refuses while it is 0.
	 */
	private int mUnRead = 0;
	/**
	 * The same list object is handed to the adapter, so each change here is followed by
	 * refreshAdapter to redraw it.
	 */
	private List<Message> messageList = new ArrayList<Message>();

	@AbIocView(id = R.id.title)
	private TextView title;

	/**
	 * Request code that onActivityResult matches to reload the list after the detail screen
	 * closes.
	 */
	private static final int MESSAGE_DETAIL_CODE = 1;
	
	@AbIocView(id = R.id.message_left_rb)
	private RadioButton message_left;
	@AbIocView(id = R.id.message_right_rb)
	private RadioButton message_right;
	
	private DialogUtil dialogUtil;
	/**
	 * Type-5 notices open baseUrlBegin + objId + baseUrlEnd, so an objId of 42 gives the prefix
	 * followed by 42.html.
	 */
	private String baseUrlBegin = "http://www.notices.example/m/article-";
	private String baseUrlEnd = ".html";
	/**
	 * Written on each item click and read by sendrequset_to_sendorder, so it must be set before
	 * that call.
	 */
	public String msgObjId;
	public OrderSend orderSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list_activity);
		// Created before initview because the clear and long-click handlers use it for their
		// confirm dialogs.
		dialogUtil = new DialogUtil(this);
		initview();
	}

	/**
	 * Wires listeners, attaches the adapter to messageList and starts the first load with page 1
	 * on tab 0.
	 */
	private void initview() {
		back.setOnClickListener(this);
		message_left.setOnClickListener(this);
		message_right.setOnClickListener(this);
		messageclear_btn.setOnClickListener(this);
		btns.add(message_left);
		btns.add(message_right);
		title.setText("通知中心");
		messageclear_btn.setVisibility(View.VISIBLE);
		messageclear_btn.setText("一键清空");
		adapter = new MessageListAdapter(this, messageList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		
		mAbPullToRefreshView = ((AbPullToRefreshView) MessageActivity.this.findViewById(R.id.mPullRefreshView));
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// A header pull starts over at the first page; clearing first keeps the reloaded
				// page from being appended to the old entries.
				page = 1;
				messageList.clear();
				adapter.refreshAdapter(messageList);
				sendRequestGetNotice();
			}
		});
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				// Results from this page are appended to the list. page is rolled back if the
				// request fails or is refused, so the next pull asks for the same page again.
				page++;
				sendRequestGetNotice();

			}
		});
		
		sendRequestGetNotice();

	}

	/**
	 * 发送请求 获取 通知列表
	 */
	public void sendRequestGetNotice() {
		// With no signed-in driver the welcome screen opens and no request is sent.
		if (BaseApplication.getDriver() == null) {
			// 跳到登录界面
			startActivity(new Intent(getApplicationContext(),WelcomActivity.class));
		} else {
			AbRequestParams params = DConfig.getAbRequestParams("notice.list");
			params.put("userId", BaseApplication.getDriver().getUserId()+"");
			
			params.put("pageNo", page+"");
			// tab 0 lists the unread notices (status 0), tab 1 the read ones (status 1)
			params.put("status", current+"");
			Log.i("page", page+"");

			// The listener runs onStart, then onSuccess or onFailure, then onFinish, which always
			// hides the progress dialog and the refresh spinners.
			AbHttpUtil.getInstance(this).post(DConfig.getUrl(), params, new AbStringHttpResponseListener() {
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
						// An empty body changes nothing and shows no message.
						if (!StringUtils.isEmpty(content)) {
							JSONObject jsonObj = new JSONObject(content);
							int code = jsonObj.optInt("code");
							// Only code 100 carries results; any other code shows the server's
							// solution text and steps page back.
							if (code == 100) {
								JSONArray array = jsonObj.getJSONArray("results");
								if(current ==0){
									mUnRead = array.length();
								}
								for(int i=0;i<array.length();i++){
									JSONObject messageObj = array.getJSONObject(i);
									// Each JSON entry is converted by CommonUtil.fromJsonToJava
									// and appended in server order.
									Message message =(Message) CommonUtil.fromJsonToJava(messageObj, Message.class);
									Log.i("------message-------", message.getContent().toString());
									messageList.add(message);
								}
								Log.i("------oslist-------", messageList.toString());
								adapter.refreshAdapter(messageList);
								
								// The empty view shows only when the first page yields nothing; if
								// page 3 returns an empty array while 20 items are loaded, the
								// list stays visible.
								if(page == 1 && messageList.size() == 0){
									empty_tv.setVisibility(View.VISIBLE);
									mListView.setVisibility(View.GONE);
								}else{
									empty_tv.setVisibility(View.GONE);
									mListView.setVisibility(View.VISIBLE);
								}
							} else {
								showToast(jsonObj.getString("solution"));
								page = Math.max(1, page - 1);
							}
						}
					} catch (Exception e) {
						// A parse error shows its message and leaves page as it was.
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
					removeProgressDialog();
					// Both completions are called because this method serves header pulls, footer
					// pulls and the other reload paths alike, so whichever spinner is running
					// stops.
					mAbPullToRefreshView.onHeaderRefreshComplete();
					mAbPullToRefreshView.onFooterRefreshComplete();
				}

			});

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.back_btn:
			// Back reports RESULT_CANCELED to the caller before closing.
			setResult(RESULT_CANCELED);
			finish();
			break;
		//清空按钮
		case R.id.right_btn:
			// Clearing is offered only when the latest tab-0 load returned at least one notice.
			if(mUnRead == 0){
				showToast("您当前没有未读通知！");
			}else{
				dialogUtil.comfirmDialog("确定删除所有通知？", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The list is cleared on screen right away, before the server answers. On
						// success the list reloads from page 1.
						sendclearrequest();
						dialogUtil.cancel();
						messageList.clear();
						adapter.refreshAdapter(messageList);
					}

				});
			}
			
			break;
		// Only the first tab shows the clear button; the second hides it with INVISIBLE, which
		// keeps its layout space.
		case R.id.message_left_rb:
			Log.i("currentid", "0");
			setBtnStatus(0);
			messageclear_btn.setVisibility(View.VISIBLE);
			break;
		case R.id.message_right_rb:
			setBtnStatus(1);
			messageclear_btn.setVisibility(View.INVISIBLE);
			Log.i("currentid", "1");
			break;
		default:
			break;
		}
	}

	/**
	 * Posts notice.delAll with the driver's user id as id. Code 100 reloads from page 1, 101 shows
	 * a failure toast, and any other code shows nothing.
	 */
	private void sendclearrequest() {
		if (BaseApplication.getDriver() == null) {
			// 跳到登录界面
			startActivity(new Intent(getApplicationContext(),
					WelcomActivity.class));
		} else {
			AbRequestParams params = DConfig.getAbRequestParams("notice.delAll");
			params.put("id", BaseApplication.getDriver().getUserId());

			AbHttpUtil.getInstance(this).post(DConfig.getUrl(), params, new AbStringHttpResponseListener() {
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
								Log.i("结果", String.valueOf(jsonObj));
								showToast("已清空所有通知！");
								page = 1;
								// The reload depends on the dialog handler having emptied
								// messageList already; otherwise the results would be appended to
								// the old entries.
								sendRequestGetNotice();
							} else if (code == 101) {
								showToast("操作失败！");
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
					removeProgressDialog();
				}

			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//取类型
		int msgType = messageList.get(position).getType();
		// Kept in a field so the type-2 request can read it after this method returns.
		msgObjId = messageList.get(position).getObjId();
		// Type 2 fetches the order send before opening its detail. Type 3 opens the order detail
		// by id. Type 5 opens a web page. All other types open the notice's own detail.
		switch (msgType) {
		case 2:
			sendrequset_to_sendorder();
			break;
		case 3:
			Intent intent = new Intent(MessageActivity.this,
					OrderDetailActivity.class);
			intent.putExtra("id", msgObjId);
			startActivity(intent);
			break;
		case 5:
			Intent webIntent = new Intent(MessageActivity.this,
					WebViewActivity.class);
			Log.i("url", baseUrlBegin + msgObjId + baseUrlEnd);
			webIntent.putExtra("url", baseUrlBegin + msgObjId + baseUrlEnd);
			webIntent.putExtra("title", "活动信息");
			startActivity(webIntent);
			break;
		default:
			Message message = messageList.get(position);
			Intent detail = new Intent(MessageActivity.this, MessageDetailActivity.class);
			detail.putExtra("title", message.getTitle());
			detail.putExtra("date", message.getCreateDate());
			detail.putExtra("content", message.getContent());
			detail.putExtra("id", message.getId());
			detail.putExtra("type", msgType);
			detail.putExtra("objId", msgObjId);
			detail.putExtra("current", current);
			// The result is handled in onActivityResult, which reloads whatever resultCode the
			// detail screen sets.
			startActivityForResult(detail, MESSAGE_DETAIL_CODE);
			break;
		}

	}

	/**
	 * Sets both radio buttons' checked states by hand so exactly one is checked, then reloads the
	 * chosen tab from page 1.
	 */
	private void setBtnStatus(int status) {
		current = status;
		if (current == 0) {
			message_left.setChecked(true);
			message_right.setChecked(false);
		}else{
			message_left.setChecked(false);
			message_right.setChecked(true);
		}
		page = 1;
		messageList.clear();
		adapter.refreshAdapter(messageList);
		sendRequestGetNotice();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any return with MESSAGE_DETAIL_CODE reloads the current tab from the first page,
		// whatever the result code.
		switch (requestCode) {
		case MESSAGE_DETAIL_CODE:
			page = 1;
			messageList.clear();
			adapter.refreshAdapter(messageList);
			sendRequestGetNotice();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// The notice's title is shown in the prompt; position is final so the dialog's listener
		// can pass it to senddelquest.
		dialogUtil.comfirmDialog("是否要删除该条通知？\n" + messageList.get(position).getTitle(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				senddelquest(position);
				dialogUtil.cancel();
			}
		});
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	/**
	 * Posts notice.del with the id of the item at position, read from messageList when the request
	 * is built.
	 */
	private void senddelquest(final int position) {
		AbRequestParams params = DConfig.getAbRequestParams("notice.del");
		params.put("id", messageList.get(position).getId());

		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), params, new AbStringHttpResponseListener() {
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
							Log.i("结果", String.valueOf(jsonObj));
							showToast("删除成功！");
							// Reset here; the reload started in onFinish sets it again from the
							// new result when tab 0 is shown.
							mUnRead = 0;
						} else if (code == 101) {
							showToast("操作失败！");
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
				// reload from the first page so entries are not appended twice
				page = 1;
				messageList.clear();
				adapter.refreshAdapter(messageList);
				// The reload runs in onFinish, so it follows success, refusal and network failure
				// alike.
				sendRequestGetNotice();
				removeProgressDialog();
			}

		});

	}
	
	/**
	 * Fetches the order send named by msgObjId and assembles it: result becomes an OrderSend,
	 * result.order an Order, and order.merchant a Merchant that is set on the order.
	 */
	public void sendrequset_to_sendorder() {
		AbRequestParams params = DConfig.getAbRequestParams("send.findOne");
		params.put("id",  msgObjId);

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
							// Unlike the list request there is no empty-body check here; an empty
							// or non-JSON body throws and ends in the catch's toast.
							JSONObject osObj = new JSONObject(content);
							int code = osObj.optInt("code");
							if (code == 100) {
								JSONObject resultObj = osObj.getJSONObject("result");
								JSONObject orderObj = resultObj.getJSONObject("order");
								JSONObject merchantObj = orderObj.getJSONObject("merchant");
								JSONArray viceArray = orderObj.getJSONArray(
										"viceList");
								orderSend = (OrderSend)CommonUtil.fromJsonToJava(resultObj,OrderSend.class);
								Log.i("处理前",orderSend.toString());
								Order order = (Order)CommonUtil.fromJsonToJava(orderObj,Order.class);
								Merchant merchant = (Merchant)CommonUtil.fromJsonToJava(merchantObj,Merchant.class);
								order.setMerchant(merchant);
								// Each viceList entry becomes a ViceOrder, and its category
								// strings are added one by one to the list returned by
								// getCategory.
								for (int j = 0; j < viceArray.length(); j++) {
									JSONObject viceObj = viceArray.getJSONObject(j);
									JSONArray cArray = viceObj.getJSONArray("category");
									ViceOrder viceOrder = (ViceOrder)CommonUtil.fromJsonToJava(viceObj,ViceOrder.class);
									for(int k=0;k<cArray.length();k++){
										viceOrder.getCategory().add(cArray.getString(k));
									}
									order.getViceList().add(viceOrder);
								}
								// The order is attached only after its merchant and vice orders
								// are filled, so the detail screen gets the full graph as the
								// entity extra.
								orderSend.setOrder(order);
								Log.i("订单通知", orderSend+"");
								
								Intent intent = new Intent(MessageActivity.this,OrderSendDetailActivity.class);
								intent.putExtra("entity", orderSend);
								startActivity(intent);
							} else {
								// Any code other than 100 shows the server's solution text and
								// opens nothing.
								showToast(osObj.getString("solution"));
							}
						} catch (Exception e) {
							showToast(e.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						super.onFailure(statusCode, content, error);
						// A network failure shows the error's message; no detail screen opens.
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
