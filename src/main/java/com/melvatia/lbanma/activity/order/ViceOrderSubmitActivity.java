/*
 * Screen for marking a sub-order (ViceOrder) as done: it shows the order's receiver details, keeps
 * the device's location current, lets the user attach up to three photos from the camera or
 * gallery, and then reports them. onCreate starts the location client and reads the order from the
 * launching intent. Each picked photo goes through onActivityResult to showImgs, which adds a
 * thumbnail and an ImagePath entry, and temppath carries the file path between those steps. On
 * submit, the flagged images are counted into imgNum, an upload token is fetched and each image is
 * uploaded. The upload callbacks count into sequence and collect URLs, and the last one calls
 * sendRequestViceFinish, which posts the order id, the joined URLs and the latest fix written by
 * MyLocationListener.
 */
package com.melvatia.lbanma.activity.order;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.melvatia.lbanma.BaseActivity;
import com.melvatia.lbanma.BaseApplication;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.config.DConfig;
import com.melvatia.lbanma.config.Macro;
import com.melvatia.lbanma.entity.ViceOrder;
import com.melvatia.lbanma.utils.BitmapUtils;
import com.melvatia.lbanma.utils.CommonUtil;
import com.melvatia.lbanma.utils.DialogUtil;
import com.melvatia.lbanma.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Handles clicks for the add-image and submit buttons registered in initView, and also reacts to a
 * back_btn id.
 */
public class ViceOrderSubmitActivity extends BaseActivity implements View.OnClickListener {
/*M:ViceOrderSubmitActivity*/
	
	@AbIocView(id=R.id.title)private TextView titleTv;
	@AbIocView(id=R.id.address_tv)private TextView address_tv;//现场地址
	@AbIocView(id=R.id.recive_name_tv)private TextView recive_name_tv;//收货人姓名
	@AbIocView(id=R.id.recive_phone_tv)private TextView recive_phone_tv;//收货人电话
	@AbIocView(id=R.id.recive_address_tv)private TextView recive_address_tv;//收货地点
	@AbIocView(id=R.id.category_tv)private TextView category_tv;//货物种类
	@AbIocView(id=R.id.description_tv)private TextView description_tv;//货物描述
	@AbIocView(id=R.id.add_img_btn)private Button add_img_btn;//图片添加
	@AbIocView(id=R.id.submit_btn)private Button submit_btn;//提交按钮
	@AbIocView(id=R.id.ll_imgs)private LinearLayout ll_imgs;//显示图片
	
	/**
	 * Holds the activity so the anonymous HTTP callbacks, where this is the listener, can finish
	 * the screen after a successful report.
	 */
	private ViceOrderSubmitActivity context;
	
	private ViceOrder vice;
	
	/**
	 * Last full-size image decoded from the gallery or camera, passed straight to showImgs.
	 */
	private Bitmap bitmap;
	/**
	 * Rebuilt on every finish request as the comma-joined contents of imgUrl.
	 */
	private String imgs = "";//已添加现场图片地址
	/**
	 * One entry per thumbnail ever added, in order of adding. A removed thumbnail keeps its entry
	 * with flag false, so the index held by each ImageClickListener stays valid.
	 */
	private List<ImagePath> imgPath = new ArrayList<ImagePath>();
	/**
	 * Server URLs of images stored during the current submit. Cleared when a new token arrives and
	 * filled by the upload callbacks in completion order, not selection order.
	 */
	private List<String> imgUrl = new ArrayList<String>();
	private DialogUtil dialogUtil;
	
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	
	/**
	 * Null until the first location callback. sendRequestViceFinish refuses to post while latitude
	 * or longitude is still null.
	 */
	private Double poiLongti;//经纬度
	private Double poiLati;  //经纬度
	private String poiTitle; //位置
	private String remarks;
	
