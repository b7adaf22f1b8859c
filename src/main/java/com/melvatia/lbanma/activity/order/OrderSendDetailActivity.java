/*
 * Shows one dispatched delivery order and lets the driver accept or reject it. The order arrives
 * as a serialized OrderSend in the launching Intent. onCreate creates the dialog helper and music
 * player before initView, so the list adapter receives that same player instance. initView fills
 * the views from the order and its merchant, and hides the accept/reject buttons unless the status
 * is "0". Both buttons go through a confirmation dialog and then sendRequestReciveSend. On
 * response code 100, that method hides the button row, updates the status text and may open a
 * follow-up screen chosen by order type.
 */
package com.melvatia.lbanma.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.melvatia.lbanma.BaseActivity;
import com.melvatia.lbanma.BaseApplication;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.adapter.ViceOrderAdapter;
import com.melvatia.lbanma.config.DConfig;
import com.melvatia.lbanma.entity.Order;
import com.melvatia.lbanma.entity.OrderSend;
import com.melvatia.lbanma.utils.DialogUtil;
import com.melvatia.lbanma.utils.MusicPlayer;
import com.melvatia.lbanma.utils.StringUtils;
import com.melvatia.lbanma.widget.CustomListView;

import org.json.JSONObject;

public class OrderSendDetailActivity extends BaseActivity implements OnClickListener{
	
	//view
	@AbIocView(id = R.id.send_status_tv)
	private TextView send_status_tv;
	@AbIocView(id = R.id.order_num_tv)
	private TextView order_num_tv;
	@AbIocView(id = R.id.amount_tv)
	private TextView amount_tv;
	@AbIocView(id = R.id.qu_connect_tv)
	private TextView qu_connect_tv;
	@AbIocView(id = R.id.qu_phone_tv)
	private TextView qu_phone_tv;
	@AbIocView(id = R.id.qu_address_tv)
	private TextView qu_address_tv;
	@AbIocView(id = R.id.usertime_tv)
	private TextView usertime_tv;
	@AbIocView(id = R.id.vice_lv)
	private CustomListView listView;
	private ViceOrderAdapter adapter;
	
	@AbIocView(id = R.id.merchant_brand_tv)
	private TextView merchant_brand_tv;
	@AbIocView(id = R.id.mallname_tv)
	private TextView mallname_tv;
	@AbIocView(id = R.id.merchant_info_btn)
	private Button merchant_info_btn;
	
	@AbIocView(id = R.id.btn_ll)
	private LinearLayout btn_ll;
	@AbIocView(id = R.id.reject_btn)
	private Button reject_btn;
	@AbIocView(id = R.id.recive_btn)
	private Button recive_btn;
	
	@AbIocView(id = R.id.title)
	private TextView titleTv;
	
	/**
	 * Set only in initView from the Intent; onClick and the response callback both read it, so
	 * they rely on initView having run first.
	 */
	private OrderSend os;
	
	public DialogUtil dialogUtil;
	
