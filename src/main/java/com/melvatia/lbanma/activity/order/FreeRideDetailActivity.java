/*
 * Shows one free-ride entry for the driver. onCreate reads the entry's id from the launching
 * intent, wires the buttons and list, then calls sendRequestGetSend, which posts a "ride.get"
 * request and fills the header views and oslist from the reply. The status value from that reply
 * is kept in a field. It decides both whether the cancel button stays visible and whether tapping
 * a row opens OrderSendDetailActivity. The cancel button asks for confirmation through DialogUtil
 * before sendcancelrequest posts "ride.cancel" with the same id and closes the screen on success.
 */
package com.melvatia.lbanma.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.melvatia.lbanma.BaseActivity;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.adapter.FreeRideDetailAdapter;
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

/**
 * 我的顺风车详情
 */
public class FreeRideDetailActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    @AbIocView(id = R.id.ProgressBar)
    private ProgressBar progressbar;
    @AbIocView(id = R.id.mlistview)
    private ListView listview;
    @AbIocView(id = R.id.back_btn)
    private Button back;
    @AbIocView(id = R.id.status_tv)
    private TextView status_tv;
    @AbIocView(id = R.id.scale_tv)
    private TextView scale_tv;
    @AbIocView(id = R.id.endtime_tv)
    private TextView endtime_tv;
    @AbIocView(id = R.id.start_tv)
    private TextView start_tv;
    @AbIocView(id = R.id.end_tv)
    private TextView end_tv;
    @AbIocView(id = R.id.cancel_btn)
    private Button cancel_btn;
    @AbIocView(id = R.id.title)
    private TextView title;
    private LodingWaitUtil lodingUtil;
    /**
     * The same list instance is handed to the adapter in onCreate and filled after loading.
     * onItemClick indexes into it by row position, so rows and entries must stay in the same
     * order.
     */
    public List<OrderSend> oslist = new ArrayList<OrderSend>();
    FreeRideDetailAdapter adapter;
    DialogUtil dialogUtil;
    /**
     * Identifier from the intent extra "id", sent as the id parameter by both the load request and
     * the cancel request.
     */
    String id;
    /**
     * Status code from the last successful load; it stays null until a reply arrives.
     */
    String status;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_ride_detail);
        title.setText("顺风车");	
        back.setOnClickListener(this);
        // The list screen puts this extra as a string, so it is read with getStringExtra.
        id=getIntent().getStringExtra("id");
        lodingUtil=new LodingWaitUtil(FreeRideDetailActivity.this);
        // The adapter is built over oslist itself, so entries added during loading are what the
        // list shows after refreshAdapter.
        adapter=new FreeRideDetailAdapter(FreeRideDetailActivity.this,oslist);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        cancel_btn.setOnClickListener(this);
        dialogUtil=new DialogUtil(this);
        // The load starts only after every view and listener is set up, because the response
        // handlers write straight into those views.
        sendRequestGetSend();
    }

    public void sendRequestGetSend(){
        final AbRequestParams params = DConfig.getAbRequestParams("ride.get");
        params.put("id", id);
        AbHttpUtil.getInstance(FreeRideDetailActivity.this).post(DConfig.getUrl(),params,new AbStringHttpResponseListener(){

            @Override
            public void onStart(){
                super.onStart();
                // The wait dialog opened here is closed in onFinish, so it goes away whether the
                // request succeeds or fails.
                lodingUtil.showAlertDialog();
            }
            @Override
            public void onSuccess(int statusCode, String content){
                super.onSuccess(statusCode, content);
                try
                {
                    Log.i("Get 请求返回成功JSON值: ", content);
                    if (!StringUtils.isEmpty(content))
                    {
                        JSONObject jsonObj = new JSONObject(content);
                        // optInt yields 0 when "code" is missing or not numeric, so such a reply
                        // fails the code 100 check and changes nothing on screen.
                        int code = jsonObj.optInt("code");

                        if (code == 100)
                        {
                            JSONObject resultObject=jsonObj.getJSONObject("result");
                            // Date and hour are joined with a fixed ":00" minute part; for example
                            // deadLine "D" with hour "8" shows "D 8:00".
                            endtime_tv.setText(resultObject.getString("deadLine")+" "+resultObject.getString("hour")+":00");
                            start_tv.setText(resultObject.getString("startTitle")+"");
                            end_tv.setText(resultObject.getString("endTitle")+"");
                            status=resultObject.getString("status");
                            // The three checks are independent. Only 0, 1 and 9 set a label, and
                            // only 1 and 9 hide the cancel button, so any other value leaves the
                            // label as laid out and the button visible.
                            if(status.equals("0")){
                                status_tv.setText("待接单");
                            }
                            if(status.equals("1")){
                                status_tv.setText("已接单");
                                cancel_btn.setVisibility(View.GONE);
                            }
                            if(status.equals("9")){
                                status_tv.setText("已撤销");
                                cancel_btn.setVisibility(View.GONE);
                            }
                            // spaceScale arrives as a string and is parsed to an int, so "40" sets
                            // progress 40 and the label "40%". A non-numeric value throws here,
                            // and the catch below skips filling the list.
                            progressbar.setProgress(Integer.parseInt(resultObject.getString("spaceScale")));
                            scale_tv.setText(resultObject.getString("spaceScale")+"%");
                            // Each sendList entry holds an "order" object, which holds a
                            // "merchant" object and a "viceList" array. Each item in viceList
                            // carries its own "category" array of strings.
                            JSONArray array = resultObject.getJSONArray("sendList");
                            for(int i=0;i<array.length();i++){
                                JSONObject osObj=array.getJSONObject(i);
                                JSONObject orderObj=osObj.getJSONObject("order");
                                JSONObject merchantObj=orderObj.getJSONObject("merchant");
                                JSONArray viceArray=orderObj.getJSONArray("viceList");
                                OrderSend orderSend= (OrderSend) CommonUtil.fromJsonToJava(osObj,OrderSend.class);
                                Order order= (Order) CommonUtil.fromJsonToJava(orderObj,Order.class);
                                Merchant merchant= (Merchant) CommonUtil.fromJsonToJava(merchantObj,Merchant.class);
                                // Merchant and vice orders are converted separately from the order
                                // and then attached, so the nested objects are set explicitly
                                // rather than through the order conversion.
                                order.setMerchant(merchant);
                                for(int j=0;j<viceArray.length();j++){
                                    JSONObject viceObj=viceArray.getJSONObject(j);
                                    ViceOrder viceOrder= (ViceOrder) CommonUtil.fromJsonToJava(viceObj,ViceOrder.class);
                                    JSONArray cArray=viceObj.getJSONArray("category");
                                    for (int k=0;k<cArray.length();k++) {
                                        // Category values are copied one string at a time into the
                                        // list the converted ViceOrder already holds.
                                        viceOrder.getCategory().add(cArray.getString(k));
                                    }
                                    order.getViceList().add(viceOrder);
                                }
                                orderSend.setOrder(order);
                                // oslist is appended to and never cleared here; within this class
                                // only onCreate calls this method.
                                oslist.add(orderSend);
                            }
                            Log.i("------oslist-------",oslist.toString());
                            adapter.refreshAdapter(oslist);

                        }
                    }

                }
                catch (Exception e)
                {

                }
            }
            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                super.onFailure(statusCode, content, error);

            }
            @Override
            public void onFinish() {
                super.onFinish();
                lodingUtil.cancelAlertDialog();
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.cancel_btn:
                // The cancel request is sent only from the confirm button of this dialog, never
                // directly from the click.
                dialogUtil.comfirmDialog("是否撤销该顺风车订单？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendcancelrequest();
                    }
                });
                break;
        }
    }
    private void sendcancelrequest() {
        final AbRequestParams params = DConfig.getAbRequestParams("ride.cancel");
        params.put("id", id);
        AbHttpUtil.getInstance(FreeRideDetailActivity.this).post(DConfig.getUrl(),params,new AbStringHttpResponseListener(){

            @Override
            public void onStart(){
                super.onStart();
                lodingUtil.showAlertDialog();
            }
            @Override
            public void onSuccess(int statusCode, String content){
                super.onSuccess(statusCode, content);
                try
                {
                    Log.i("Get 请求返回成功JSON值: ", content);
                    if (!StringUtils.isEmpty(content))
                    {
                        JSONObject jsonObj = new JSONObject(content);
                        int code = jsonObj.optInt("code");
                        if (code == 100)
                        {
                            // The server's "solution" text is shown for both outcomes. Only code
                            // 100 closes the screen, and the list screen reloads whenever this one
                            // returns.
                            showToast(jsonObj.getString("solution"));
                            finish();
                        }else{
                            showToast(jsonObj.getString("solution"));
                        }
                    }

                }
                catch (Exception e)
                {
                    // A reply that is not valid JSON or lacks "solution" ends here, and its
                    // exception message is shown instead.
                    showToast(e.getMessage());
                }
            }
            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                super.onFailure(statusCode, content, error);

            }
            @Override
            public void onFinish() {
                super.onFinish();
                lodingUtil.cancelAlertDialog();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        OrderSend send=oslist.get(position);
        // Status "9" marks a revoked ride, so its sends cannot be opened. Before the first reply
        // status is null, and "9".equals(null) is false, so rows are not blocked.
        if(!"9".equals(status)){
            Intent intent = new Intent(FreeRideDetailActivity.this, OrderSendDetailActivity.class);
            // putExtra takes the entity whole, which compiles only because OrderSend is
            // Serializable or Parcelable.
            intent.putExtra("entity",send);
            startActivity(intent);
        }else{
            showToast("您已撤销顺风单，不能查看!!!");
        }
    }
}
