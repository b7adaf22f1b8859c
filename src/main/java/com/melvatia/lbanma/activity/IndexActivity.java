/*
 * Drives the home screen. On creation it sizes a sliding banner and posts a "link.list" request; a
 * successful reply becomes one slide per Link, and playback then starts. The buttons open
 * MainActivity with a "flag" extra that MainActivity parses and hands to its FragmentTabAdapter,
 * ask for confirmation before opening the dialer with the support number, or show a toast.
 * initView also sets push tags and starts the push service. A second Back press within 3 seconds
 * exits through ActivityTack.
 */
package com.melvatia.lbanma.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.ab.view.sliding.AbSlidingPlayView;
import com.baidu.android.pushservice.PushManager;
import com.melvatia.lbanma.ActivityTack;
import com.melvatia.lbanma.BaseActivity;
import com.melvatia.lbanma.BaseApplication;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.config.DConfig;
import com.melvatia.lbanma.config.Macro;
import com.melvatia.lbanma.entity.Link;
import com.melvatia.lbanma.service.Utils;
import com.melvatia.lbanma.utils.CommonUtil;
import com.melvatia.lbanma.utils.DialogUtil;
import com.melvatia.lbanma.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexActivity extends BaseActivity implements View.OnClickListener {
    /**
     * initView calls setOnClickListener on each of these annotated buttons, so they must already
     * be bound to their views in R.layout.home by the time initView runs.
     */
    @AbIocView(id = R.id.home_gas_btn)
    private ImageButton gasBtn;
    @AbIocView(id = R.id.home_goods_btn)
    private ImageButton goodsBtn;
    @AbIocView(id = R.id.home_btn_me)
    private ImageButton homeBtnMe;
    /**
     * Shared by onClick and the dial listener it creates; that listener cancels this same dialog
     * after starting the dialer.
     */
    private DialogUtil dialogUtil;
    @AbIocView(id = R.id.kefu_fbtn)
    private ImageButton kefuBtn;
    /**
     * Set in onCreate before initGallaryView sends the request, because the response callback
     * reaches initScrollData, which inflates each slide with it.
     */
    private LayoutInflater inflate;
    private AbSlidingPlayView mSlidingPlayView;
    /**
     * Filled only by the "link.list" response and read by initScrollData; the list's order is the
     * slide order.
     */
    private List<Link> linkList = new ArrayList();
    @AbIocView(id = R.id.home_order_btn)
    private ImageButton orderBtn;
    /**
     * Set by the first Back press and cleared either by the second press or by the timer 3 seconds
     * later.
     */
    private boolean isWaitingExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content must be set before initGallaryView looks up the banner view, and inflate and
        // dialogUtil are assigned before the request goes out.
        setContentView(R.layout.home);
        this.inflate = getLayoutInflater();
        this.dialogUtil = new DialogUtil(this);
        initGallaryView();
        initView();
    }

    private void initView() {
        this.homeBtnMe.setOnClickListener(this);
        this.orderBtn.setOnClickListener(this);
        this.goodsBtn.setOnClickListener(this);
        this.gasBtn.setOnClickListener(this);
        this.kefuBtn.setOnClickListener(this);
        // Registers push tags from Macro.tags, then starts the push service with the "api_key"
        // meta-data value that Utils.getMetaValue reads.
        PushManager.setTags(this, Macro.tags);
        PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(this, "api_key"));
    }

    private void initGallaryView() {
        // Banner height is two fifths of the screen height with integer division; for example, a
        // 1920 px screen gives 3840 / 5 = 768, and a 1001 px screen gives 2002 / 5 = 400.
        int disHeight = (this.screenHeight * 2) / 5;
        this.mSlidingPlayView = (AbSlidingPlayView) findViewById(R.id.mAbSlidingPlayView);
        // Width is the full screen width; the params are LinearLayout params, matching the
        // banner's parent layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.screenWidth, disHeight);
        this.mSlidingPlayView.setLayoutParams(params);
        this.mSlidingPlayView.setNavHorizontalGravity(Gravity.CENTER);
        // The request goes out last, so the banner is already sized and centered when slides
        // arrive.
        sendRequestGetScrollData();
    }

    /**
     * Builds one slide per Link: image and title. If the list is empty, no slide is added but
     * startPlay is still called.
     */
    private void initScrollData() {
        for (Link en : this.linkList) {
            View mPlayView = this.inflate.inflate(R.layout.play_view_item, null);
            ImageView mPlayImage = (ImageView) mPlayView.findViewById(R.id.mPlayImage);
            TextView mTextView = (TextView) mPlayView.findViewById(R.id.mPlayText);
            // Loads the image through the application's display helper, with img_404 as the
            // fallback drawable.
            BaseApplication.mInstance.display(en.getImage(), mPlayImage, R.drawable.img_404);
            mTextView.setText(en.getTitle());
            this.mSlidingPlayView.addView(mPlayView);
        }
        this.mSlidingPlayView.startPlay();
    }

    // Back key: a second press within 3 seconds exits the app
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every Back press is consumed by returning true, so the default finish never happens
        // here; the app exits only through ActivityTack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.isWaitingExit) {
                this.isWaitingExit = false;
                ActivityTack.getInstanse().exit();
            } else {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                this.isWaitingExit = true;
                final Timer timer = new Timer();
                // The TimerTask runs on the Timer's own thread after 3000 ms, clears the flag, and
                // cancels the timer so the thread ends.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        IndexActivity.this.isWaitingExit = false;
                        timer.cancel();
                    }
                }, 3000L);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.kefu_fbtn:
                // Shows a confirmation dialog with the support number first; the dial itself runs
                // only from the confirm listener.
                this.dialogUtil.comfirmDialog("确定拨打电话" + Macro.KEFU_PHONE, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the "tel:" number filled in; it does
                        // not place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Macro.KEFU_PHONE));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        IndexActivity.this.startActivity(intent);
                        IndexActivity.this.dialogUtil.cancel();
                    }
                });
                return;
            case R.id.home_btn_me:
                // The three MainActivity buttons differ only in the flag: "3" here, "1" for goods,
                // and "2" for orders. MainActivity parses it with Integer.parseInt.
                intent.setClass(this, MainActivity.class);
                intent.putExtra("flag", "3");
                startActivity(intent);
                return;
            case R.id.home_goods_btn:
                intent.setClass(this, MainActivity.class);
                intent.putExtra("flag", "1");
                startActivity(intent);
                return;
            case R.id.home_order_btn:
                intent.setClass(this, MainActivity.class);
                intent.putExtra("flag", "2");
                startActivity(intent);
                return;
            case R.id.home_gas_btn:
                // This button only shows a toast and opens nothing.
                showToast("敬请期待");
                return;
            default:
                return;
        }
    }

    private void sendRequestGetScrollData() {
        // Posts the "link.list" method with id "19" to DConfig.getUrl().
        AbRequestParams params = DConfig.getAbRequestParams("link.list");
        params.put("id", "19");
        AbHttpUtil.getInstance(this).post(DConfig.getUrl(), params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
                super.onStart();
                // Shows the progress dialog when the request starts; onFinish removes it.
                IndexActivity.this.showProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    Log.i("Get 请求返回成功JSON值: ", content);
                    if (!StringUtils.isEmpty(content)) {
                        JSONObject jsonObj = new JSONObject(content);
                        // Code 100 means success. Any other code shows the server's "solution"
                        // text. An empty body does nothing.
                        if (jsonObj.optInt("code") != 100) {
                            IndexActivity.this.showToast(jsonObj.getString("solution"));
                        } else {
                            JSONArray array = jsonObj.getJSONArray("results");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject linkJson = array.getJSONObject(i);
                                // Each element of "results" is mapped to a Link by
                                // CommonUtil.fromJsonToJava and appended, then the slides are
                                // built once.
                                Link en = (Link) CommonUtil.fromJsonToJava(linkJson, Link.class);
                                IndexActivity.this.linkList.add(en);
                            }
                            IndexActivity.this.initScrollData();
                        }
                    }
                } catch (Exception e) {
                    // Any parsing or mapping error shows its message as a toast, and no slides are
                    // built.
                    IndexActivity.this.showToast(e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                super.onFailure(statusCode, content, error);
                // Shows the network error's message; onFinish still removes the progress dialog.
                IndexActivity.this.showToast(error.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                IndexActivity.this.removeProgressDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
