/*
 * Shows the logged-in driver's profile (avatar, name, phone, balance, star rating and verification
 * status), read from BaseApplication.getDriver(), and sends each button tap to its own screen.
 * Changing the avatar runs as a chain. A tap opens a camera-or-gallery dialog. onActivityResult
 * decodes the chosen image and calls showImgs. showImgs calls sendRequestGetUptoken, which uploads
 * to Qiniu, and on success sendRequestSetHeadImg posts the new URL. head_img_path is the state
 * shared along this chain. The camera path sets it before launch and the gallery path sets it from
 * the result, and the upload step decodes that file again. The balance is fetched again from the
 * server on every onResume.
 */
package com.melvatia.lbanma.activity.tab;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.melvatia.lbanma.BaseApplication;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.activity.common.SettingActivity;
import com.melvatia.lbanma.activity.user.AccountActivity;
import com.melvatia.lbanma.activity.user.CarInfoActivity;
import com.melvatia.lbanma.activity.user.CommonCityActivity;
import com.melvatia.lbanma.activity.user.CompleteActivity;
import com.melvatia.lbanma.activity.user.LoginActivity;
import com.melvatia.lbanma.activity.user.MyMerchantActivity;
import com.melvatia.lbanma.activity.user.ShareActivity;
import com.melvatia.lbanma.activity.user.YftxActivity;
import com.melvatia.lbanma.config.DConfig;
import com.melvatia.lbanma.config.Macro;
import com.melvatia.lbanma.utils.BitmapUtils;
import com.melvatia.lbanma.utils.CommonUtil;
import com.melvatia.lbanma.utils.DialogUtil;
import com.melvatia.lbanma.utils.LodingWaitUtil;
import com.melvatia.lbanma.utils.ShareUtil;
import com.melvatia.lbanma.utils.StringUtils;
import com.melvatia.lbanma.utils.WebViewUtil;
import com.melvatia.lbanma.widget.CircularImage;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

/**
 * 个人信息中心
 */
public class TabPersonalFragment extends Fragment implements OnClickListener {

	private static final String TAG = "TabPersonalFragment";
	/**
	 * Request codes that onActivityResult switches on; they must stay distinct from each other and
	 * from SYS_INTENT_REQUEST and CAMERA_INTENT_REQUEST.
	 */
	private static final int SEND_COMPLETE_CODE = 1010;
	private static final int SEND_WITHDRAWAL_CODE = 1011;
	private static final int SEND_CARINFO_CODE = 1012;
	private View moreView;
	private ShareUtil shareUtil;
	private WebViewUtil webViewUtil;
	private LodingWaitUtil lodingUtil;
	private DialogUtil dialogUtil;

	private CircularImage my_img_iv;
	private TextView my_name_tv;
	private TextView my_auth_tv;
	private TextView my_phone_tv;
	private TextView my_balance_tv;
	private Button right_btn;
	private ImageButton my_car_btn;// 车辆信息
	private ImageButton my_city_btn;// 常驻城市
	private ImageButton my_merchants_btn;// 商家信息
	private ImageButton my_withdrawal_btn;// 提现
	private ImageButton my_recommended_btn;// 推荐有礼
	private ImageButton my_set_btn;// 系统设置
	private ImageButton my_call_btn;// 联系客服
	/**
	 * Filesystem path of the image picked for the avatar; it is written by cameraPhoto or the
	 * gallery result and read by the camera result branch and by sendRequestGetUptoken.
	 */
	private String head_img_path;
	private ImageView avgscore_iv;
	private final int SYS_INTENT_REQUEST = 0xff01;
	private final int CAMERA_INTENT_REQUEST = 0xff02;
	
	private UploadManager uploadManager;
	/**
	 * Overwritten by every token response and used only by the upload started in that same
	 * response.
	 */
	private String uploadToken;
	private LayoutInflater inflate;
	private Bitmap bitmap;

