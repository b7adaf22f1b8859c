/*
 * Shows the driver's common cities in a grid, lets the driver add areas from a picker, and posts
 * the edited list back to the server. The grid starts from the driver's stored comma-separated
 * string. The add button either fetches the area list once into a static list or opens the picker
 * built from it. A picked area is appended only if its name is not already listed. Finishing joins
 * the names with commas, and when the reply's code is 100 it also stores them on the driver.
 */
package com.melvatia.lbanma.activity.user;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.melvatia.lbanma.BaseActivity;
import com.melvatia.lbanma.BaseApplication;
import com.melvatia.lbanma.R;
import com.melvatia.lbanma.adapter.CityItemAdapter;
import com.melvatia.lbanma.config.DConfig;
import com.melvatia.lbanma.entity.Area;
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
 * One click handler serves the back, add and finish controls, switching on the view id.
 */
public class CommonCityActivity extends BaseActivity implements View.OnClickListener{
	@AbIocView(id=R.id.back_btn)
	private Button back_btn;
	@AbIocView(id=R.id.title)
	private TextView title;
	@AbIocView(id=R.id.finish_tv)
	private TextView finish_tv;
	@AbIocView(id=R.id.citys_gv)
	private GridView citys_gv;
	@AbIocView(id=R.id.add_btn)
	private RelativeLayout add_btn;
	
	/**
	 * Starts as the driver's stored value, then is rebuilt from the grid when saving; the save
	 * callback copies that rebuilt value to the driver.
	 */
	private String citys;
    CityItemAdapter adapter;
    
    /**
     * Static, so areas fetched once stay filled for later instances of this screen, and onClick
     * fetches only while it is empty.
     */
    public  static List<Area> areas = new ArrayList<Area>();
    /**
     * Each row maps "value" to an area name at the same index as in areas, which onItemClick
     * relies on to map a position back to an area.
     */
    List<Map<String, String>> items = new ArrayList<Map<String,String>>();
    List<String> data = new ArrayList<String>();
    List<String> code = new ArrayList<String>();
    
    DialogUtil dialogUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_city);
		initWidget();
		dialogUtil = new DialogUtil(this);
	}
	private void initWidget(){
		title.setText("常用城市");
		back_btn.setOnClickListener(this);
		add_btn.setOnClickListener(this);
		// For example "A,B" splits into two grid entries, "A" and "B".
		citys=BaseApplication.getDriver().getCitys();
		String[] citysArray;
		// A driver with no saved cities (null or "") starts with an empty grid, not one blank city.
		if(!StringUtils.isEmpty(citys)){
			citysArray=citys.split(",");
		}else{
			citysArray=new String[]{};
		}
		
		for(int i=0;i<citysArray.length;i++){
			data.add(citysArray[i]);
		}
		// The adapter shares the data list built above; later changes reach the grid through
		// refreshAdapter.
		if(adapter==null){
			adapter = new CityItemAdapter(this, data);
			citys_gv.setAdapter(adapter);
		}
		finish_tv.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_btn:
		    // With six or more entries the add button only shows a toast. Otherwise it fetches
		    // areas first, or opens the picker at once.
		    if(data.size()>=6){
		    	showToast("活动区域最大不能超过6个");
		    }else if(areas.size()==0){
		    	sendRequestGetAreaByParent();
		    }else{
		    	showSelDialog();
		    }
			break;
			
		case R.id.finish_tv:
		    sendRequestSaveCity();
			break;
		case R.id.back_btn:
			finish();
			break;
		default:
			break;	
		}
	}
	private void showSelDialog() {
		Log.i("------items-------", ""+items);
		// Rows are built only on the first opening, so later openings reuse them without
		// duplicates.
		if(items.size()==0){
			for(int i=0;i<areas.size();i++){
				Map<String,String> map=new HashMap<String, String>();
				map.put("value", areas.get(i).getName());
				items.add(map);
			}
		}
		dialogUtil.selGridViewDialog("请选择活动区域", items, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				boolean isAdd=true;
				// Names are checked against the adapter's current list, so picking an area whose
				// name is already shown gives a toast instead.
				data=adapter.getList();
				for(String val:data){
					if(val.equals(areas.get(position).getName())){
						isAdd=false;
						break;
					}
				}
				if(isAdd){
					data.add(areas.get(position).getName());
					code.add(areas.get(position).getCode());
					adapter.refreshAdapter(data);
				}else{
					showToast("您已添加该区域");
				}
				// The picker closes whether or not the area was added.
				dialogUtil.cancel();
			}
		});
	}
	private void sendRequestSaveCity() {
		AbRequestParams params = DConfig.getAbRequestParams("driver.saveCitys");
		data=adapter.getList();
		//所有城市名字用“,”隔开
		citys="";
		// A comma goes between names but not after the last, so ["A","B","C"] gives "A,B,C" and an
		// empty grid gives "".
		for(int i=0;i<data.size();i++){
			citys+=data.get(i);
			if(i<data.size()-1){
				citys+=",";
			}
		}
		params.put("driverid",BaseApplication.getDriver().getId());
		params.put("citys",citys);
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(),params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				// 获取数据开始.
				super.onStart();
				// 显示进度框.
				showProgressDialog();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					Log.i("Get 请求返回成功JSON值: ",content);
					// An empty reply does nothing, and the screen stays open.
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						showToast(jsonObj.getString("solution"));

						// Any other code still shows the reply's message and closes the screen,
						// but leaves the driver's stored cities unchanged.
						if (100 == jsonObj.getInt("code")) {
							BaseApplication.getDriver().setCitys(citys);
						}
						finish();
					}

				} catch (Exception e) {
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
				// 移除进度框. 
				removeProgressDialog();

			}
		});
	}
	
	private void sendRequestGetAreaByParent() {
		AbRequestParams params = DConfig.getAbRequestParams("area.getByPid");
		// Areas are always requested under this one fixed parent id.
		params.put("id", "24"); // 上级区域id
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(),params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				// 获取数据开始.
				super.onStart();
				// 显示进度框.
				showProgressDialog();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					Log.i("Get 请求返回成功JSON值: ",content);
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						// Only for code 100 are results turned into Area objects, appended to the
						// static list, and shown in the picker; any other code shows nothing.
						if (100 == jsonObj.getInt("code")) {
							JSONArray ja=jsonObj.getJSONArray("results");
							for(int i=0;i<ja.length();i++){
								Area area=(Area) CommonUtil.fromJsonToJava(ja.getJSONObject(i), Area.class);
								areas.add(area);
							}
							Log.i("-------", areas.toString());
							showSelDialog();
						}
					}

				} catch (Exception e) {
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
				// Runs after success or failure, so the progress dialog from onStart is always
				// removed.
				super.onFinish();
				// 移除进度框. 
				removeProgressDialog();
			}
		});
	}

}
