/*
 * Shows orders near a position, paging them from the server, and lets the driver swap that
 * position for a mall picked from a right-hand drawer. initview starts a location fix and loads
 * the mall list. The first fix stores the coordinates, stops the client and calls
 * sendRequestGetNearRide, which appends each parsed page to orderlist. Pull-down, a mall pick, a
 * successful grab and a return from the detail screen all clear the list and reset page to 1
 * before asking again; pull-up only increments page. poiLati/poiLongti, page, orderlist and
 * refreshFlag are shared by all of these paths.
 */
package com.melvatia.lbanma.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.melvatia.lbanma.BaseActivity;
import com.melvatia.lbanma.BaseApplication;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.adapter.NearRideItemAdapter;
import com.melvatia.lbanma.config.DConfig;
import com.melvatia.lbanma.entity.Merchant;
import com.melvatia.lbanma.entity.Order;
import com.melvatia.lbanma.entity.ViceOrder;
import com.melvatia.lbanma.utils.CommonUtil;
import com.melvatia.lbanma.utils.DialogUtil;
import com.melvatia.lbanma.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 周边的行程列表
 */
public class RidePoolActivity extends BaseActivity implements
		android.view.View.OnClickListener,AdapterView.OnItemClickListener {
	/**
	 * Adapter for ride_lv, built once around orderlist; every path that changes orderlist calls
	 * refreshAdapter afterwards.
	 */
	private NearRideItemAdapter adapter;
	@AbIocView(id = R.id.drawer_content)
	private ListView drawer_content;
	@AbIocView(id = R.id.ride_lv)
	private ListView ride_lv;
	@AbIocView(id = R.id.title)
	private TextView title;
	@AbIocView(id = R.id.back_btn)
	private Button back;
	@AbIocView(id = R.id.address_tv)
	private TextView address_tv;
	@AbIocView(id = R.id.refresh_iv)
	private ImageView refresh_iv;
	@AbIocView(id = R.id.right_btn)
	private Button right_btn ;
	@AbIocView(id = R.id.drawer_layout)
	private DrawerLayout mDrawerLayout;
	/**
	 * Whether the mall drawer is open. onClick, onItemClick and dragListener keep it in step with
	 * the right button's label: "商场" when closed, "关闭" when open.
	 */
	boolean isOpen = false ;
	@AbIocView(id=R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView ;
	/**
	 * Coordinates sent with the order query. They stay null until a fix arrives or a mall is
	 * picked, and sendRequestGetNearRide sends nothing while either is null.
	 */
	private Double poiLati, poiLongti;
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	private String poiTitle;
	/**
	 * Orders from all loaded pages; each successful response appends to it rather than replacing
	 * it.
	 */
	public List<Order> orderlist = new ArrayList<Order>();
	/**
	 * Request code used by onItemGrabClick; onActivityResult reloads the list when it sees this
	 * code.
	 */
	private static final int REQUEST_CODE_GRAP=1010;
	DialogUtil dialogUtil ;
	private ArrayAdapter<String> mallAdapter;
	/**
	 * Filled in the same order as mallNames by sendRequestGetMallArea, so one drawer position
	 * indexes both.
	 */
	private List<Map<String, String>> mallList = new ArrayList<Map<String, String>>();
	String[] mallNames ;
	/**
	 * Page sent as pageNo. For example, two pull-ups after a reset send 2 and then 3.
	 */
	protected int page = 1;
	/**
	 * Set when InitLocation starts a fix and cleared in the list request's onFinish. While it is
	 * set, a tap on the refresh icon does not start another fix.
	 */
	boolean refreshFlag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ride_pool_activity);
		dialogUtil = new DialogUtil(this);
		initview();
	}

	private void initview() {
		back.setOnClickListener(this);
		title.setText("附近的订单");
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setOnClickListener(this);
		right_btn.setText("商场");
		refresh_iv.setOnClickListener(this);
		mDrawerLayout.setDrawerListener(dragListener);
		mLocationClient = new LocationClient(RidePoolActivity.this.getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		// The adapter does not exist yet, so InitLocation skips its list reset on this first call.
		// The fix arrives asynchronously, after the adapter below is set.
		InitLocation();
		if (adapter == null) {
			adapter = new NearRideItemAdapter(this, orderlist);
			ride_lv.setAdapter(adapter);
		}
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// Restarting at page 1 with an empty list makes the reply replace the old rows
				// instead of being appended to them.
				page =1 ;
				orderlist.clear();
				adapter.refreshAdapter(orderlist);
				sendRequestGetNearRide();
				
			}
		});
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				// The next page is appended by the success handler.
				page ++ ;
				sendRequestGetNearRide();
				
			}
		});
		sendRequestGetMallArea();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.right_btn:
			// The right button toggles the drawer; swipes are handled by dragListener instead.
			if (isOpen) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
				right_btn.setText("商场");
				isOpen = false ;
			} else {
				mDrawerLayout.openDrawer(Gravity.RIGHT);
				right_btn.setText("关闭");
				isOpen = true ;
			}
			
			break;
		case R.id.refresh_iv:
			// A new fix replaces any coordinates taken from a picked mall.
			InitLocation();
			break;
		default:
			break;
		}

	}
	/**
	 * 查找附近有效行，HTTP请求
	 * 
	 */
	public void sendRequestGetNearRide(){
		// Posts the coordinates and page number and appends the results. Without coordinates it
		// shows a hint and ends both refresh indicators, so the pull view does not stay spinning.
		if(poiLati != null && poiLongti != null){
		String goLati = poiLati.toString();
		String goLongti = poiLongti.toString();
		AbRequestParams params = DConfig.getAbRequestParams("order.getRideByPoiRequest");
		params.put("lati", goLati+"");
		params.put("longti", goLongti+"");
		params.put("pageNo", page +"");
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog("正在检索订单");
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							Log.i("Get 请求返回成功JSON值: ", content);
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int code = jsonObj.optInt("code");
								// Only code 100 is treated as success; any other code shows the
								// server's "solution" text.
								if (code == 100) {
									JSONArray array = jsonObj.getJSONArray("results");
									// Each result becomes an Order. Its viceList entries become
									// ViceOrders, each holding its category strings, and all of
									// them are added to the order.
									for(int i=0;i<array.length();i++){
										JSONObject orderObj = array.getJSONObject(i); 
										JSONArray viceArray = orderObj.getJSONArray("viceList");
										Order order = (Order) CommonUtil.fromJsonToJava(orderObj, Order.class);
										for(int j=0;j<viceArray.length();j++){
											JSONObject viceObj = viceArray.getJSONObject(j); 
											// The order's merchant is parsed inside the vice loop,
											// so an order with an empty viceList is added without
											// a merchant set here.
											JSONObject merchantObj = orderObj.getJSONObject("merchant");
											ViceOrder viceOrder = (ViceOrder) CommonUtil.fromJsonToJava(viceObj, ViceOrder.class);
											Merchant merchant = (Merchant) CommonUtil.fromJsonToJava(merchantObj, Merchant.class);
											order.setMerchant(merchant);
											JSONArray cArray=viceObj.getJSONArray("category");
											for(int k=0;k<cArray.length();k++){
												viceOrder.getCategory().add(cArray.getString(k));
											}
											order.getViceList().add(viceOrder);
										}
										orderlist.add(order);
									}
									// The list is redrawn once per page, after every order on it
									// is parsed.
									adapter.refreshAdapter(orderlist);
								} else {
									showToast(jsonObj.getString("solution"));
								}
							}
						} catch (Exception e) {
							// Any parse failure, such as a missing key, ends up here and shows the
							// exception message.
							showToast(e.getMessage());
						}
					}
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						// A failed footer refresh gives its page back, so the next one asks for it again.
						page = Math.max(1, page - 1);
					}
					@Override
					public void onFinish() {
						// onFinish runs after both success and failure. It clears refreshFlag and
						// ends both indicators, because the request does not record which pull
						// started it.
						super.onFinish();
						refreshFlag = false;
						removeProgressDialog();
						mAbPullToRefreshView.onFooterRefreshComplete();
						mAbPullToRefreshView.onHeaderRefreshComplete();
					}

				});
		}
		else{
			showToast("没有获取到坐标，请确认已打开定位");
			address_tv.setText("获取坐标失败，请确认已打开定位");
			mAbPullToRefreshView.onFooterRefreshComplete();
			mAbPullToRefreshView.onHeaderRefreshComplete();
		}		
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the drawer list registers this listener, so it is the only id handled.
		switch (parent.getId()) {
		case R.id.drawer_content:
			mDrawerLayout.closeDrawer(Gravity.RIGHT);
			right_btn.setText("商场");
			isOpen = false ;
			// Mall coordinates arrive as strings and are parsed to doubles below.
			Map<String,String> mall = mallList.get(position);
			address_tv.setText("当前："+mallNames[position]);
			poiLati = Double.parseDouble(mall.get("mallLat"));
			poiLongti = Double.parseDouble(mall.get("mallLng"));
			// A chosen mall replaces the located position and restarts the list at page 1. A fix
			// still pending is dropped, so it cannot overwrite the mall.
			mLocationClient.stop();
			orderlist.clear();
			adapter.refreshAdapter(orderlist);
			page =1 ;
			sendRequestGetNearRide();
			break;

		default:
			break;
		}
		
	}
	/**
	 * Handles drawer opens and closes made by swiping, so isOpen and the button label stay correct
	 * when the button is not used.
	 */
	private DrawerLayout.DrawerListener dragListener = new DrawerLayout.DrawerListener() {

		@Override
		public void onDrawerStateChanged(int newState) {
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			mDrawerLayout.openDrawer(Gravity.RIGHT);
			right_btn.setText("关闭");
			isOpen=true ; 
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			mDrawerLayout.closeDrawer(Gravity.RIGHT);
			right_btn.setText("商场");
			isOpen=false ; 
		}
	};
	/*
	 * 百度地图初始化调用service
	 */
	private void InitLocation(){
		// A fix or list request is still in flight, so only a toast is shown. Otherwise the list
		// is reset and a high-accuracy GPS fix with an address is requested, with a 5000 ms scan
		// span.
		if(refreshFlag){
			showToast("正在定位刷新..");
		}
		else{
			refreshFlag = true ;
			if(adapter != null){
				orderlist.clear();
				page = 1 ;  
				adapter.refreshAdapter(orderlist);
			}
			address_tv.setText("正在定位...");
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
			option.setScanSpan(5000); // 设置发起定位请求的间隔时间为5000ms
			option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
			mLocationClient.setLocOption(option);
			mLocationClient.start();
		}
		
	}

	/**
	 * 百度地图初始化，提供类
	 * 
	 */
	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// The buffer is only logged below; it does not feed any view.
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());
			sb.append("\naddr : ");
			sb.append(location.getAddrStr());
			// A fix sets the position; picking a mall from the drawer stops the client, so no fix
			// arrives after it.
			poiLati = location.getLatitude();
			poiLongti = location.getLongitude();
			poiTitle = location.getAddrStr();
			if (StringUtils.isNotBlank(poiTitle)) {
				address_tv.setText("当前：" + poiTitle);
			} else {
				address_tv.setText("无法获取到位置信息");
			}
			Log.i("BaiduLocationApiDem", sb.toString());
			// Stopping after the first fix keeps the 5000 ms scan from delivering more fixes, each
			// of which would call sendRequestGetNearRide again and append another page.
			mLocationClient.stop();
			sendRequestGetNearRide();
		}
	}
	//获取商场范围
	public void sendRequestGetMallArea() {
		// Called once from initview, and loads the mall names and coordinates for the drawer.
		AbRequestParams params = DConfig.getAbRequestParams("area.mallArea");
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), params,
				new AbStringHttpResponseListener() {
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
								int code = jsonObj.optInt("code");
								if (code == 100) {
									JSONArray mallArray = jsonObj.getJSONArray("results");
									// Sized to the results, so mallNames lines up with the maps
									// added to mallList.
									mallNames = new String[mallArray.length()];
									for (int i = 0; i < mallArray.length(); i++) {
										Map<String,String> map = new HashMap<String, String>();
										JSONObject mallObj = mallArray.getJSONObject(i);
										mallNames[i] = mallObj.getString("mallName");
										map.put("mallName", mallObj.getString("mallName"));
										map.put("mallLng", mallObj.getString("mallLng"));
										map.put("mallLat", mallObj.getString("mallLat"));
										mallList.add(map);
									}
									// The adapter and the click listener are attached on the first
									// successful load only; before that the drawer list has
									// nothing to click.
									if (mallAdapter == null) {
										mallAdapter = new ArrayAdapter<String>(
												RidePoolActivity.this, R.layout.simple_list_item,mallNames);
										drawer_content.setAdapter(mallAdapter);
										drawer_content.setOnItemClickListener(RidePoolActivity.this);
									}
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
					}

					@Override
					public void onFinish() {
						super.onFinish();
						removeProgressDialog();
					}

				});
	}		
	
	public void onItemGrabClick(int position){
		// Opens the detail screen for the order at this position, passing its id as a string, and
		// waits for a result under REQUEST_CODE_GRAP.
		Order order = orderlist.get(position);
		Intent intent = new Intent();
		intent.setClass(RidePoolActivity.this, OrderDetailActivity.class);
		intent.putExtra("id", order.getId()+"");
		startActivityForResult(intent, REQUEST_CODE_GRAP);
	}
	
	//抢单操作
	public void sendRequestGrabOrder(final Long orderId){
		// Sends the driver's id and the order id. On code 100 it reloads from page 1 and offers to
		// open the order's detail screen, which is started without expecting a result.
		AbRequestParams params = DConfig.getAbRequestParams("order.rideRecive");
		params.put("driverId", BaseApplication.getDriver().getId());
		params.put("orderId", orderId+"");
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog("正在抢单。。。");
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					Log.i("Get 请求返回成功JSON值: ", content);
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						int code = jsonObj.optInt("code");
						if (code == 100) {
							showToast(jsonObj.getString("solution"));
							page =1 ;
							orderlist.clear();	//全部清空
							adapter.refreshAdapter(orderlist);
							sendRequestGetNearRide();
							dialogUtil.comfirmDialog("接单成功,是否跳转到订单详情页", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.putExtra("id", orderId+"");
									intent.setClass(RidePoolActivity.this, OrderDetailActivity.class);
									startActivity(intent);
								}
							});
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
			}
			@Override
			public void onFinish() {
				super.onFinish();
				removeProgressDialog();
			}

		});
	
}
	@Override
	protected void onDestroy() {
		// A fix still pending must not reach this finished screen.
		mLocationClient.stop();
		super.onDestroy();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any resultCode for REQUEST_CODE_GRAP triggers a reload from page 1, because a grab may
		// have changed which orders are open.
		switch (requestCode) {
		case REQUEST_CODE_GRAP://抢单进行下一步操作的回调
			page = 1 ;
			orderlist.clear();
			adapter.refreshAdapter(orderlist);
			sendRequestGetNearRide();// 刷新列表
			break;
		default:
			break;
		}
	}	
}
