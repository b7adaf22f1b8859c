/*
 * Shows one notification passed in through intent extras and, depending on its numeric type, lets
 * the user open what it refers to. onCreate copies the extras into fields, initview fills the text
 * views and hides the view-info button for types 1 and 4, and sendrequest reports the message as
 * read when the current extra is 0. A click on the view-info button branches on the same type.
 * Type 2 fetches a delivery record with sendrequset_to_sendorder and opens its detail screen, type
 * 3 opens the order detail for msgObjId, and type 5 opens a web page whose address is built from
 * msgObjId.
 */
package com.melvatia.lbanma.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.melvatia.lbanma.BaseActivity;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.activity.common.WebViewActivity;
import com.melvatia.lbanma.activity.order.OrderDetailActivity;
import com.melvatia.lbanma.activity.order.OrderSendDetailActivity;
import com.melvatia.lbanma.config.DConfig;
import com.melvatia.lbanma.entity.Merchant;
import com.melvatia.lbanma.entity.Order;
import com.melvatia.lbanma.entity.OrderSend;
import com.melvatia.lbanma.entity.ViceOrder;
import com.melvatia.lbanma.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener{
	@AbIocView(id = R.id.back_btn)
	private Button back;
	@AbIocView(id = R.id.title)
	private TextView title;
	@AbIocView(id=R.id.message_detail_title_tv)
	private TextView message_detail_title_tv;
	@AbIocView(id=R.id.message_detail_date_tv)
	private TextView message_detail_date_tv;
	@AbIocView(id=R.id.message_detail_content_tv)
	private TextView message_detail_content_tv;
	@AbIocView(id=R.id.msg_viewinfo_btn)
	private Button viewInfo_btn;
	@AbIocView(id=R.id.message_detail_type_tv)
	private TextView message_detail_type_tv;
	private String msgTitle;
	private String msgDate;
	private String msgContent;
	private String msgId;
	/**
	 * Picks both the label and the button visibility in initview and the click action in onClick.
	 * A value outside 1 to 5 leaves the type label unset and the button visible, but clicking it
	 * does nothing.
	 */
	private int msgType;
	private int current;
	private OrderSend orderSend;
	/**
	 * Prefix that is joined with msgObjId and baseUrlEnd to form the address opened for type 5
	 * messages.
	 */
	private String baseUrlBegin="http://www.courier.example/m/article-";//活动消息地址起始部分
	private String baseUrlEnd=".html";//活动消息地址结尾部分
	/**
	 * Used as the order id for type 3, as the id sent with send.findOne for type 2, and as the
	 * middle part of the web address for type 5.
	 */
	private String msgObjId;//消息关联对象标识
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);
		// Every extra is read through getExtras(), so the starting intent must carry a bundle. Any
		// string extra missing from that bundle comes back null.
		msgTitle = getIntent().getExtras().getString("title");
		msgDate = getIntent().getExtras().getString("date");
		msgContent = getIntent().getExtras().getString("content");
		msgId = getIntent().getExtras().getString("id");
		msgType = getIntent().getExtras().getInt("type");
		msgObjId = getIntent().getExtras().getString("objId");
		current = getIntent().getExtras().getInt("current");
		// The screen is filled from the extras first. The read report that follows is sent in the
		// background, and its reply is only logged.
		initview();
		sendrequest();
	}
	private void initview(){
		title.setText("消息详情");
		back.setOnClickListener(this);
		viewInfo_btn.setOnClickListener(this);
		message_detail_title_tv.setText(msgTitle);
		message_detail_date_tv.setText(msgDate);
		message_detail_content_tv.setText(msgContent);
		switch (msgType) {
		case 1:
			message_detail_type_tv.setText("系统消息");
			viewInfo_btn.setVisibility(View.GONE);
			break;
		case 2:
			message_detail_type_tv.setText("待接订单");
			break;
		case 3:
			message_detail_type_tv.setText("订单消息");
			break; 
		case 4:
			message_detail_type_tv.setText("资金消息");
			viewInfo_btn.setVisibility(View.GONE);
			break;
		case 5:
			message_detail_type_tv.setText("活动消息");			
			break;
		default:
			break;
		}
	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Returns RESULT_CANCELED to a caller that started this screen for a result.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.msg_viewinfo_btn:
			switch (msgType) {
			case 2:
				sendrequset_to_sendorder();
				break;
			case 3:
				Intent intent=new Intent(MessageDetailActivity.this,OrderDetailActivity.class);
				intent.putExtra("id", msgObjId);
				startActivity(intent);
				break;
			case 5:
				Intent webIntent= new Intent(MessageDetailActivity.this,WebViewActivity.class);
				Log.i("url", ""+baseUrlBegin+msgObjId+baseUrlEnd);
				webIntent.putExtra("url", baseUrlBegin+msgObjId+baseUrlEnd);
				webIntent.putExtra("title", "活动信息");
				startActivity(webIntent);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	public void sendrequest(){
		// Posts notice.read only when current is 0; any other value skips the request. The
		// response is logged and nothing on screen changes.
		if(current==0){
			AbRequestParams params=DConfig.getAbRequestParams("notice.read");
			params.put("id", msgId);
			AbHttpUtil.getInstance(this).post(DConfig.getUrl(), params, new AbStringHttpResponseListener() {			
				@Override
				public void onSuccess(int statusCode, String returnData) {
					super.onSuccess(statusCode, returnData);
					Log.i("消息读取结果", returnData);
				}			
			});
		}
	}
	public void sendrequset_to_sendorder(){
	AbRequestParams params=DConfig.getAbRequestParams("send.findOne");
	params.put("id",msgObjId);
	AbHttpUtil.getInstance(this).post(DConfig.getUrl(), params, new AbStringHttpResponseListener() {	
		public void onStart() {
			super.onStart();
			// The progress dialog shown here is removed in onFinish, which runs after either
			// success or failure.
			showProgressDialog();
		};
		@Override
		public void onSuccess(int statusCode, String returnData) {
			super.onSuccess(statusCode, returnData);
			try {
				Log.i("Get 请求返回成功JSON值: ", returnData);
				
				JSONObject osObj = new JSONObject(returnData);
				Log.i("处理前1", "nihao");
				int code = osObj.optInt("code");
				// A code other than 100 shows the server's reason.
				if (code == 100) {
					Log.i("处理前1", "nihao");
					// getJSONObject and getJSONArray throw when result, order, merchant or
					// viceList is missing. That exception lands in the catch below, which shows
					// its message as a toast.
					JSONObject resultObj = osObj.getJSONObject("result");
					JSONObject orderObj = resultObj.getJSONObject("order");
					JSONObject merhantObj = orderObj.getJSONObject("merchant");
					JSONArray viceArray = orderObj.getJSONArray("viceList");
					// Each level is converted on its own and then linked: the merchant into the
					// order, each vice order into the order's list, and the order into orderSend.
					// This way the intent carries the whole tree.
					orderSend = (OrderSend) CommonUtil.fromJsonToJava(resultObj, OrderSend.class);
					Log.i("处理前",""+orderSend.toString());
					Order order = (Order) CommonUtil.fromJsonToJava(orderObj, Order.class);
					Merchant merchant = (Merchant) CommonUtil.fromJsonToJava(merhantObj, Merchant.class);
					order.setMerchant(merchant);
					for (int j = 0; j < viceArray.length(); j++) {
						JSONObject viceObj = viceArray.getJSONObject(j);
						JSONArray cArray = viceObj.getJSONArray("category");
						ViceOrder viceOrder = (ViceOrder) CommonUtil.fromJsonToJava(viceObj, ViceOrder.class);
						// Category strings are not set by the conversion itself. They are appended
						// one by one to the list that the converted ViceOrder returns from
						// getCategory.
						for (int k = 0; k < cArray.length(); k++) {
							viceOrder.getCategory().add(cArray.getString(k));
						}
						order.getViceList().add(viceOrder);
					}
					
					orderSend.setOrder(order);
					Log.i("订单消息",""+orderSend);
					Intent intent=new Intent(MessageDetailActivity.this,OrderSendDetailActivity.class);
					// orderSend travels as an object extra, so OrderSend must be a type putExtra
					// accepts, that is Serializable or Parcelable.
					intent.putExtra("entity", orderSend);
					startActivity(intent);
				} else {
					showToast(osObj.optString("solution"));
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
}
