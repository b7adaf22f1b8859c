/*
 * Collects a driver's profile over two pages of one screen, plus three photos, and submits it. The
 * right and back buttons switch pages. Each photo button sets uploadFlag and opens a chooser; the
 * gallery or camera result comes back through onActivityResult to showImgs, which stores the file
 * path in the imgPath slot chosen by that flag. The complete button validates the fields and all
 * three paths, then calls sendRequestGetUptoken, which fetches a token and uploads the three
 * images. The upload callbacks fill imgUrl, and the third callback calls sendRequestComplete,
 * which posts the profile and closes the screen.
 */
package com.melvatia.lbanma.activity.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.melvatia.lbanma.BaseActivity;
import com.melvatia.lbanma.BaseApplication;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.config.DConfig;
import com.melvatia.lbanma.config.Macro;
import com.melvatia.lbanma.utils.BitmapUtils;
import com.melvatia.lbanma.utils.CommonUtil;
import com.melvatia.lbanma.utils.DialogUtil;
import com.melvatia.lbanma.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Two-page form. `onNextPage` false shows completeLL (first page) and true shows completeNextLL; each
 * image slot's path is set by showImgs and its CDN URL by the upload callbacks.
 */
public class CompleteActivity extends BaseActivity implements OnClickListener {

	@AbIocView(id = R.id.title)
	private TextView titleTv;
	@AbIocView(id = R.id.right_btn)
	private Button rightBtn;
	@AbIocView(id = R.id.complete_ll)
	private LinearLayout completeLL;
	@AbIocView(id = R.id.complete_next_ll)
	private LinearLayout completeNextLL;
	//下一步------OnePage-------------------------------------------
	@AbIocView(id = R.id.name_et)
	private EditText nameEt;
	@AbIocView(id = R.id.vehicle_type_tv)
	private TextView vehicleTypeTv;
	@AbIocView(id = R.id.driverage_et)
	private EditText driverageEt;
	@AbIocView(id = R.id.vehicle_long_et)
	private EditText vehicleLongEt;
	@AbIocView(id = R.id.city_addr_tv)
	private TextView city_addr_tv;
	@AbIocView(id = R.id.city_addr_btn)
	private Button city_addr_btn;
	@AbIocView(id = R.id.vehicle_num_et)
	private EditText vehicleNumEt;
	@AbIocView(id = R.id.vehicle_phone_et)
	private EditText vehiclePhoneEt;
	@AbIocView(id = R.id.vehicle_weight_et)
	private EditText vehicleWeightEt;
	@AbIocView(id = R.id.vehicle_type_btn)
	private Button vehicle_type_btn;
	//结果
	@AbIocView(id = R.id.driver_iv)
	private ImageView driverIv;
	@AbIocView(id = R.id.drivering_iv)
	private ImageView driveringIv;
	@AbIocView(id = R.id.chetou_iv)
	private ImageView chetouIv;
	//拍照按钮
	@AbIocView(id = R.id.sel_driver_btn)
	private ImageButton selDriverBtn;
	@AbIocView(id = R.id.sel_drivering_btn)
	private ImageButton selDriveringBtn;
	@AbIocView(id = R.id.sel_chetou_btn)
	private ImageButton selChetouBtn;
	
	@AbIocView(id = R.id.complete_btn)
	private Button completeBtn;
	
	/**
	 * Boxed, but initView sets it to false before any click listener is registered, so onClick
	 * never unboxes null.
	 */
	private Boolean onNextPage;
	private AlertDialog alertDialog;
	/**
	 * Holds the most recently decoded full-size picture; it is used only to hand it to showImgs.
	 */
	private Bitmap bitmap;
	/**
	 * Slot 0 is filled from sel_driver_btn, slot 1 from sel_drivering_btn and slot 2 from
	 * sel_chetou_btn. sendRequestComplete sends the matching imgUrl slots as driverImg,
	 * drivingLicence and vehicleImg.
	 */
	private String[] imgPath = new String[3];
	/**
	 * Filled by index in the upload callbacks, so each URL keeps its slot whatever order the
	 * uploads finish in; null for an upload that failed.
	 */
	private String[] imgUrl = new String[3];
	/**
	 * 0 until a photo button is pressed, then 1 to 3. It must still hold the pressed button's
	 * value when the picker returns, because showImgs reads it then; any other value stores
	 * nothing.
	 */
	private int uploadFlag;
	private String name;
	private String cityAddr;
	private String vehicleNum;
	/**
	 * Must start as "" rather than null: validation compares it with "", and "".equals(null) is
	 * false, so a null would pass unchecked.
	 */
	private String vehicleType = "";//车型
	private String driverage;
	private String vehicleLong;
	private String vehiclePhone;
	private String vehicleWeight;
	