	/**
	 * One instance, shared with the list adapter; the back button and onDestroy both stop it.
	 */
	MusicPlayer musicPlayer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_detail_activity);
		dialogUtil = new DialogUtil(this);
		musicPlayer = new MusicPlayer(this);
		initView();
	}
	
	@Override
	protected void onDestroy() {
		// Stops and releases the player however the screen closes, e.g. with the system back key.
		musicPlayer.stopPlayer();
		super.onDestroy();
	}
	
	private void initView(){
		titleTv.setText("待接订单");
		
		// Precondition: the launching Intent must carry an OrderSend under "entity"; with no
		// extras or a different type, this line throws and the screen cannot open.
		os = (OrderSend)getIntent().getExtras().getSerializable("entity");
		Order order = os.getOrder();
		// Status "0" is shown as awaiting acceptance, "1" as accepted and "9" as rejected; any
		// other value leaves the layout's own status text in place.
		if(os.getStatus().equals("0"))
			send_status_tv.setText("待接受");
		if(os.getStatus().equals("1")){
			send_status_tv.setText("已接受");
			titleTv.setText("订单信息");
		}
		if(os.getStatus().equals("9")){
			send_status_tv.setText("已拒绝");
			titleTv.setText("订单信息");
		}
		
		
		// Only a pending send ("0") keeps the accept and reject buttons visible.
		if(!os.getStatus().equals("0")){
			reject_btn.setVisibility(View.GONE);
			recive_btn.setVisibility(View.GONE);
		}
		
		order_num_tv.setText(order.getOrderNum());
		amount_tv.setText(order.getAmount()+"元");
		qu_connect_tv.setText(order.getQuConnect());
		qu_phone_tv.setText(order.getQuPhone());
		// Pickup point name followed by its address in full-width parentheses.
		qu_address_tv.setText(order.getQuTitle()+"（"+order.getQuAddress()+"）");
		usertime_tv.setText(order.getUseTime());
		
		merchant_brand_tv.setText(order.getMerchant().getBrand());
		mallname_tv.setText(order.getMerchant().getMallName());
		
		reject_btn.setOnClickListener(this);
		recive_btn.setOnClickListener(this);
		merchant_info_btn.setOnClickListener(this);
		qu_phone_tv.setOnClickListener(this);
		
		if(os.getStatus().equals("1")){
			reject_btn.setVisibility(View.GONE);
			recive_btn.setVisibility(View.GONE);
		}
			
		// The adapter is built once, and it gets the same player that this screen stops on exit.
		if(adapter == null){
			Log.i("musicPlayer-----", ""+musicPlayer);
			adapter = new ViceOrderAdapter(this, order.getViceList(),musicPlayer);
			listView.setAdapter(adapter);
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent in = new Intent();
		switch (v.getId()) {
		// Stops any playback, reports RESULT_CANCELED to the caller and closes the screen.
		case R.id.back_btn:
			musicPlayer.stopPlayer();
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.qu_phone_tv:
			// Uses the text currently shown in the phone view as the number to call.
			dialogUtil.callPhone(qu_phone_tv.getText().toString());
			break;
		case R.id.merchant_info_btn:
			in = new Intent();
			in.setClass(this, MerchantInfoActivity.class);
			in.putExtra("id", os.getOrder().getMerchant().getId());
			startActivity(in);
			break;
		case R.id.reject_btn:
			// The reject request is sent only if the driver confirms; the confirm button sends it
			// and then closes the dialog.
			dialogUtil.comfirmDialog("是否确认拒绝该订单？", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sendRequestReciveSend(os.getId()+"", false);
					dialogUtil.cancel();
				}
			});
			break;
		case R.id.recive_btn:
			
			StringBuffer content = new StringBuffer();
			Order order = os.getOrder();
			
			content.append("送货日期：" + order.getUseTime());
			content.append("\n取  货  点：" + order.getQuTitle());
			// Reads the first vice entry's receive point, so accepting needs a non-empty vice
			// list.
			content.append("\n收  货  点：" + order.getViceList().get(0).getReciveTitle());
			content.append("\n订单金额："+order.getAmount()+"元");
			
			if("3".equals(order.getOrderType())){
				
				// Converts the amount to whole cents with rounding; for example, an amount of 0.10
				// gives pAmount 10, which fails the > 10 test, so the fee stays 0.
				int pAmount = Math.round(order.getAmount()*100);
				
				Float platformAmount =0.00f;
				
				// Amounts of 10 cents or less keep a fee of 0, as in the list and the order detail.
				if(pAmount>10){
					// Fee is cents times the driver's server fee, divided by 100; a pAmount of 120
					// with a server fee of 5 gives 6.0.
					platformAmount = pAmount*BaseApplication.getDriver().getServerFee()/100.0f;
				}
				
				// The fee is capped at 15 after it is computed.
				if(platformAmount>15){
					platformAmount = 15.00f;
				}
				
				content.append("\n平台费用："+platformAmount +"元");
				
				// The net amount shown is the order amount minus the capped fee.
				content.append("\n实得金额："+(order.getAmount()-platformAmount)+"元");
			}
			
			// Accepting also waits for confirmation of the summary built above; here the dialog
			// closes before the request is sent.
			dialogUtil.comfirmContentDialog("确认订单信息", content.toString(), new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogUtil.cancel();
					 sendRequestReciveSend(os.getId()+"", true);
				}
			});
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * @param accept true 接受订单，false 拒绝订单
	 */
	public void sendRequestReciveSend(String sendId,final boolean accept){
		//设置参数
		
		AbRequestParams params = null;
		
		// accept picks the action name sent with the id: "send.recive" to accept, "send.reject" to
		// reject.
		if(accept){
			params = DConfig.getAbRequestParams("send.recive");			
		}else{
			params = DConfig.getAbRequestParams("send.reject");
			
		}
		// The same "id" field is added whichever action was chosen.
		params.put("id", sendId);
		
		// Callbacks run in this order: onStart shows the progress dialog, then onSuccess or
		// onFailure runs, then onFinish removes the dialog.
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), params, new AbStringHttpResponseListener() {

            //获取数据成功会调用这里
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    //请求返回JSON值
                    Log.i("Get 请求返回成功JSON值: ", content);
                    // 正常时的数据
                    if (!StringUtils.isEmpty(content)) {
                        JSONObject jsonObj = new JSONObject(content);
                        // optInt yields 0 when "code" is absent, but getString throws if
                        // "solution" is missing; that exception is caught below and its message is
                        // toasted.
                        int code = jsonObj.optInt("code");
                        String solution = jsonObj.getString("solution");
                        // The server's message is toasted whatever the code is.
                        showToast(solution);
                        // Only code 100 counts as success; any other code just leaves the screen
                        // as it was.
                        if (code == 100) {
                        	// Hiding the whole button row stops the same send from being answered
                        	// again from this screen.
                        	btn_ll.setVisibility(View.GONE);
                        	if(accept){
                        		send_status_tv.setText("已接受");
                        		
                        		
                        		// For order type "2", FreeRideAddActivity opens with the order
                        		// only if the driver confirms the follow-up dialog.
                        		if("2".equals(os.getOrder().getOrderType())){
                        			dialogUtil.comfirmContentDialog("绿斑马出顺风单功能啦！！！", "接受订单成功，是否愿意成为顺风车？", new OnClickListener() {
        								@Override
        								public void onClick(View v) {
        									Intent in = new Intent();
                							in.setClass(OrderSendDetailActivity.this, FreeRideAddActivity.class);
                							in.putExtra("order",os.getOrder());
                							startActivity(in);
                							dialogUtil.cancel();
        								}
        							});
                        		}
                        		// For order type "3", the order detail screen opens at once, with
                        		// the order id passed as a string.
                        		if("3".equals(os.getOrder().getOrderType())){
                        			Intent in = new Intent();
    								in.setClass(OrderSendDetailActivity.this, OrderDetailActivity.class);
    								in.putExtra("id", os.getOrder().getId()+"");
    								startActivity(in);
                        		}
                        	}else{
                        		send_status_tv.setText("已拒绝");
                        	}
                        }
                    }
                } catch (Exception e) {
                    // Any parsing failure is reported only as a toast of its message.
                    showToast(e.getMessage());
                }
            }

            //开始执行前
            @Override
            public void onStart() {
            	 super.onStart();
                 showProgressDialog();
            }

            //失败，调用
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                super.onFailure(statusCode, content, error);
                showToast(error.getMessage());
            }

            //完成后调用，失败，成功
            @Override
            public void onFinish() {
            	super.onFinish();
                // Runs after both success and failure, so the progress dialog from onStart is
                // always removed.
                removeProgressDialog();
            }

        });
	}
}
