/*
 * Lists the driver's free rides page by page under three status tabs. A tab click, a header pull
 * and a return from the detail screen each reset page to 1, clear mList and call
 * sendRequestGetOrder. A footer pull only increments page, so its results are appended.
 * sendRequestGetOrder posts "ride.list" with the driver id, tab status and page, adds each
 * returned item to mList, and toggles the empty message. Tapping a row opens
 * FreeRideDetailActivity for that ride's id with request code DETAIL.
 */
package com.melvatia.lbanma.activity.order;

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
import com.melvatia.lbanma.adapter.FreeRideAdapter;
import com.melvatia.lbanma.config.DConfig;
import com.melvatia.lbanma.entity.FreeRide;
import com.melvatia.lbanma.utils.CommonUtil;
import com.melvatia.lbanma.utils.LodingWaitUtil;
import com.melvatia.lbanma.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的顺风车列表
 */
public class FreeRideListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    @AbIocView(id = R.id.back_btn)
    private Button back;
    @AbIocView(id = R.id.title)
    private TextView title;
    @AbIocView(id = R.id.left1_rb)
    private RadioButton left1_rb;
    @AbIocView(id = R.id.left2_rb)
    private RadioButton left2_rb;
    @AbIocView(id = R.id.left3_rb)
    private RadioButton left3_rb;
    @AbIocView(id = R.id.sendListView)
    private ListView listView;
    @AbIocView(id = R.id.empty_tv)
    private TextView empty_tv;

    @AbIocView(id = R.id.mPullRefreshView)
    private AbPullToRefreshView mAbPullToRefreshView;
    private LodingWaitUtil lodingUtil;
    /**
     * One-based page number sent as pageNo; reset to 1 by every full reload.
     */
    private int page=1;
    /**
     * Shared with the adapter and indexed by row position in onItemClick.
     */
    private List<FreeRide> mList=new ArrayList<FreeRide>();
    private FreeRideAdapter adapter;
    /**
     * Selected tab index, 0 to 2, turned into the status filter in sendRequestGetOrder.
     */
    int current=0;
    /**
     * Buttons are added in tab order, so list indexes 0, 1 and 2 match the values passed to
     * setBtnStatus.
     */
    List<RadioButton> btns=new ArrayList<RadioButton>();
    public static final int DETAIL=10001;//详情页请求码
    public ListView freerideList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.freeride_list_activity);
        initview();
    }
    private void initview() {
        back.setOnClickListener(this);
        btns.add(left1_rb);
        btns.add(left2_rb);
        btns.add(left3_rb);
        title.setText("我的顺风车");
        if(adapter==null){
            adapter=new FreeRideAdapter(FreeRideListActivity.this, mList);
            listView.setAdapter(adapter);
        }
        left1_rb.setOnClickListener(this);
        left2_rb.setOnClickListener(this);
        left3_rb.setOnClickListener(this);
        lodingUtil=new LodingWaitUtil(FreeRideListActivity.this);
        mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                // The list is emptied and redrawn before the request so stale rows do not stay
                // visible while page 1 loads.
                page=1;
                mList.clear();
                adapter.refreshAdapter(mList);
                sendRequestGetOrder();
            }
        });
        mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(AbPullToRefreshView view) {
                // The page number is raised before the request, and onFailure lowers it again if
                // the load fails.
                page++;
                sendRequestGetOrder();
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        sendRequestGetOrder();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.left1_rb:
                setBtnStatus(0);
                break;
            case R.id.left2_rb:
                setBtnStatus(1);
                break;
            case R.id.left3_rb:
                setBtnStatus(2);
                break;
        }
    }
    /**
     * Checks the chosen button and unchecks the others by hand, then reloads page 1 for the new
     * tab so rows from the old filter are not mixed in.
     */
    private  void setBtnStatus(int k){
        current=k;
        for(int i=0;i<btns.size();i++){
            if(i==k){
                btns.get(i).setChecked(true);
            }else{
                btns.get(i).setChecked(false);
            }
        }
        page = 1;
        mList.clear();
        adapter.refreshAdapter(mList);
        sendRequestGetOrder();
    }
    public void sendRequestGetOrder(){
        final AbRequestParams params = DConfig.getAbRequestParams("ride.list");
        params.put("driverId", BaseApplication.getDriver().getId());
        // The tab index maps to the server status: 0 sends "0", 1 sends "1", and 2 sends "9", the
        // code the detail screen treats as revoked.
        if(current==2){
            params.put("status", "9");
        }else{
            params.put("status", current+"");
        }
        params.put("pageNo",page+"");
        AbHttpUtil.getInstance(FreeRideListActivity.this).post(DConfig.getUrl(),params,new AbStringHttpResponseListener(){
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
                            // This endpoint returns its items under "results", unlike the single
                            // "result" object read by the detail screen.
                            JSONArray array = jsonObj.getJSONArray("results");
                            for(int i=0;i<array.length();i++){
                                JSONObject rideObj=array.getJSONObject(i);
                                FreeRide freeride= (FreeRide) CommonUtil.fromJsonToJava(rideObj,FreeRide.class);
                                mList.add(freeride);
                            }
                            Log.i("------oslist-------",mList.toString());
                            adapter.refreshAdapter(mList);
                            // The empty message shows only when page 1 brings nothing. If a later
                            // page is empty, the rows already in mList stay visible.
                            if (page == 1 && mList.size() == 0) {
                                empty_tv.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            } else {
                                empty_tv.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }

                        }
                    }

                }
                catch (Exception e)
                {
                    showToast(e.getMessage());
                }
            }
            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                super.onFailure(statusCode, content, error);
                // A failed footer pull gives its page back, so the next pull asks for it again.
                page = Math.max(1, page - 1);
                showToast(error.getMessage());
            }
            @Override
            public void onFinish() {
                super.onFinish();
                lodingUtil.cancelAlertDialog();
                // Both pull indicators are completed here because either kind of pull may have
                // started this load, and onFinish runs after success and failure alike.
                mAbPullToRefreshView.onHeaderRefreshComplete();
                mAbPullToRefreshView.onFooterRefreshComplete();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent=new Intent(FreeRideListActivity.this,FreeRideDetailActivity.class);
        // The id is passed as a string to match getStringExtra on the detail screen.
        intent.putExtra("id", mList.get(position).getId()+"");
        startActivityForResult(intent, DETAIL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case DETAIL:
                page = 1;
                mList.clear();
                adapter.refreshAdapter(mList);
                sendRequestGetOrder();
                break;
            default:
                break;
        }
    }
}