	/**
	 * Built lazily on the first city click and reused after that; each entry has the single key
	 * "value", the same shape as carTypeList.
	 */
	List<Map<String,String>> cityAddrlist = new ArrayList<Map<String,String>>();
	
	DialogUtil dialogUtil;
		
	// 上传管理，七牛_token
	private UploadManager uploadManager;
	/**
	 * Set from the token response and passed to every put call of that batch.
	 */
	private String uploadToken;
	/**
	 * Counts finished upload callbacks; the third one triggers the final submit if all three
	 * uploads succeeded.
	 */
	private int sequence = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complete_activity);
		initView();
	}

	private void initView(){

		// Shared by the city and vehicle type pickers; their item listeners close it through
		// dialogUtil.cancel().
		dialogUtil = new DialogUtil(this);
		
		onNextPage = false;
		titleTv.setText("完善信息");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("下一步");
		// Default plate prefix, used if the user never picks a city; sendRequestComplete prepends
		// it to the plate number.
		this.cityAddr = "苏";

		// One dialog is reused for all three photo buttons; showCustomAlertDialog sets its content
		// again each time it opens.
		alertDialog = new AlertDialog.Builder(this).create();
		completeBtn.setOnClickListener(this);
		selDriverBtn.setOnClickListener(this);
		selDriveringBtn.setOnClickListener(this);
		selChetouBtn.setOnClickListener(this);
		city_addr_btn.setOnClickListener(this);
		vehicle_type_btn.setOnClickListener(this);

		uploadManager = new UploadManager();
		
	}
	
	private void activityFinish(){
		this.finish();
	}

	/**
	 * Also handles camera_cancel inside the photo chooser, because showCustomAlertDialog registers
	 * this activity as that button's listener.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.back_btn:
			// On page two, back returns to page one and shows the next button again instead of
			// leaving the screen.
			if(!onNextPage){
				setResult(RESULT_CANCELED);
				finish();
			}else{
				onNextPage = false;
				completeLL.setVisibility(View.VISIBLE);
				completeNextLL.setVisibility(View.GONE);
				rightBtn.setVisibility(View.VISIBLE);	
			}
			break;
		case R.id.right_btn:
			// The right button only moves forward; it is hidden on page two, so it cannot be
			// pressed twice.
			if(!onNextPage){
				onNextPage = true;
				completeLL.setVisibility(View.GONE);
				completeNextLL.setVisibility(View.VISIBLE);
				rightBtn.setVisibility(View.GONE);
			}
			break;
			case R.id.city_addr_btn:
				// Filled only while the list is empty, so repeated clicks do not append duplicate
				// entries.
				if(cityAddrlist.size()==0){
				for(int k = 0 ; k <Macro.cityAbbr.length;k++){
					Map<String,String> map = new HashMap<String, String>();
					map.put("value", Macro.cityAbbr[k]);
					cityAddrlist.add(map);
				}}
				dialogUtil.selGridViewDialog("请选择车辆所在地",cityAddrlist,new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The position indexes Macro.cityAbbr directly, which works because
						// cityAddrlist was built from that array in the same order.
						city_addr_tv.setText(Macro.cityAbbr[position]);
						cityAddr = Macro.cityAbbr[position];
						dialogUtil.cancel();
					}
				});
				break;
			case R.id.sel_driver_btn:
				uploadFlag = 1;
				showCustomAlertDialog();
				break;
			case R.id.sel_drivering_btn:
				uploadFlag = 2;
				showCustomAlertDialog();
				break;
			case R.id.sel_chetou_btn:
				uploadFlag = 3;
				showCustomAlertDialog();
				break;
			case R.id.vehicle_type_btn:
				// The first click fetches the types and the dialog opens from the fetch's success
				// callback. If the fetch fails, the list stays empty and the next click fetches
				// again.
				if(carTypeList.size()==0){
					sendRequestGetCarType();
				}else{
					showCarTypeDialog();
				}
				break;
			case R.id.complete_btn:

				// Fields are read and trimmed only at submit time, so edits on either page count
				// until then.
				this.name = String.valueOf(nameEt.getText()).trim();
				this.vehicleNum  = String.valueOf(vehicleNumEt.getText()).trim();
				this.driverage  = String.valueOf(driverageEt.getText()).trim();
				this.vehiclePhone  = String.valueOf(vehiclePhoneEt.getText()).trim();
				this.vehicleLong  = String.valueOf(vehicleLongEt.getText()).trim();
				this.vehicleWeight  = String.valueOf(vehicleWeightEt.getText()).trim();
				// Checks run in order: the first failing field shows its toast and returns, and no
				// request is sent.
				if("".equals(this.name)){
					showToast("姓名不能为空");
					return;
				}
				if("".equals(this.vehicleNum)){
					showToast("车牌号不能为空");
					return;
				}
				if(!CommonUtil.isAge(this.driverage)){
					showToast("驾龄不能为空,且在0-100之间");
					return;
				}
				if("".equals(this.vehicleType)){
					showToast("车型不能为空");
					return;
				}
				if(!CommonUtil.isNumeric2(this.vehicleLong)){
					showToast("车长不能为空，且为数字。例：4.2");
					return;
				}
				if(!CommonUtil.isNumeric2(this.vehicleWeight)){
					showToast("载重不能为空，且为数字。例：4.2");
					return;
				}

				// All three slots must be non-blank. For example, with only the driver and licence
				// photos chosen, slot 2 is null, the toast shows, and no token is requested.
				for(String img:imgPath){
					if(!StringUtils.isNotBlank(img)){
						showToast("请选择图片上传");
						return;
					}
				}
				
				// Starts the chain token, then uploads, then submit; every later step runs in
				// network callbacks.
				sendRequestGetUptoken();
				
				break;
		case R.id.camera_cancel:
			alertDialog.cancel();
			break;
		case R.id.back_login_btn:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}
	
	
	
	
	/**
	 * Gets an upload token from the server, then queues all three image uploads with it. The
	 * submit happens later, from the last upload callback.
	 */
	private void sendRequestGetUptoken() {
		
		String url = DConfig.getServer() + "/f/api/getUptoken";

		// The progress dialog opened here stays up through the uploads and is removed in
		// sendRequestComplete's onFinish, or here when the uploads do not start or one fails.
		AbHttpUtil.getInstance(this).post(url,
				new AbStringHttpResponseListener() {
					// Set to true only after the loop has queued every upload, so onFinish leaves
					// the progress dialog for the upload callbacks to close.
					private boolean uploading = false;

					// 开始执行前
					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							// 响应中含上传凭证，不记录内容
							Log.i("Get 请求返回成功JSON值: ", "statusCode=" + statusCode);
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								
								uploadToken = jsonObj.optString("uptoken");
								// Reset before each batch, so a retry after a failed batch counts
								// from zero again.
								sequence = 0;
								
								for(int i = 0 ;i < imgPath.length;i++){
									final int index = i;
									// A unique key under the driver's id; the callback builds the
									// CDN URL from this same key.
									String key = "driver/"+BaseApplication.getDriver().getId()+"/"+CommonUtil.getUniqueId()+".jpg";
									// The image is decoded again from its stored path and passed
									// through BitmapUtils with 640, then 50, so the uploaded bytes
									// come from the decoded bitmap, not the original file.
									Bitmap uploadBitmap = BitmapUtils.resizeBitmap(BitmapFactory.decodeFile(imgPath[i]),640);
									uploadManager.put(BitmapUtils.bitmapToBytes(uploadBitmap,50), key, uploadToken,
											new UpCompletionHandler() {
												@Override
												public void complete(String key, ResponseInfo info, JSONObject response) {

													// Counts failures as well as successes. For example,
													// if two uploads succeed and one fails, the third
													// callback sees sequence 3 with one null URL, closes
													// the dialog and shows the retry toast.
													sequence++;
													
													// The URL is built from the server address and the
													// key, not from the upload response body.
													imgUrl [index] = info.isOK() ? DConfig.getServer() + "/cdn/" + key : null;
													if(sequence ==3){
														if(imgUrl[0] != null && imgUrl[1] != null && imgUrl[2] != null){
															sendRequestComplete();
														}else{
															removeProgressDialog();
															showToast("图片上传失败，请重试");
														}
													}
												}
											}, null);
								}
								uploading = true;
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
						// If the response was empty or parsing threw before the loop finished, no
						// batch is waiting to close the dialog, so it is closed here.
						if(!uploading){
							removeProgressDialog();
						}
					}
				});

	
	}
	
	/**
	 * Posts the completed profile. It is called only from the third upload callback, and only when
	 * all three imgUrl slots are non-null.
	 */
	private void sendRequestComplete() {
		
		AbRequestParams params = DConfig.getAbRequestParams("driver.complete");
		params.put("id", BaseApplication.getDriver().getId());
		params.put("name", this.name);
		params.put("driverImg", imgUrl[0]);
		params.put("idcard", "");
		params.put("driverAge", this.driverage);
		params.put("vehicleBrand", "");
		params.put("vehicleType", this.vehicleType);
		params.put("vehicleCarLong", this.vehicleLong);
		// Sends the prefix and the typed number joined. For example, the default prefix plus
		// "A12345" gives "苏A12345".
		params.put("vehicleNum", this.cityAddr+this.vehicleNum);
		params.put("vehicleImg", imgUrl[2]);
		params.put("drivingLicence", imgUrl[1]);
		params.put("vehicleAge", "");
		params.put("vehiclePhone", vehiclePhone);
		params.put("vehicleWeight", vehicleWeight);

		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), params,
				new AbStringHttpResponseListener() {

					// 开始执行前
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
																
								// The server's message is shown whatever the code. Only code 100
								// marks the cached driver status "2", but any non-empty response
								// closes the screen.
								showToast(jsonObj.getString("solution"));
								
								if(jsonObj.optInt("code")==100){
									BaseApplication.getDriver().setStatus("2");
								}
								CompleteActivity.this.finish();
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
						// Closes the progress dialog that sendRequestGetUptoken opened; it has
						// stayed up through the uploads.
						removeProgressDialog();
					}
				});

	}
	
	/**
	 * Opens the photo source chooser as a sheet at the bottom. The layout is set after show(), so
	 * it replaces the alert's own content, and its buttons are looked up and wired again on every
	 * open.
	 */
	private void showCustomAlertDialog() {

		alertDialog.show(); 
		Window win = alertDialog.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		win.setAttributes(lp);
	
		win.setContentView(R.layout.dialog_sel_img);
		Button cancelBtn = (Button)win.findViewById(R.id.camera_cancel);
		cancelBtn.setOnClickListener(this);
		
		Button camera_phone = (Button)win.findViewById(R.id.camera_phone);
		camera_phone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				systemPhoto();	
			}
		});
		
		Button camera_camera = (Button)win.findViewById(R.id.camera_camera);
		camera_camera.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				cameraPhoto();
			}
		});		
	}

	//系统相冊
	private final int SYS_INTENT_REQUEST = 0xFF01;
	//相機
	private final int CAMERA_INTENT_REQUEST = 0XFF02;
	/**
	 * The path of the latest picked or captured image; showImgs copies it into the slot chosen by
	 * uploadFlag.
	 */
	private String temppath = "";

	/**
	 * Starts the gallery picker; its result comes back to onActivityResult under
	 * SYS_INTENT_REQUEST.
	 */
	private void systemPhoto() {
		Intent intent = new Intent();    
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
		startActivityForResult(intent, SYS_INTENT_REQUEST);
	}
	
	//相机拍摄
	private void cameraPhoto() {
		
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full image to this new file. The camera branch of
			// onActivityResult then decodes from this path and ignores the returned Intent.
			temppath = Macro.PHOTO_FOLDER + CommonUtil.getUniqueId()+".jpg";
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(temppath)));
			startActivityForResult(intent, CAMERA_INTENT_REQUEST);

		} else {
			Toast.makeText(this, "SD卡不可用！", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("结果",requestCode+","+resultCode);
		// For a gallery pick, the returned row's DATA column is read as the file path and
		// becomes temppath, so both sources store a file path.
		if (requestCode == SYS_INTENT_REQUEST && resultCode == RESULT_OK && data != null) {
			try {
				Uri uri = data.getData();
				// Reads the first row of the returned content Uri to get its file path column.
				Cursor cursor = getContentResolver().query(uri, null, null, null, null);
				cursor.moveToFirst();
				String imageFilePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				temppath = imageFilePath;
                FileInputStream fis=new FileInputStream(imageFilePath);
                bitmap= BitmapFactory.decodeStream(fis);
                showImgs(bitmap);
                fis.close();
				cursor.close();
			} catch (Exception e) {
				Log.e("CompleteActivity",e.toString());
				showToast("图片读取失败");
			}
		}else 
		if((requestCode == CAMERA_INTENT_REQUEST && resultCode == RESULT_OK)){
			// Decodes the file the camera wrote to temppath, which cameraPhoto set just before
			// starting the capture.
			bitmap = BitmapFactory.decodeFile(temppath);
			showImgs(bitmap);
		}		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private Bitmap compressionBigBitmap(Bitmap bitmap, boolean isSysUp) {
		
		if(bitmap.getWidth()>150){
			float scaleValue = 150 / (float) bitmap.getWidth();
			System.out.println("缩放比例---->" + scaleValue);
			Matrix matrix = new Matrix();
			
			if(isSysUp){
				matrix.setRotate(90);
			}
			
			matrix.postScale(scaleValue, scaleValue);
			Bitmap destBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			
			int widthTemp = destBitmap.getWidth();
			int heightTemp = destBitmap.getHeight();

			Log.i("alex.sample", "压缩后的宽高----> width: " + heightTemp + " height:" + widthTemp);

			return destBitmap;
		}else{
			return bitmap;
		}
	}
	
	/**
	 * Shows a copy resized through BitmapUtils with 150 as the preview, and stores only the path;
	 * the upload decodes the file again. It also closes the chooser dialog.
	 */
	private void showImgs(Bitmap bitmap) {
		Bitmap thumbnail = BitmapUtils.resizeBitmap(bitmap, 150);
		switch(uploadFlag){
		case 1:
			driverIv.setImageBitmap(thumbnail);
			imgPath[0] = temppath;
			break;
		case 2:
			driveringIv.setImageBitmap(thumbnail);
			imgPath[1] = temppath;
			break;
		case 3:
			chetouIv.setImageBitmap(thumbnail);
			imgPath[2] = temppath;
			break;
		}
		alertDialog.cancel();
	}
	
	/**
	 * Vehicle types from the server as single-key "value" maps; it stays empty until a fetch
	 * succeeds.
	 */
	private List<Map<String,String>> carTypeList = new ArrayList<Map<String,String>>();
	public void sendRequestGetCarType() {

		AbRequestParams params = DConfig.getAbRequestParams("dict.list");
		params.put("type", "lbm_vehicle_type");
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), params,new AbStringHttpResponseListener() {

					// 开始执行前
					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog();
						// Cleared at the start of each fetch, so a repeated fetch replaces the
						// list instead of appending to it.
						carTypeList.clear();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							Log.i("Get 请求返回成功JSON值: ", content);
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);

								// Code 100 means success: each result's label becomes one entry,
								// and the picker opens at once; any other code shows the server's
								// message instead.
								if (jsonObj.optInt("code") == 100) {
									JSONArray array = jsonObj.getJSONArray("results");
									for(int i = 0 ;i < array.length(); i++){
										Map<String,String> map = new HashMap<String, String>();
										map.put("value",array.getJSONObject(i).getString("label"));
										carTypeList.add(map);
									}
									showCarTypeDialog();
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
						removeProgressDialog();
					}
				});
	}

	public void showCarTypeDialog(){
		dialogUtil.selGridViewDialog("请选择车型",carTypeList,new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores the chosen label, which is sent as vehicleType and must be non-empty to
				// pass validation.
				vehicleType = carTypeList.get(position).get("value");
				vehicleTypeTv.setText(vehicleType);
				dialogUtil.cancel();
			}
		});
	}
}
