/*
 * Hosts four fragments behind four radio buttons through FragmentTabAdapter, picking the first one
 * from the "flag" extra. onCreate also starts the push service, runs CommonUtil.update, and starts
 * a location client with a 60000 ms scan span. Each location fix is stored in poiLati and
 * poiLongti and then sent as a "user.savePoi" request, but only while BaseApplication holds a
 * driver. The static instance points to the latest created activity. Back needs two presses within
 * 3 seconds to exit.
 */
package com.melvatia.lbanma.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.melvatia.lbanma.ActivityTack;
import com.melvatia.lbanma.BaseActivity;
import com.melvatia.lbanma.BaseApplication;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.activity.tab.TabHomeFragment;
import com.melvatia.lbanma.activity.tab.TabOrderFragment;
import com.melvatia.lbanma.activity.tab.TabPersonalFragment;
import com.melvatia.lbanma.activity.tab.TabSendFragment;
import com.melvatia.lbanma.adapter.FragmentTabAdapter;
import com.melvatia.lbanma.config.DConfig;
import com.melvatia.lbanma.config.Macro;
import com.melvatia.lbanma.service.Utils;
import com.melvatia.lbanma.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Assigned in onCreate, so it refers to the most recently created MainActivity.
     */
    public static MainActivity instance;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;
    private RadioButton rb4;
    public FragmentTabAdapter tabAdapter;
    @AbIocView(id = R.id.tab_content)
    FrameLayout tab_content;
    /**
     * The index in this list pairs each fragment with the radio button at the same index in
     * rbList.
     */
    public List<Fragment> fragments = new ArrayList();
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();
    private boolean isWaitingExit = false;

    @Override
    @SuppressLint({"NewApi"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // The order matters: home, send, order, personal line up with buttons a to d.
        this.fragments.add(new TabHomeFragment());
        this.fragments.add(new TabSendFragment());
        this.fragments.add(new TabOrderFragment());
        this.fragments.add(new TabPersonalFragment());
        setContentView(R.layout.main_activity);
        this.rb1 = (RadioButton) findViewById(R.id.tab_rb_a);
        this.rb2 = (RadioButton) findViewById(R.id.tab_rb_b);
        this.rb3 = (RadioButton) findViewById(R.id.tab_rb_c);
        this.rb4 = (RadioButton) findViewById(R.id.tab_rb_d);
        List<RadioButton> rbList = new ArrayList<>();
        rbList.add(this.rb1);
        rbList.add(this.rb2);
        rbList.add(this.rb3);
        rbList.add(this.rb4);
        Bundle extras = getIntent().getExtras();
        String flag = extras.getString("flag");
        // A missing flag gives index 0. "2" gives 2. A non-numeric value makes parseInt throw
        // NumberFormatException.
        int from = flag == null ? 0 : Integer.parseInt(flag);
        // The adapter receives the tab_content container id, the fragments, the buttons and the
        // starting index.
        this.tabAdapter = new FragmentTabAdapter(this, this.fragments, R.id.tab_content, rbList, from);
        this.tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
            @Override
            public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
                // The extra listener only prints the selected index.
                System.out.println("Extra---- " + index + " checked!!! ");
            }
        });
        PushManager.setTags(this, Macro.tags);
        PushManager.startWork(this, 0, Utils.getMetaValue(this, "api_key"));
        CommonUtil.update(this);
        // The listener is registered before InitLocation starts the client, so no early fix is
        // missed.
        this.mLocationClient = new LocationClient(getApplicationContext());
        this.mLocationClient.registerLocationListener(this.myListener);
        InitLocation();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        // Stops the location client before the activity is torn down, so fixes no longer arrive
        // and trigger savePoi requests.
        this.mLocationClient.stop();
        super.onDestroy();
    }

    // Back key: a second press within 3 seconds exits the app
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.isWaitingExit) {
                this.isWaitingExit = false;
                ActivityTack.getInstanse().exit();
            } else {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                this.isWaitingExit = true;
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        MainActivity.this.isWaitingExit = false;
                        timer.cancel();
                    }
                }, 3000L);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void InitLocation() {
        LocationClientOption option = new LocationClientOption();
        // High-accuracy mode with a scan span of 60000 ms, that is, one fix requested per minute.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setScanSpan(60000);
        this.mLocationClient.setLocOption(option);
        this.mLocationClient.start();
    }

    /**
     * Each fix overwrites both coordinates and immediately attempts an upload.
     */
    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            MainActivity.this.poiLati = location.getLatitude();
            MainActivity.this.poiLongti = location.getLongitude();
            MainActivity.this.sendRequestSavePoi();
        }
    }

    /**
     * Both start as null, which keeps sendRequestSavePoi from sending anything before the first
     * fix.
     */
    private Double poiLati = null;
    private Double poiLongti = null;

    /**
     * Sends only when a driver is logged in and both coordinates are set; otherwise it returns
     * silently. Coordinates are sent as strings through concatenation, so 31.2304 becomes
     * "31.2304".
     */
    public void sendRequestSavePoi() {
        if (BaseApplication.getDriver() != null) {
            AbRequestParams params = DConfig.getAbRequestParams("user.savePoi");
            if (this.poiLati != null && this.poiLongti != null) {
                params.put("id", BaseApplication.getDriver().getUserId());
                params.put("lati", this.poiLati + "");
                params.put("longti", this.poiLongti + "");
                // The response is only logged; failures are passed to the superclass and nothing
                // else is done.
                AbHttpUtil.getInstance(this).post(DConfig.getUrl(), params, new AbStringHttpResponseListener() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        Log.i("Get 请求返回成功JSON值: ", content);
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        super.onFailure(statusCode, content, error);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
            }
        }
    }
}
