/*
 * A splash screen that decides where to go next. With saved credentials it posts "driver.logon";
 * on success it stores the session id and a Driver built from the reply, then opens
 * UserGuideActivity on first run or MainActivity otherwise. Without saved credentials it waits 2
 * seconds and opens LoginActivity. A non-100 code, a parsing error or a network failure also lands
 * on LoginActivity. The incoming "flag" extra is passed on each time.
 */
package com.melvatia.lbanma.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.melvatia.lbanma.BaseActivity;
import com.melvatia.lbanma.BaseApplication;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.activity.user.LoginActivity;
import com.melvatia.lbanma.config.DConfig;
import com.melvatia.lbanma.config.Macro;
import com.melvatia.lbanma.entity.Driver;
import com.melvatia.lbanma.entity.Vehicle;
import com.melvatia.lbanma.utils.CommonUtil;
import com.melvatia.lbanma.utils.SharePreferenceUtil;
import com.melvatia.lbanma.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomActivity extends BaseActivity {
    /**
     * Stays null when the launching intent has no extras.
     */
    private String flag;
    /**
     * Opened on the preferences file named DATA_YIXING, from which the saved and first-run flags
     * and the credentials are read.
     */
    private SharePreferenceUtil spUtil;
    /**
     * Reused by the LoginActivity fallback paths.
     */
    Intent intent = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_layout);
        this.spUtil = new SharePreferenceUtil(this, "DATA_YIXING");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.flag = bundle.getString("flag");
        }
        if (this.spUtil.getisSave()) {
            sendRequestLogin();
        } else {
            // The Runnable runs on the main thread's looper after 2000 ms, then the splash
            // finishes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    WelcomActivity.this.intent = new Intent(WelcomActivity.this, LoginActivity.class);
                    WelcomActivity.this.intent.putExtra("flag", WelcomActivity.this.flag);
                    WelcomActivity.this.startActivity(WelcomActivity.this.intent);
                    WelcomActivity.this.finish();
                }
            }, 2000L);
        }
    }

    private void sendRequestLogin() {
        AbRequestParams params = DConfig.getAbRequestParams("driver.logon");
        // Sends the saved login name and password.
        params.put("loginName", this.spUtil.getLoginName());
        params.put("password", this.spUtil.getPassword());
        AbHttpUtil.getInstance(this).post(DConfig.getUrl(), params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    if (!StringUtils.isEmpty(content)) {
                        JSONObject jsonObj = new JSONObject(content);
                        // On a non-100 code, shows "solution" and goes to LoginActivity; the
                        // return skips the success path.
                        if (jsonObj.optInt("code") != 100) {
                            WelcomActivity.this.showToast(jsonObj.getString("solution"));
                            WelcomActivity.this.intent = new Intent(WelcomActivity.this, LoginActivity.class);
                            WelcomActivity.this.intent.putExtra("flag", WelcomActivity.this.flag);
                            WelcomActivity.this.startActivity(WelcomActivity.this.intent);
                            WelcomActivity.this.finish();
                            return;
                        }
                        // Keeps the session id in the static Macro.sessionId for later requests.
                        Macro.sessionId = jsonObj.optString("sessionId");
                        JSONObject userObj = jsonObj.optJSONObject("user");
                        Driver driver = (Driver) CommonUtil.fromJsonToJava(userObj, Driver.class);
                        // Every vehicle writes to the same driver fields, so the last one wins;
                        // with two vehicles, the second one's values remain. An empty array leaves
                        // these fields as mapped from "user".
                        JSONArray vehicleList = userObj.getJSONArray("vehicleList");
                        for (int i = 0; i < vehicleList.length(); i++) {
                            Vehicle vehicle = (Vehicle) CommonUtil.fromJsonToJava(vehicleList.getJSONObject(i), Vehicle.class);
                            driver.setVehicleLonge(vehicle.getCarLong());
                            driver.setVehicleNum(vehicle.getNum());
                            driver.setVehiclephone(vehicle.getPhone());
                            driver.setVehicletype(vehicle.getType());
                            driver.setVehicleWeight(vehicle.getWeight());
                            driver.setVehicleImg(vehicle.getImg());
                            driver.setVehicleLicence(vehicle.getDrivingLicence());
                        }
                        Log.i("driver", driver.toString());
                        // Stores the driver globally; MainActivity.sendRequestSavePoi checks for
                        // this value before uploading a location.
                        BaseApplication.setDriver(driver);
                        Intent intent = new Intent();
                        if (WelcomActivity.this.spUtil.getisFirst()) {
                            intent.setClass(WelcomActivity.this, UserGuideActivity.class);
                        } else {
                            // Only the MainActivity path gets FLAG_ACTIVITY_NEW_TASK.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setClass(WelcomActivity.this, MainActivity.class);
                        }
                        // Normalizes the flag: "1" stays "1", and anything else, null included,
                        // becomes "0". MainActivity then parses these to index 1 or 0.
                        if (WelcomActivity.this.flag != null && WelcomActivity.this.flag.equals("1")) {
                            intent.putExtra("flag", "1");
                        } else {
                            intent.putExtra("flag", "0");
                        }
                        WelcomActivity.this.startActivity(intent);
                        WelcomActivity.this.finish();
                    }
                } catch (Exception e) {
                    WelcomActivity.this.showToast(e.getMessage());
                    WelcomActivity.this.intent = new Intent(WelcomActivity.this, LoginActivity.class);
                    WelcomActivity.this.intent.putExtra("flag", WelcomActivity.this.flag);
                    WelcomActivity.this.startActivity(WelcomActivity.this.intent);
                    WelcomActivity.this.finish();
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                super.onFailure(statusCode, content, error);
                // A network failure shows the error message and also falls back to LoginActivity
                // with the original flag.
                WelcomActivity.this.showToast(error.getMessage());
                WelcomActivity.this.intent = new Intent(WelcomActivity.this, LoginActivity.class);
                WelcomActivity.this.intent.putExtra("flag", WelcomActivity.this.flag);
                WelcomActivity.this.startActivity(WelcomActivity.this.intent);
                WelcomActivity.this.finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