	public TabPersonalFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These helpers need the host activity, so they are built here; dialogUtil is built in
		// onCreateView instead.
		lodingUtil = new LodingWaitUtil(getActivity());
		webViewUtil = new WebViewUtil(getActivity());
		shareUtil = new ShareUtil(getActivity());
	}

	@Override
	public void onResume() {
		// onResume also runs after returning from any launched screen, so the balance is posted
		// again each time; my_balance_tv already exists because onCreateView runs before onResume.
		sendRequestBalanceRefresh();
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflate = inflater;
		moreView = inflate.inflate(R.layout.my_main, container, false);
		dialogUtil = new DialogUtil(getActivity());
		// dialogUtil must be assigned before this call, because initData reaches setAuthTv, which
		// may show a confirm dialog when the status is 1.
		initView();
		return moreView;
	}

	private void initView() {
		my_img_iv = (CircularImage) moreView.findViewById(R.id.my_img_iv);
		my_name_tv = (TextView) moreView.findViewById(R.id.my_name_tv);
		my_auth_tv = (TextView) moreView.findViewById(R.id.my_auth_tv);
		my_phone_tv = (TextView) moreView.findViewById(R.id.my_phone_tv);
		my_balance_tv = (TextView) moreView.findViewById(R.id.my_balance_tv);
		right_btn = (Button) moreView.findViewById(R.id.right_btn);
		my_car_btn = (ImageButton) moreView.findViewById(R.id.my_car_btn);
		my_city_btn = (ImageButton) moreView.findViewById(R.id.my_city_btn);
		my_merchants_btn = (ImageButton) moreView
				.findViewById(R.id.my_merchants_btn);
		my_withdrawal_btn = (ImageButton) moreView
				.findViewById(R.id.my_withdrawal_btn);
		my_recommended_btn = (ImageButton) moreView
				.findViewById(R.id.my_recommended_btn);
		my_set_btn = (ImageButton) moreView.findViewById(R.id.my_set_btn);
		my_call_btn = (ImageButton) moreView.findViewById(R.id.my_call_btn);
		avgscore_iv = (ImageView) moreView.findViewById(R.id.avgscore_iv);
		my_car_btn.setOnClickListener(this);
		my_city_btn.setOnClickListener(this);
		my_merchants_btn.setOnClickListener(this);
		my_withdrawal_btn.setOnClickListener(this);
		my_recommended_btn.setOnClickListener(this);
		my_set_btn.setOnClickListener(this);
		my_call_btn.setOnClickListener(this);
		right_btn.setOnClickListener(this);
		my_img_iv.setOnClickListener(this);
		// One UploadManager per created view, reused by every avatar upload.
		uploadManager = new UploadManager();
		initData();
	}

	private void initData() {
		// A Qiniu image-processing suffix is appended to the stored image URL, asking for a
		// 200x200 version at quality 100.
		BaseApplication.mInstance.display(
				BaseApplication.getDriver().getImg() + "?imageView2/1/w/200/h/200/q/100",
				my_img_iv, R.drawable.touxiang);
		my_name_tv.setText(BaseApplication.getDriver().getName());
		my_phone_tv.setText(BaseApplication.getDriver().getMobile());
		my_balance_tv.setText(BaseApplication.getDriver().getBalance() + "元");
		// The score is compared as an exact string from "0" to "5"; any other value, such as
		// "4.5", leaves the star background unchanged.
		String avgScore = BaseApplication.getDriver().getAvgScore();
		if (avgScore.equals("0")) {
			avgscore_iv.setBackgroundResource(R.drawable.star0);
		}
		if (avgScore.equals("1")) {
			avgscore_iv.setBackgroundResource(R.drawable.star1);
		}
		if (avgScore.equals("2")) {
			avgscore_iv.setBackgroundResource(R.drawable.star2);
		}
		if (avgScore.equals("3")) {
			avgscore_iv.setBackgroundResource(R.drawable.star3);
		}
		if (avgScore.equals("4")) {
			avgscore_iv.setBackgroundResource(R.drawable.star4);
		}
		if (avgScore.equals("5")) {
			avgscore_iv.setBackgroundResource(R.drawable.star5);
		}
		setAuthTv();
	}


	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.right_btn:
			intent = new Intent(getActivity(), AccountActivity.class);
			startActivity(intent);
			break;
		case R.id.my_img_iv:
			// 触摸上传头像图片
			dialogUtil.showPhotoAlertDialog(new OnClickListener() {
				@Override
				public void onClick(View v) {
					cameraPhoto();
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View v) {
					systemPhoto();
				}
			});
			break;
		// my_auth_tv gets this listener only from setAuthTv when the status is 1, so a tap shows
		// the verification prompt again.
		case R.id.my_auth_tv:
			setAuthTv();
			break;
		case R.id.my_car_btn:
			// 车辆信息
			if (BaseApplication.getDriver() != null
					&& (BaseApplication.getDriver().getStatus().equals("3")
							|| BaseApplication.getDriver().getStatus().equals("2"))) {
				intent = new Intent();
				intent.setClass(getActivity(), CarInfoActivity.class);
				startActivityForResult(intent, SEND_CARINFO_CODE);
			} else {
				showToast("您还没有提交车辆认证，不能查看车辆信息");
			}
			break;
		case R.id.my_city_btn:
			// 常驻城市
			intent = new Intent(getActivity(), CommonCityActivity.class);
			startActivity(intent);
			break;
		case R.id.my_merchants_btn:
			// 我的商家
			intent = new Intent(getActivity(), MyMerchantActivity.class);
			startActivity(intent);
			break;
		case R.id.my_withdrawal_btn:
			// 提现
			if (BaseApplication.getDriver().getStatus().equals("3")) {
				intent = new Intent(getActivity(), YftxActivity.class);
				startActivityForResult(intent, SEND_WITHDRAWAL_CODE);
			} else {
				showToast("您还没完成实名认证，不能提现");
			}
			break;
		case R.id.my_recommended_btn:
			// 推荐有礼
			intent = new Intent(getActivity(), ShareActivity.class);
			startActivity(intent);
			break;
		case R.id.my_set_btn:
			// 系统设置
			intent = new Intent();
			intent.setClass(getActivity(), SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.my_call_btn:
			// 联系客服
			dialogUtil.comfirmDialog("确定拨打电话" + Macro.KEFU_PHONE,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// ACTION_DIAL opens the dialer with the number filled in and places no
							// call itself; the confirm dialog is closed after the dialer starts.
							Intent intent = new Intent(Intent.ACTION_DIAL,
									Uri.parse("tel:" + Macro.KEFU_PHONE));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							dialogUtil.cancel();
						}
					});
			break;
		}
	}

	/**
	 * 信息显示
	 * 
	 * @param info
	 */
	public void showToast(String info) {
		// Concatenating with "" makes a null message show as the text "null" instead of passing
		// null to makeText.
		Toast.makeText(getActivity(), "" + info, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The first three branches run whatever resultCode is; only the two image branches require
		// RESULT_OK.
		switch (requestCode) {
		case SEND_COMPLETE_CODE: // 认证完成
			// The listener is removed first; setAuthTv registers it again only if the status is
			// still 1.
			my_auth_tv.setOnClickListener(null);
			setAuthTv();
			break;
		case SEND_WITHDRAWAL_CODE: // 提现完成
			initData();// 更新本地数据
			break;
		case SEND_CARINFO_CODE: // 车辆修改完成
			setAuthTv(); 
			break;
		case SYS_INTENT_REQUEST:
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    try {
                        Uri uri = data.getData();
                        // The gallery returns a content URI, so its MediaStore DATA column is
                        // queried to get a file path, which is kept in head_img_path for the later
                        // upload.
                        String[] projection = {MediaStore.Images.Media.DATA};

                        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
                        int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                        cursor.moveToFirst();

                        head_img_path = cursor.getString(columnIndex);
                        // 读取图片
                        FileInputStream fis = new FileInputStream(head_img_path);
                        bitmap = BitmapFactory.decodeStream(fis);
                        showImgs(bitmap);
                        fis.close();
                        cursor.close();
                    } catch (Exception ex) {
                        Log.e(TAG, ex.toString());
                        showToast(ex.getMessage());
                    }
                }
            }
            break;
        case CAMERA_INTENT_REQUEST:
            if (resultCode == Activity.RESULT_OK) {
                // The camera was given EXTRA_OUTPUT, so it saved the picture to head_img_path and
                // the result intent is not read.
                bitmap = BitmapFactory.decodeFile(head_img_path);
                showImgs(bitmap);
            }
            break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setAuthTv() {
		// The status is parsed as an integer: 1 means unverified and shows the prompt, 2 means
		// pending, and 3 means verified; any other number leaves the label as it was.
		switch (Integer.parseInt(BaseApplication.getDriver()
				.getStatus())) {
			case 1:
				my_auth_tv.setText("尚未认证");
				my_auth_tv.setOnClickListener(this);
				// This prompt appears every time setAuthTv runs with status 1, which includes each
				// initData call and each return from car info.
				dialogUtil.comfirmDialog("您还没有认证，认证后可获得订单推送，是否立即认证？",
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								//立即认证
								dialogUtil.cancel();
								Intent intent = new Intent();
								intent.setClass(getActivity(),CompleteActivity.class);
								// Started for a result so that SEND_COMPLETE_CODE refreshes the
								// label when the verification screen returns.
								startActivityForResult(intent, SEND_COMPLETE_CODE);
							}
						});
				break;
			case 2:
				my_auth_tv.setText("等待审核");
				break;
			case 3:
				my_auth_tv.setText("认证通过");
				break;
		}
	}

	/**
	 * 获取七牛上传的UpToken
	 */
	private void sendRequestGetUptoken() {
		// The upload chain's second step asks the app server for a Qiniu upload token; everything
		// after it runs inside onSuccess.
		String url = DConfig.getServer() + "/f/api/getUptoken";
		AbHttpUtil abHttpUtil = AbHttpUtil.getInstance(getActivity());
		abHttpUtil.post(url, new AbStringHttpResponseListener() {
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
						// optString yields an empty string when "uptoken" is absent, and the
						// upload is still attempted with it.
						uploadToken = jsonObj.optString("uptoken");
						// 图片名
						String key = "driver/" + BaseApplication.getDriver().getId() + "/"
								+ CommonUtil.getUniqueId() + ".jpg";
						// The full file at head_img_path is decoded again here, not the on-screen
						// thumbnail, then resized and turned into bytes by BitmapUtils.
						Bitmap uploadBitmap = BitmapUtils.resizeBitmap(
								BitmapFactory.decodeFile(head_img_path), 200);
						uploadManager.put(BitmapUtils.bitmapToBytes(uploadBitmap, 30), key, uploadToken,
								new UpCompletionHandler() {
									@Override
									public void complete(String key,
											ResponseInfo info,
											JSONObject response) {
										Log.i("qiniu-info", info.toString());
										// A failed upload ends the chain with a toast of the
										// error, so the server's avatar URL is not changed.
										if (!info.isOK()) {
											showToast(info.error);
											return;
										}
										Log.i("qiniu-response",
												response.toString());
										// 发送请求设置头像
										sendRequestSetHeadImg(DConfig.getServer() + "/cdn/" + key);
									}
								}, null);
					}
				} catch (Exception e) {
					showToast(e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
				// Token-request failures only show a toast; the locally shown thumbnail stays in
				// place.
				showToast(error.getMessage());
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * 从系统相册中选择图片
	 */
	private void systemPhoto() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		// ACTION_PICK on the external images URI opens an image picker whose result returns under
		// SYS_INTENT_REQUEST.
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, SYS_INTENT_REQUEST);
	}

	/**
	 * 通过摄像头来获取图片
	 */
	private void cameraPhoto() {
		// 调用系统相机[可设置保存地址]
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The photo is saved under Macro.PHOTO_FOLDER, so the camera is not launched unless
			// external storage is mounted.
			Toast.makeText(getActivity(), "SD卡不可用！", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 定义图片存放地址
			head_img_path = Macro.PHOTO_FOLDER + CommonUtil.getUniqueId() + ".jpg";
			File file = new File(Macro.PHOTO_FOLDER);
			if (!file.exists() && !file.isDirectory()) {
				file.mkdirs();
			}
			// EXTRA_OUTPUT makes the camera save the full-size image to this file rather than
			// return it in the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(head_img_path)));
			startActivityForResult(intent, CAMERA_INTENT_REQUEST);
		}
	}

	private void showImgs(Bitmap bitmap) {
		// The avatar view gets a resized copy, and the photo-choice dialog is closed before the
		// upload begins.
		Bitmap thumbnail = BitmapUtils.resizeBitmap(bitmap, 150);
		ImageView im = new ImageView(getActivity());
		im.setImageBitmap(thumbnail);
		my_img_iv.setImageBitmap(thumbnail);
		dialogUtil.cancel();
		// 获取uptoken并上传图片
		sendRequestGetUptoken();
	}

	/**
	 * 更新余额
	 */
	private void sendRequestBalanceRefresh() {
		// Posts method "driver.refreshBalance" with the driver id to the common API URL.
		AbRequestParams params = DConfig.getAbRequestParams("driver.refreshBalance");
		params.put("id", BaseApplication.getDriver().getId()+ "");
		AbHttpUtil abHttpUtil = AbHttpUtil.getInstance(getActivity());
		abHttpUtil.post(DConfig.getUrl(), params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				// The loading dialog shown here is closed in onFinish, which runs after both
				// success and failure.
				lodingUtil.showAlertDialog("更新余额...");
				super.onStart();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					Log.i("Get 请求返回成功JSON值: ", content);
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						// Code 100 means success, and "solution" carries the new balance; it is
						// written to the label and to the driver model so that a later initData
						// shows the same value. Any other code puts a message in "solution".
						if (jsonObj.optInt("code") == 100) {
							String balance = jsonObj.getString("solution");
							my_balance_tv.setText(balance + "元");
							BaseApplication.getDriver().setBalance(balance);
						} else {
							showToast(jsonObj.getString("solution"));
						}
					}
				} catch (Exception e) {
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
				lodingUtil.cancelAlertDialog();
			}
		});
	}

	/**
	 * 发送请求设置头像
	 */
	public void sendRequestSetHeadImg(String img) {
		AbRequestParams params = DConfig.getAbRequestParams("driver.saveHeadImg");
		// With no driver, the host activity is finished, the login screen is started and no
		// request is sent.
		if (BaseApplication.getDriver() == null) {
			getActivity().finish();
			Intent loginIntent = new Intent();
			loginIntent.setClass(getActivity(), LoginActivity.class);
			startActivity(loginIntent);
			return;
		}
		params.put("driverid", BaseApplication.getDriver().getId());
		params.put("img", img);
		AbHttpUtil abHttpUtil = AbHttpUtil.getInstance(getActivity());

		abHttpUtil.post(DConfig.getUrl(), params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					Log.i("Get 请求返回成功JSON值: ", content);
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						// The server's "solution" text is shown whatever the response code is; the
						// avatar view is not changed here.
						showToast(jsonObj.getString("solution"));
					}
				} catch (Exception e) {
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
			}
		});
	}

}
