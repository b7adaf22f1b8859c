/*
 * Shows the current driver's vehicle details and three document photos, all read from
 * BaseApplication.getDriver(). Tapping a photo opens DragImageActivity with a caption and the bare
 * image URL. The right button asks for confirmation and then opens CompleteActivity so the driver
 * can verify again. Nothing here changes the driver data. The screen only reads it and hands URLs
 * to other screens.
 */
package com.melvatia.lbanma.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.melvatia.lbanma.BaseActivity;
import com.melvatia.lbanma.BaseApplication;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.activity.common.DragImageActivity;
import com.melvatia.lbanma.utils.DialogUtil;

/*
 * 车辆信息
 */
public class CarInfoActivity extends BaseActivity implements View.OnClickListener {
	@AbIocView(id = R.id.right_btn)
	private Button right_btn;
	@AbIocView(id = R.id.back_btn)
	private Button back_btn;
	@AbIocView(id = R.id.title)
	private TextView title;
	@AbIocView(id = R.id.vehicle_phone_tv)
	private TextView vehicle_phone_tv;
	@AbIocView(id = R.id.vehicle_type_tv)
	private TextView vehicle_type_tv;
	@AbIocView(id = R.id.vehicle_long_tv)
	private TextView vehicle_long_tv;
	@AbIocView(id = R.id.vehicle_weight_tv)
	private TextView vehicle_weight_tv;
	@AbIocView(id = R.id.vehicle_num_tv)
	private TextView vehicle_num_tv;
	@AbIocView(id = R.id.vehicle_driving_licence_tv)
	private ImageView vehicle_driving_licence_tv;
	@AbIocView(id = R.id.driving_licence_tv)
	private ImageView driving_licence_tv;
	@AbIocView(id = R.id.vehicle_chetou_iv)
	private ImageView vehicle_chetou_iv;
	/**
	 * Created in onCreate before any click can reach setAuthTv, which depends on it.
	 */
	private DialogUtil dialogUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_info);
		dialogUtil = new DialogUtil(CarInfoActivity.this);
		initView();
	}

	private void initView() {
		title.setText("我的车辆");
		back_btn.setOnClickListener(this);
		right_btn.setOnClickListener(this);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setText("重新认证");
		vehicle_phone_tv.setText(BaseApplication.getDriver().getVehiclephone());
		vehicle_type_tv.setText(BaseApplication.getDriver().getVehicletype());
		// Length and weight are shown with metre and tonne units appended to the raw values.
		vehicle_long_tv.setText(BaseApplication.getDriver().getVehicleLonge() + "米");
		vehicle_weight_tv.setText(BaseApplication.getDriver().getVehicleWeight() + "吨");
		vehicle_num_tv.setText(BaseApplication.getDriver().getVehicleNum());
		// The appended query asks the image host for a 200 by 200 thumbnail. The full-screen view
		// in onClick passes the URL without it. img_404 is passed as the drawable argument for
		// each display call.
		BaseApplication.mInstance.display(BaseApplication.getDriver().getVehicleLicence() + "?imageView2/1/w/200/h/200/q/100",
				vehicle_driving_licence_tv, R.drawable.img_404);
		BaseApplication.mInstance.display(BaseApplication.getDriver().getDriverImg() + "?imageView2/1/w/200/h/200/q/100",
				driving_licence_tv, R.drawable.img_404);
		BaseApplication.mInstance.display(BaseApplication.getDriver().getVehicleImg() + "?imageView2/1/w/200/h/200/q/100",
				vehicle_chetou_iv, R.drawable.img_404);
		// The image views are registered as click targets so onClick can open each photo full
		// screen.
		vehicle_driving_licence_tv.setOnClickListener(this);
		driving_licence_tv.setOnClickListener(this);
		vehicle_chetou_iv.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.driving_licence_tv:
			// The intent declared in this case stays in scope for the later cases of the switch.
			// Each of those cases assigns a fresh Intent before using it.
			Intent intent = new Intent();
			intent.setClass(this, DragImageActivity.class);
			intent.putExtra("title", "驾驶证");
			intent.putExtra("imageUrl", BaseApplication.getDriver().getDriverImg());
			startActivity(intent);
			break;
		case R.id.vehicle_driving_licence_tv:
			intent = new Intent();
			intent.setClass(this, DragImageActivity.class);
			intent.putExtra("title", "行驶证");
			intent.putExtra("imageUrl", BaseApplication.getDriver().getVehicleLicence());
			startActivity(intent);
			break;
		case R.id.vehicle_chetou_iv:
			intent = new Intent();
			intent.setClass(this, DragImageActivity.class);
			intent.putExtra("title", "车头照");
			intent.putExtra("imageUrl", BaseApplication.getDriver().getVehicleImg());
			startActivity(intent);
			break;
		case R.id.back_btn:
			// RESULT_CANCELED tells a caller that started this screen for a result that nothing
			// was changed.
			setResult(RESULT_CANCELED);
			this.finish();
			break;
		case R.id.right_btn:
			setAuthTv();
			break;
		default:
			break;
		}

	}

	/**
	 * 认证
	 */
	private void setAuthTv() {
		// The message warns that verifying again voids the current status and blocks orders until
		// it is approved. Only the confirm action has a handler. It closes the dialog and then
		// opens CompleteActivity, leaving this screen on the back stack.
		dialogUtil.comfirmDialog("重新认证会导致当前的认证状态失效，在认证通过之前无法几接受订单，是否立即认证？", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogUtil.cancel();
				Intent intent = new Intent();
				intent.setClass(CarInfoActivity.this, CompleteActivity.class);
				startActivity(intent);
			}
		});

	}
}
