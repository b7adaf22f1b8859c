/*
 * Shows one merchant's details. onCreate takes a long "id" from the intent extras and calls
 * sendRequestGetMerchant, which posts "merchant.getById". On code 100 the reply's result is
 * converted into the merchant field and initView fills the labels. Tapping the phone row passes
 * the shown number to DialogUtil.callPhone. Tapping the storefront image opens DragImageActivity
 * with its URL, and back finishes with RESULT_CANCELED.
 */
package com.melvatia.lbanma.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.melvatia.lbanma.BaseActivity;
import com.melvatia.lbanma.BaseApplication;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.activity.common.DragImageActivity;
import com.melvatia.lbanma.config.DConfig;
import com.melvatia.lbanma.entity.Merchant;
import com.melvatia.lbanma.utils.CommonUtil;
import com.melvatia.lbanma.utils.DialogUtil;
import com.melvatia.lbanma.utils.StringUtils;

import org.json.JSONObject;

public class MerchantInfoActivity extends BaseActivity implements View.OnClickListener {
    @AbIocView(id = R.id.back_btn)
    private Button back_btn;

    @AbIocView(id = R.id.title)
    private TextView title;
    @AbIocView(id = R.id.mentou_tv)
    private ImageView mentou_tv;
    @AbIocView(id = R.id.brand_tv)
    private TextView brand_tv;
    @AbIocView(id = R.id.business_tv)
    private TextView business_tv;
    @AbIocView(id = R.id.name_tv)
    private TextView name_tv;
    @AbIocView(id = R.id.phone_tv)
    private TextView phone_tv;
    @AbIocView(id = R.id.mallname_tv)
    private TextView mallname_tv;
    @AbIocView(id = R.id.phone_rl)
    private RelativeLayout phone_rl;
    DialogUtil dialogUtil;
    /**
     * Null until a successful load. Read by initView and by the image click, and both run only
     * after it is set.
     */
    private Merchant merchant;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merchant_info);
        title.setText("商家信息");
        back_btn.setOnClickListener(this);
        dialogUtil=new DialogUtil(this);
        // getExtras must not be null here. Bundle.getLong returns 0 when the key is absent, so a
        // missing id is requested as "0".
        Long id=getIntent().getExtras().getLong("id");
        Log.i("---tag----", ""+id);
        // The id goes out as its decimal string; for example 42 becomes "42".
        sendRequestGetMerchant(id+"");
    }

    /**
     * Called only from the success branch, after merchant has been assigned.
     */
    private void initView() {
        brand_tv.setText(merchant.getBrand());
        business_tv.setText(merchant.getBusiness());
        name_tv.setText(merchant.getName());
        phone_tv.setText(merchant.getPhone());
        mallname_tv.setText(merchant.getMallName());
        // The phone row and image listeners are registered here rather than in onCreate, so
        // neither click can run before merchant exists.
        phone_rl.setOnClickListener(this);
        // Without an image URL, the image view gets no click listener and keeps its layout
        // content.
        if(merchant.getImgs()!=null){
            // The query suffix is added only for this preview. The full-screen viewer is given the
            // URL without it.
            BaseApplication.mInstance.display(merchant.getImgs()+"?imageView2/1/w/200/h/200/q/100", mentou_tv, R.drawable.img_404);
            mentou_tv.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.mentou_tv:
                Intent intent = new Intent();
                intent.setClass(this, DragImageActivity.class);
                intent.putExtra("title","门头照");
                intent.putExtra("imageUrl",merchant.getImgs());
                startActivity(intent);
                break;
            case R.id.phone_rl:
                // The number comes from phone_tv, which initView filled from merchant.getPhone().
                dialogUtil.callPhone(String.valueOf(phone_tv.getText()));
                break;

            default:
                break;
        }
    }
    public void sendRequestGetMerchant(String id){
        final AbRequestParams params = DConfig.getAbRequestParams("merchant.getById");
        params.put("id", id);
        AbHttpUtil.getInstance(MerchantInfoActivity.this).post(DConfig.getUrl(),params,new AbStringHttpResponseListener(){

            @Override
            public void onStart(){
                super.onStart();
                // The progress dialog is removed in onFinish, which runs after both success and
                // failure.
                showProgressDialog();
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
                            JSONObject merchantObj=jsonObj.getJSONObject("result");
                            merchant=(Merchant) CommonUtil.fromJsonToJava(merchantObj, Merchant.class);
                            initView();
                        }else{
                            // Any code other than 100 shows the server's "solution" text and
                            // leaves the labels unfilled.
                            showToast(jsonObj.getString("solution"));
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