	/*七牛上传token*/
	private String uploadToken;
	private UploadManager uploadManager;
	/**
	 * Reset to 0 when the token arrives. Each upload completion adds one, successful or not.
	 */
	private int sequence = 0;//用于图片上传计数
	/**
	 * Number of flagged images, counted again on every submit click, which the upload callbacks
	 * compare against.
	 */
	private int imgNum = 0;//要上传图片数量
	
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera shot.
	 */
	private final int SYS_INTENT_REQUEST = 0xff01; //系统相册  
	private final int CAMERA_INTENT_REQUEST = 0xff02; //相机拍照  
	/**
	 * Set by cameraPhoto to the target file before the camera starts, or by the gallery branch to
	 * the picked file. showImgs stores it, so it must be set before showImgs runs.
	 */
	private String temppath = "";
/*M:ViceOrderSubmitActivity--------end-------------*/
/****************C:ViceOrderSubmitActivity***********************************************************/
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ordervice_submit_layout);
		
		// The listener is registered before InitLocation starts the client, so the first fix is
		// not missed.
		mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
		mLocationClient.registerLocationListener( myListener );    //注册监听函数
		InitLocation();//百度定位
		
		dialogUtil = new DialogUtil(this);
		context = this;
		initView();
		
	}
	
	/**
	 * 初始化控件
	 */
	@SuppressWarnings("deprecation")
	private void initView(){
		titleTv.setText("分单提交");
		// Requires the launching intent to carry a ViceOrder under the key "entity". Every text
		// field below is filled from it.
		vice = (ViceOrder)getIntent().getExtras().getSerializable("entity");
		
		add_img_btn.setOnClickListener(this);
		submit_btn.setOnClickListener(this);
		
		recive_name_tv.setText(vice.getReciveName());
		recive_phone_tv.setText(vice.getRecivePhone());
		// For example, title "Depot" and address "5 Road" show as "Depot(5 Road)".
		recive_address_tv.setText(vice.getReciveTitle()+"("+vice.getReciveAddress()+")");
		category_tv.setText(vice.getCategoryString());
		description_tv.setText(vice.getDescribe());
		
		// One UploadManager, reused for every image of every submit.
		uploadManager = new UploadManager();
	}
	
	
	
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.back_btn:
			setResult(RESULT_CANCELED);
			this.finish();
			break;
		case R.id.add_img_btn:
			// The first listener opens the camera and the second opens the gallery. showImgs
			// closes the dialog once an image has been added.
			dialogUtil.showPhotoAlertDialog(new View.OnClickListener() {
				public void onClick(View v) {
					cameraPhoto();
				}
			},new View.OnClickListener() {
				public void onClick(View v) {
					systemPhoto();
				}
			});
			break;
		case R.id.submit_btn:
			// Only images still flagged count. Adding three and removing one gives imgNum 2.
			boolean hasImage = false;
			imgNum = 0;
			for(ImagePath p : imgPath){
				if(p.isFlag()){
					hasImage = true;
					imgNum++;
				}
			}
			if(!hasImage){
				showToast("请选择添加现场照片");
				break;
			}
			// The rest of the submit runs asynchronously: the token response starts the uploads,
			// and the last upload triggers the finish request.
			sendRequestGetUptoken();
			
			break;
		default:
			break;
		}
		
	}
	
	public void sendRequestViceFinish(){
		
		AbRequestParams params = DConfig.getAbRequestParams("vice.finish");
		imgs = "";
		// Joins the URLs with commas and no trailing comma. For example, ["a","b"] gives "a,b",
		// and an empty list gives "".
		for(int i=0;i<imgUrl.size();i++){
			imgs = imgs+imgUrl.get(i);
			if(i<imgUrl.size()-1){
				imgs = imgs+",";
			}
		}
		params.put("id",""+vice.getId());//分单Id
		params.put("imgs",imgs);//已添加现场图片地址
		params.put("remarks",remarks);//备注(如果是异常，记录异常描述)
		// The finish request is sent only when at least one location fix has arrived. Otherwise
		// only a toast is shown, the progress dialog is removed and the uploaded images are not
		// reported.
		if(poiLati!=null&&poiLongti!=null){
			params.put("poiLongti", ""+poiLongti);
			params.put("poiLati", ""+poiLati);
			params.put("poiTitle", poiTitle);
			
			AbHttpUtil.getInstance(this).post(DConfig.getUrl(), params, new AbStringHttpResponseListener() {

                // 获取数据成功会调用这里
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    try {
                        Log.i("Get 请求返回成功JSON值: ", content);
                        if (!(StringUtils.isEmpty(content))) {
                            JSONObject jsonObj = new JSONObject(content);
                            // Code 100 closes the screen. The "solution" text is toasted whatever
                            // the code, and a missing "solution" throws into the catch below.
                            int code = jsonObj.optInt("code");
                            showToast(jsonObj.getString("solution"));
                            if (code == 100) {
                            	 /*返回上个界面*/
                            	context.finish();	
                            }
                        }

                    } catch (Exception e) {
                    	showToast(e.getMessage());
                    }
                }

                // 开始执行前
                @Override
                public void onStart() {
                    // 显示进度框
                    super.onStart();
                    showProgressDialog();
                }


                // 失败，调用
                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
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
		}else{
			removeProgressDialog();
			showToast("没有获取到位置信息，请确认开启定位功能");
		}
		
		
	}
	/*调用系统相册*/
	private void systemPhoto(){
		Intent intent = new Intent();
		// Lets the user pick from external media images. The returned content URI is turned into a
		// file path in onActivityResult.
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
        startActivityForResult(intent, SYS_INTENT_REQUEST);
	}
	
	/*调用照相机*/
	private void cameraPhoto(){
		// The camera is launched only when external storage is mounted, since the photo is written
		// there.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Unique file name inside PHOTO_FOLDER. Through EXTRA_OUTPUT the camera writes the
			// full picture to this file, and it is read back from temppath.
			temppath = Macro.PHOTO_FOLDER+CommonUtil.getUniqueId()+".jpg";
		    File file=new File( Macro.PHOTO_FOLDER);  
		    if (!file.exists() && !file.isDirectory()) {  
		       file.mkdirs();  
		    } 
		    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(temppath)));
			startActivityForResult(intent, CAMERA_INTENT_REQUEST); 
		}else{  
         	 Toast.makeText(this, "SD卡不可用！", Toast.LENGTH_SHORT).show();  
        } 
	}
	
	@SuppressWarnings("deprecation")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery branch needs the returned intent for its URI. The camera branch does not
		// check data, because the picture is read from temppath instead.
		if (requestCode == SYS_INTENT_REQUEST && resultCode == RESULT_OK  
                && null != data) {  
            try {
            	Uri uri = data.getData();        //获得图片的uri 
            	// Queries the content URI for its DATA column to get a real file path, which the
            	// upload later decodes again.
            	Cursor cursor= getContentResolver().query(uri,null,null,null,null);
            	cursor.moveToFirst();
            
            	String imageFilePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                cursor.close();
            	temppath = imageFilePath;
                FileInputStream fis = new FileInputStream(imageFilePath);
                bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
                showImgs(bitmap);
            } catch (Exception e) {  
                Log.e("ViceOrderSubmitActivity", e.toString());  
            }  
        }else if(requestCode == CAMERA_INTENT_REQUEST && resultCode == RESULT_OK){
            /*读取拍照保存的图片*/
            bitmap = BitmapFactory.decodeFile(temppath);
            showImgs(bitmap);
        }
		super.onActivityResult(requestCode, resultCode, data);
	} 
	
	
	
	/**
	 * 显示图片界面
	 * @param bitmap
	 */
	private void showImgs(Bitmap bitmap){
		// More than two thumbnails means three are already shown, so a fourth is refused. Removing
		// a thumbnail takes it out of the layout and frees a slot.
		if(ll_imgs.getChildCount()>2){
			Toast.makeText(this, "最多上传三张图片，可点击删除已选择的图片！", Toast.LENGTH_SHORT).show();
		}else{
			// Only the thumbnail is scaled with 120. The upload decodes the file again and scales
			// it with 640.
			bitmap = BitmapUtils.resizeBitmap(bitmap,120);
			ImageView im = new ImageView(this);
			im.setImageBitmap(bitmap);
			ll_imgs.addView(im);
			
			// The new entry's index, size minus one, is bound to the thumbnail's listener on the
			// next line.
			imgPath.add(new ImagePath(temppath));
			im.setOnClickListener(new ImageClickListener(imgPath.size()-1,im));
			dialogUtil.cancel();
		}
	}
	
	/**
	 * 获取七牛上传token
	 */
	private void sendRequestGetUptoken(){
		// The token comes from the app's own server and is used for every image of this submit.
		String url = DConfig.getServer() + "/f/api/getUptoken";
		AbHttpUtil.getInstance(this).post(url, new AbStringHttpResponseListener() {

            // 获取数据成功会调用这里
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    if (!(StringUtils.isEmpty(content))) {
                        JSONObject jsonObj = new JSONObject(content);
                        
                        uploadToken = jsonObj.optString("uptoken");
                        sequence = 0;
                        imgUrl.clear();
                        // Only flagged entries are uploaded, each under the key driver/<driver
                        // id>/<unique id>.jpg.
                        for(int i=0;i<imgPath.size();i++){
                        	ImagePath p = imgPath.get(i);
                        	if(p.isFlag()){
                        		String key = "driver/"+BaseApplication.getDriver().getId()+"/"+CommonUtil.getUniqueId()+".jpg";
                            	// Decodes the file again, scales it with 640, and compresses it
                            	// with quality 80 before the put.
                            	Bitmap uploadBitmap = BitmapUtils.resizeBitmap(BitmapFactory.decodeFile(p.getPath()), 640);
                            	
    							uploadManager.put(BitmapUtils.bitmapToBytes(uploadBitmap, 80), key, uploadToken , new UpCompletionHandler(){

    		                    	@Override
    		                        public void complete(String key, ResponseInfo info, JSONObject response) {
    		                    		// Every completion callback is counted, and only stored
    		                    		// images add a URL. When the count reaches imgNum the finish
    		                    		// request goes out if every image was stored, so exactly one
    		                    		// callback per flagged image is expected.
    		                    		sequence++;
    		                    		if(info.isOK()){
    		                    			// The stored image is addressed through the server's
    		                    			// /cdn/ path plus the upload key.
    		                    			imgUrl.add(DConfig.getServer() + "/cdn/" + key);
    		                    		}
    		                        	/*图片上传最后一张*/
    		                        	if(sequence == imgNum){
    		                        		// Example: with imgNum 3 and one failed upload, the
    		                        		// third callback sees 2 URLs, so it removes the dialog
    		                        		// and asks the user to resubmit.
    		                        		if(imgUrl.size() == imgNum){
    		                        			sendRequestViceFinish();
    		                        		}else{
    		                        			removeProgressDialog();
    		                        			showToast("图片上传失败，请重新提交");
    		                        		}
    		                        	}
    		                    	}		
    		                    },null);
    						}
                        }
                    }
                } catch (Exception e) {
                	// Parse errors or failures while starting the uploads end the submit here,
                	// with the dialog removed.
                	removeProgressDialog();
                	showToast(e.getMessage());
                }
            }

            // 开始执行前
            @Override
            public void onStart() {
                // 显示进度框
                super.onStart();
                // The progress dialog opened here stays up through the uploads. It is removed when
                // this request fails, an upload fails, no fix is known, or the finish request ends.
                showProgressDialog();
            }

            // 失败，调用
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                super.onFailure(statusCode, content, error);
                // A failed token request closes the dialog here, since onFinish below leaves it up
                // for the uploads.
                removeProgressDialog();
                showToast(error.getMessage());
            }

            // 完成后调用，失败，成功
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
	}
	
	
	
	
	
	@Override
	protected void onStop() {
		
		// Location updates stop when the screen is no longer visible, and start again in onRestart.
		mLocationClient.stop();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back from the camera or gallery: locating resumes, so a submit still gets a fix.
		mLocationClient.start();
	}

	/**
	 * 初始定位
	 */
	private void InitLocation(){
		// Placeholder text until the first fix replaces it with the address.
		address_tv.setText("正在定位...");
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		option.setScanSpan(5000);//设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);//返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	
	/**
	 * Removes its thumbnail when tapped. The bitmap is recycled first, and the entry's flag is
	 * cleared so the image is left out of imgNum and the upload, while the file itself stays.
	 */
	class ImageClickListener implements View.OnClickListener{

		private int position;
		private ImageView im;
		
		ImageClickListener(int pos,ImageView im){
			this.position = pos;
			this.im = im;
		}
		public void onClick(View v) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) im.getDrawable();  
             if(bitmapDrawable != null) {  
                 Bitmap bitmap = bitmapDrawable.getBitmap();  
                 if (!bitmap.isRecycled()) {  
                     bitmap.recycle();  
                 }  
             }
			ll_imgs.removeView(im);
			// The entry is marked by position instead of being removed, which keeps the positions
			// held by the other listeners correct.
			imgPath.get(position).flag=false;
		}
		
	}
	
	/**
	 * Pairs an image file path with a flag that is true while its thumbnail is shown and false
	 * once the user removes it.
	 */
	class ImagePath{
		private String path;
		private boolean flag = true;
		
		ImagePath(String path){
			this.path = path;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public boolean isFlag() {
			return flag;
		}

		public void setFlag(boolean flag) {
			this.flag = flag;
		}

		@Override
		public String toString() {
			return "ImagePath [path=" + path + ", flag=" + flag + "]";
		}
		
	}
	
	
	/**
	 * Called for each fix, about every 5000 ms as set in InitLocation. Each fix overwrites the
	 * coordinates and the address, so a submit always reports the latest one.
	 */
	class MyLocationListener implements BDLocationListener {
	    @Override
	    public void onReceiveLocation(BDLocation location) {
	        //Receive Location
	        StringBuffer sb = new StringBuffer(256);
	        // This text is built only for the log line below.
	        sb.append("time : ");
	        sb.append(location.getTime());
	        sb.append("\nlatitude : ");// 纬度
	        sb.append(location.getLatitude());
	        sb.append("\nlontitude : ");// 经度
	        sb.append(location.getLongitude());
	        sb.append("\naddr : ");
	        sb.append(location.getAddrStr());// 地址信息
	        
	        // These three fields feed the poiLati, poiLongti and poiTitle parameters of the finish
	        // request.
	        poiLati = location.getLatitude();
	        poiLongti = location.getLongitude();
	        poiTitle = location.getAddrStr();
	        address_tv.setText(poiTitle);
	        
	        Log.i("BaiduLocationApiDem", sb.toString());
	    }
	    
	    
	}
	
}
