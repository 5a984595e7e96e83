/*
 * Shows one car-service merchant. The id passed in the launching intent is sent as request M0509,
 * and the reply reaches handleMessage through the Handler created in onCreate. handleMessage fills
 * in the name, logo, address, the optional service range and the optional call button. It then
 * groups the merchant's service projects by type name into carServeList. The adapter is bound to
 * that same list in onCreate, before the request goes out, so notifyDataSetChanged after parsing
 * is enough to show the groups.
 */
package com.pelrinex.citytoken.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.entity.CarServeEntity;
import com.pelrinex.citytoken.entity.CarServeProductEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.adapter.CarServeAdapter;
import com.pelrinex.citytoken.ui.widget.ListViewInScrollView;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ViewUtil;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 商家详情
 * 
 */
public class CarServiceDetailActivity extends BaseCityActivity implements Handler.Callback{
	
	/**
	 * The what code that ties the detail request to its reply in handleMessage.
	 */
	private static final int MSG_LOAD_DETAIL = 0;
	
	@ViewInject(id = R.id.merchants_name_tv)
	private TextView merchantsNameTv;
	@ViewInject(id = R.id.image_view)
	private ImageView  logoImageView;
	@ViewInject(id = R.id.address_tv)
	private TextView  addressTv;
	@ViewInject(id = R.id.call_image)
	private ImageView  callImage;
	@ViewInject(id = R.id.service_range_tv)
	private TextView  serviceRangeTv;
	@ViewInject(id = R.id.server_list_view)
	private ListViewInScrollView serverListView;
	@ViewInject(id = R.id.scrollView)
	private ScrollView scrollView;
	
	/**
	 * Created in onCreate with this activity as callback and passed to ServerRequest, so replies
	 * come back to handleMessage.
	 */
	private Handler handler;
	private CarServeAdapter serverAdapter;
	/**
	 * Shared with serverAdapter. Parsing changes this list in place, adding one entry per distinct
	 * typeName in first-seen order.
	 */
	private ArrayList<CarServeEntity> carServeList = new ArrayList<CarServeEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_service_detail);
		handler = new Handler(this);
		serverAdapter = new CarServeAdapter(this, carServeList);
		serverListView.setAdapter(serverAdapter);
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras holding an id. Without extras, getExtras returns
		// null and this line throws.
		loadServiceDetail(bundle.getString("id"));
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Returns the scroll view to the top whenever focus changes in either direction, since
		// hasFocus is not checked.
		scrollView.scrollTo(0, 0);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		ApiResult result = (ApiResult) msg.obj;
		if(msg.what == MSG_LOAD_DETAIL) {
			// Only result code 0000 is parsed. Any other code shows the server's message in a
			// toast.
			if("0000".equals(result.getResultCode())) {
				//解析数据
				String data = result.getResultData().toString();
				// An empty body or the text null leaves the screen unchanged.
				if(!TextUtils.isEmpty(data) && !"null".equals(data)) {
					try {
						// getString throws JSONException for a missing key, so a missing field
						// stops parsing there. Views already set keep their new values, and the
						// catch only logs.
						JSONObject object = new JSONObject(data);
						merchantsNameTv.setText(object.getString("serviceName"));
						mImageLoader.displayImage(object.getString("logoImageUrl"), logoImageView, mOption);
						addressTv.setText(object.getString("address"));
						String serviceRange = object.getString("serviceRange");
						// The range row is hidden when the value is empty or the literal null, so
						// it takes no space.
						if(!TextUtils.isEmpty(serviceRange) && !"null".equals(serviceRange)) {
							serviceRangeTv.setVisibility(View.VISIBLE);
							serviceRangeTv.setText(serviceRange);
						}else {
							serviceRangeTv.setVisibility(View.GONE);
						}
						String phone = object.getString("mobilePhone");
						// An empty number or the literal "null" hides the call button. The
						// listener keeps the number read from this response.
						if(!TextUtils.isEmpty(phone) && !"null".equals(phone)) {
							callImage.setVisibility(View.VISIBLE);
							callImage.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									//拨打电话
									ViewUtil.dial(CarServiceDetailActivity.this, phone);
								}
							});
						}else {
							callImage.setVisibility(View.GONE);
						}
						
						//解析服务项目，按类型分组
						JSONArray projectArray = object.getJSONArray("serveProjectList");
						// Worked example: projects typed Wash, Wash, Oil give two groups, Wash
						// with two products and Oil with one. Each group keeps the iId of its
						// first project as its id.
						for (int i = 0; i < projectArray.length(); i++) {
							JSONObject projectObject = projectArray.getJSONObject(i);
							String name = projectObject.getString("typeName");
							int index = -1;
							// Linear search by typeName. index stays -1 when no group with this
							// name exists yet.
							for (int j = 0; j < carServeList.size(); j++) {
								if(name.equals(carServeList.get(j).getTypeName())) {
									index = j;
									break;
								}
							}
							// A new group gets a fresh product list seeded with this project. The
							// else branch appends to the product list of the group that was found.
							if(index == -1) {
								CarServeEntity entity = new CarServeEntity();
								entity.setId(projectObject.getString("iId"));
								entity.setTypeName(name);
								ArrayList<CarServeProductEntity> serveProductList = new ArrayList<CarServeProductEntity>();
								CarServeProductEntity productEntity = new CarServeProductEntity();
								productEntity.setProjectName(projectObject.getString("projectName"));
								productEntity.setMarketPrice(projectObject.getString("marketPrice"));
								productEntity.setCityTokenPrice(projectObject.getString("cityTokenPrice"));
								productEntity.setServiceAgentId(projectObject.getString("serviceAgentId"));
								serveProductList.add(productEntity);
								entity.setProductList(serveProductList);
								carServeList.add(entity);
							}else {
								CarServeEntity entity = carServeList.get(index);
								CarServeProductEntity productEntity = new CarServeProductEntity();
								productEntity.setProjectName(projectObject.getString("projectName"));
								productEntity.setMarketPrice(projectObject.getString("marketPrice"));
								productEntity.setCityTokenPrice(projectObject.getString("cityTokenPrice"));
								productEntity.setServiceAgentId(projectObject.getString("serviceAgentId"));
								entity.getProductList().add(productEntity);
							}
						}
						// The adapter reads carServeList directly, so this refresh is what shows
						// the new groups.
						serverAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else {
				BaseToast.showToastNotRepeat(this, result.getResultMessage(), 2000);
			}
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}
	
	/**
	 * Builds the detail request. serviceId goes through CommonUtils.toSingleEntryMaps and Gson, is
	 * wrapped with request code M0509 under a new id, and the whole request is serialized again
	 * into the data parameter.
	 */
	private void loadServiceDetail(String id) {
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("serviceId", id);
		List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(dataMap);
		String data = new Gson().toJson(list);
		RequestData requestData = CommonUtils.createRequestWithNewId("M0509", data);
		String reqData = new Gson().toJson(requestData);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("key", "");
		params.put("data", reqData);
		// The reply is delivered to handler tagged MSG_LOAD_DETAIL.
		new ServerRequest(CarServiceDetailActivity.this, "", params, handler, MSG_LOAD_DETAIL, AppConstants.MODE_ONE, true, "获取数据...").send();
		
	}
}
