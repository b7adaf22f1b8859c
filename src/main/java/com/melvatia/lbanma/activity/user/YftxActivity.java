/*
 * Lets the driver withdraw the whole freight balance to a bank account. initView fills the form
 * from the last bank name and card saved in the "bank" preferences, and from the driver held by
 * BaseApplication. The payee button and the bank field fill it from a history screen or from a
 * wheel dialog. Submitting checks the balance against the minimum and asks for confirmation.
 * sendRequestWithdrawal then saves the bank details and posts the request; on code 100 it updates
 * the cached driver and closes the screen.
 */
package com.melvatia.lbanma.activity.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.melvatia.lbanma.BaseActivity;
import com.melvatia.lbanma.BaseApplication;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.config.DConfig;
import com.melvatia.lbanma.entity.Payee;
import com.melvatia.lbanma.utils.DialogUtil;
import com.melvatia.lbanma.utils.StringUtils;
import com.melvatia.lbanma.utils.WheelDialogUtil;

import java.util.Date;

import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONObject;

public class YftxActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code that links the payee history screen to its branch in onActivityResult.
	 */
	private static final int RESULT_FOR_PAYEE_CODE = 1111;

	@AbIocView(id = R.id.title)
	private TextView titleTv;
	@AbIocView(id = R.id.right_btn)
	private Button txDetail_bt;
	@AbIocView(id = R.id.balance_tv)
	private TextView balance_tv;
	@AbIocView(id = R.id.tx_amount_tv)
	private TextView tx_amount_tv;
	@AbIocView(id = R.id.name_et)
	private EditText name_et;
	@AbIocView(id = R.id.bankcard_et)
	private EditText bankcard_et;
	@AbIocView(id = R.id.bankname_et)
	private TextView bankname_et;
	@AbIocView(id = R.id.submit_btn)
	private Button submit_btn;
	@AbIocView(id = R.id.payee_btn)
	private Button payee_btn;
	private DialogUtil dialogUtil;

	/**
	 * The preferences file "bank" keeps the last bank name and card number; it is read in initView
	 * and written just before each withdrawal request.
	 */
	SharedPreferences mySharedPreferences;
	SharedPreferences.Editor editor;
	private WheelDialogUtil wheelDialogUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yftx);
		mySharedPreferences = YftxActivity.this.getSharedPreferences("bank",
				MODE_PRIVATE);
		editor = mySharedPreferences.edit();
		wheelDialogUtil = new WheelDialogUtil(this);
		dialogUtil = new DialogUtil(this);
		initView();
	}

	/**
	 * 初始化 视图
	 */
	private void initView() {

		// Both default to an empty string before the first withdrawal, which leaves the fields
		// blank.
		String bankname = mySharedPreferences.getString("bankname", "");
		String bankcard = mySharedPreferences.getString("bankcard", "");
		bankcard_et.setText(bankcard);
		bankname_et.setText(bankname);
		titleTv.setText("运费提现");
		txDetail_bt.setVisibility(View.VISIBLE);
		txDetail_bt.setText("提现记录");
		txDetail_bt.setOnClickListener(this);
		balance_tv.setText(BaseApplication.getDriver().getBalance() + "元");
		// The amount shown is the full balance, which matches the balance being set to 0.00 after
		// a successful withdrawal.
		tx_amount_tv.setText(BaseApplication.getDriver().getBalance() + "元");
		name_et.setText(BaseApplication.getDriver().getName());

		submit_btn.setOnClickListener(this);
		payee_btn.setOnClickListener(this);
		bankname_et.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.submit_btn:
			// Both values are strings parsed as floats; for example, a balance of 30 against a
			// minimum of 50 shows the toast with 50.0 and sends nothing.
			if (Float.parseFloat(BaseApplication.getDriver().getBalance()) < Float
					.parseFloat(BaseApplication.getDriver().getMinWithdrawal())) {
				showToast("提现金额不能小于"
						+ Float.parseFloat(BaseApplication.getDriver()
								.getMinWithdrawal()));

			} else {
				// The request is sent only after the confirm button is pressed, and that button
				// first closes the dialog.
				dialogUtil.comfirmDialog("确定现在就提现？",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogUtil.cancel();
								sendRequestWithdrawal();

							}
						});
			}

			break;
		case R.id.back_btn:
			setResult(RESULT_CANCELED);
			finish();
			break;

		case R.id.right_btn:
			Intent intent = new Intent();
			intent.setClass(this, TxListActivity.class);
			startActivity(intent);
			break;

		case R.id.payee_btn:// 常用收款人
			intent = new Intent();
			intent.setClass(this, PayeeHistoryActivity.class);
			// The chosen payee comes back through onActivityResult under RESULT_FOR_PAYEE_CODE.
			startActivityForResult(intent, RESULT_FOR_PAYEE_CODE);
			break;
		case R.id.bankname_et:
			// The wheel dialog is given the bank field itself to fill in.
			wheelDialogUtil.banksDialog(bankname_et);
			break;
		default:
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on requestCode alone; when the history screen returns no data or no payee, the
		// lookup throws and the empty catch leaves the fields as they were.
		switch (requestCode) {
		case RESULT_FOR_PAYEE_CODE:
			Payee payee;
			try {
				payee = (Payee) data.getExtras().getSerializable("payee");
				name_et.setText(payee.getPayee());
				bankname_et.setText(payee.getBankname());
				bankcard_et.setText(payee.getAccount());
			} catch (Exception e) {

			}

			break;

		default:
			break;
		}
	}

	/** 发送申请提现请求* */
	private void sendRequestWithdrawal() {

		AbRequestParams params = DConfig.getAbRequestParams("withdrawal.save");

		String payee = String.valueOf(name_et.getText()).trim();
		String bankcard = String.valueOf(bankcard_et.getText()).trim();
		String bankname = String.valueOf(bankname_et.getText()).trim();
		// All three trimmed fields must be non-blank; otherwise only the toast at the end is
		// shown, and nothing is saved or sent.
		if (StringUtils.isNotBlank(payee) && StringUtils.isNotBlank(bankcard)
				&& StringUtils.isNotBlank(bankname)) {

			// Saved before the request, so the bank details are kept for the next visit even when
			// the withdrawal fails.
			editor.putString("bankname", bankname);
			editor.putString("bankcard", bankcard);
			editor.commit();

			params.put("driverid", BaseApplication.getDriver().getId());
			params.put("bankname", bankname);
			params.put("bankcard", bankcard);
			params.put("payee", payee);
			AbHttpUtil.getInstance(this).post(DConfig.getUrl(), params,
					new AbStringHttpResponseListener() {

						// 获取数据成功会调用这里
						@Override
						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);
							try {
								Log.i("Get 请求返回成功JSON值: ", content);
								if (!StringUtils.isEmpty(content)) {
									JSONObject jsonObj = new JSONObject(content);
									int code = jsonObj.optInt("code");
									// The server's solution text is shown for every code; a reply
									// without it throws and reaches the catch as a toast instead.
									showToast(jsonObj.getString("solution"));
									if (code == 100) {
										// Mirrors the server result locally.
										BaseApplication.getDriver()
												.setBalance("0.00");
										// The withdrawal time is stored as the current time,
										// formatted as yyyy/MM/dd HH:mm:ss.
										BaseApplication.getDriver()
												.setWithdrawalDate(
														DateUtils.formatDate(
																new Date(),
																"yyyy/MM/dd HH:mm:ss"));
										// The screen closes only on code 100, so the form stays
										// open after a rejected request.
										YftxActivity.this.finish();
									}
								}
							} catch (Exception e) {
								showToast(e.getMessage());
							}
						}

						// 开始执行前
						@Override
						public void onStart() {
							super.onStart();
							showProgressDialog();
						}

						// 失败，调用
						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							super.onFailure(statusCode, content, error);
							showToast(error.getMessage());
						}

						// 完成后调用，失败，成功
						@Override
						public void onFinish() {
							super.onFinish();
							removeProgressDialog();
						}
					});
		} else {

			showToast("开户行，银行卡号和收款人不能为空");

		}

	}

}
