/*
 * Form for publishing a return ride for the order passed in the "order" extra. initView takes the
 * end point from the receiver of the last vice order and joins the non-blank categories of all
 * vice orders. Three pickers then fill deadLine, hour and spaceScale as strings. Submit checks
 * those three in order and, when all are set, posts them with the order's start point to
 * "ride.save". A reply with code 100 sets RESULT_OK and closes the screen.
 */
package com.melvatia.lbanma.activity.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.melvatia.lbanma.BaseActivity;
import com.melvatia.lbanma.BaseApplication;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.config.DConfig;
import com.melvatia.lbanma.entity.Order;
import com.melvatia.lbanma.entity.ViceOrder;
import com.melvatia.lbanma.utils.StringUtils;

import org.json.JSONObject;

/**
 * 发布顺风车：路线取自订单（取货点 -> 最后一个收货点），司机选截止日期、时间和剩余空间
 */
public class FreeRideAddActivity extends BaseActivity implements View.OnClickListener {

	@AbIocView(id = R.id.title)
	private TextView title;
	@AbIocView(id = R.id.start_tv)
	private TextView start_tv;
	@AbIocView(id = R.id.end_tv)
	private TextView end_tv;
	@AbIocView(id = R.id.date_tv)
	private TextView date_tv;
	@AbIocView(id = R.id.hour_tv)
	private TextView hour_tv;
	@AbIocView(id = R.id.scale_tv)
	private TextView scale_tv;
	@AbIocView(id = R.id.submit_btn)
	private Button submit_btn;

	private Order order;
	//截止日期 yyyy/MM/dd
	private String deadLine = "";
	//截止时间 0-23点
	private String hour = "";
	//剩余空间 百分比
	private String spaceScale = "";
	//货物种类
	private String category = "";
	//终点：最后一个收货点
	private String endTitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freeride_add_activity);
		title.setText("发布顺风车");
		// The order must be present, because initView reads its vice list right away.
		order = (Order) getIntent().getSerializableExtra("order");
		initView();
	}

	private void initView() {
		// With an empty vice list, endTitle and category both stay "".
		if (order.getViceList().size() > 0) {
			ViceOrder last = order.getViceList().get(order.getViceList().size() - 1);
			endTitle = last.getReciveTitle();
		}
		//各收货点的货物种类，逗号连接
		for (ViceOrder vice : order.getViceList()) {
			String viceCategory = vice.getCategoryString();
			if (StringUtils.isNotBlank(viceCategory)) {
				// Example: the categories "A", blank and "B" give "A,B". A comma is added only
				// when category already holds something.
				category += (category.length() > 0 ? "," : "") + viceCategory;
			}
		}
		start_tv.setText(order.getQuTitle());
		end_tv.setText(endTitle);
		date_tv.setOnClickListener(this);
		hour_tv.setOnClickListener(this);
		scale_tv.setOnClickListener(this);
		submit_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.date_tv:
			showDateDialog();
			break;
		case R.id.hour_tv:
			showHourDialog();
			break;
		case R.id.scale_tv:
			showScaleDialog();
			break;
		case R.id.submit_btn:
			// The checks run in this order, and only the first missing value is reported.
			if (StringUtils.isEmpty(deadLine)) {
				showToast("请选择截止日期");
			} else if (StringUtils.isEmpty(hour)) {
				showToast("请选择截止时间");
			} else if (StringUtils.isEmpty(spaceScale)) {
				showToast("请选择剩余空间");
			} else {
				sendRequestSaveRide();
			}
			break;
		default:
			break;
		}
	}

	//选截止日期
	private void showDateDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_datepicker, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
		view.findViewById(R.id.comfirm_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DatePicker months run from 0 to 11, hence the +1. Month index 0 with day 5
				// formats as "/01/05" after the four-digit year.
				deadLine = String.format("%04d/%02d/%02d", datePicker.getYear(),
						datePicker.getMonth() + 1, datePicker.getDayOfMonth());
				date_tv.setText(deadLine);
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	//选截止时间（整点）
	private void showHourDialog() {
		String[] items = new String[24];
		for (int i = 0; i < 24; i++) {
			items[i] = i + ":00";
		}
		new AlertDialog.Builder(this).setTitle("截止时间").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stored as the bare hour number; picking "7:00" sets hour to "7".
				hour = which + "";
				hour_tv.setText(which + ":00");
			}
		}).show();
	}

	//选剩余空间 10%-100%
	private void showScaleDialog() {
		String[] items = new String[10];
		for (int i = 0; i < 10; i++) {
			items[i] = (i + 1) * 10 + "%";
		}
		new AlertDialog.Builder(this).setTitle("剩余空间").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item index 0 maps to "10" and index 9 to "100", so spaceScale is a percentage
				// without the sign.
				spaceScale = (which + 1) * 10 + "";
				scale_tv.setText(spaceScale + "%");
			}
		}).show();
	}

	public void sendRequestSaveRide() {
		AbRequestParams params = DConfig.getAbRequestParams("ride.save");
		params.put("orderId", order.getId() + "");
		// Needs a logged-in driver, because getDriver holds null after logout.
		params.put("driverId", BaseApplication.getDriver().getId());
		params.put("spaceScale", spaceScale);
		params.put("hour", hour);
		params.put("deadLine", deadLine);
		params.put("category", category);
		params.put("startTitle", order.getQuTitle());
		params.put("startLngti", order.getQuLng() + "");
		params.put("startLati", order.getQuLat() + "");
		//收货点没有坐标，终点只传名称
		params.put("endTitle", endTitle);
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
						showToast(jsonObj.getString("solution"));
						// The server's "solution" text is shown whatever the code; only code 100
						// counts as saved.
						if (jsonObj.optInt("code") == 100) {
							setResult(RESULT_OK);
							finish();
						}
					}
				} catch (Exception e) {
					// A malformed reply or a missing "solution" key ends here, and the exception
					// message is shown as a toast.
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
				// Closes the loading dialog that was opened in onStart.
				removeProgressDialog();
			}
		});
	}
}
