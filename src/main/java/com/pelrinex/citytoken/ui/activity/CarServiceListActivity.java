/*
 * Shows car services as up to three tabs whose labels and type ids come from request M0507.
 * onCreate sends the request. handleMessage turns the first three entries into tab labels, with
 * one CarServiceListFragment each, and adds those fragments to one container through addFragments.
 * It then picks the starting tab by matching defaultTabName against the labels. Tab clicks reach
 * onChangeTab through the ViewInject listener bindings. Each switch recolors the labels with
 * updateTabColors and uses showFragment to show one fragment and hide the rest.
 */
package com.pelrinex.citytoken.ui.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.fragment.CarServiceListFragment;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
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
 * 汽车服务
 * 
 */
public class CarServiceListActivity extends BaseCityActivity implements Handler.Callback  {
	
	/**
	 * The what code that matches the service-type request to its reply.
	 */
	public static final int MSG_LOAD_TYPES = 0;
	
	@ViewInject(id = R.id.tab_car_maintenance, listenerName = "onClick", methodName = "onChangeTab")
	private LinearLayout tabCarMaintenanceContainer;
	@ViewInject(id = R.id.tab_car_maintenance_tv)
	private TextView tabCarMaintenanceTv;
	@ViewInject(id = R.id.tab_car_maintenance_bg)
	private View tabCarMaintenanceBg;
	@ViewInject(id = R.id.tab_car_beauty, listenerName = "onClick", methodName = "onChangeTab")
	private LinearLayout tabCarBeautyContainer;
	@ViewInject(id = R.id.tab_car_beauty_tv)
	private TextView tabCarBeautyTv;
	@ViewInject(id = R.id.tab_car_beauty_bg)
	private View tabCarBeautyBg;
	@ViewInject(id = R.id.tab_tire, listenerName = "onClick", methodName = "onChangeTab")
	private LinearLayout tabTireContainer;
	@ViewInject(id = R.id.tab_tire_tv)
	private TextView tabTireTv;
	@ViewInject(id = R.id.tab_tire_bg)
	private View tabTireBg;
	/**
	 * The three fragment fields stay null until the type list arrives, and stay null for any
	 * position the server did not fill.
	 */
	private CarServiceListFragment maintenanceFragment;
	private CarServiceListFragment beautyFragment;
	private CarServiceListFragment tireFragment;
	private Handler handler;
	/**
	 * Fragments actually created, in tab order. showFragment walks this list to decide what to
	 * show or hide.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private int currentTabIndex;
	private String defaultTabName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_service_list);
		handler = new Handler(this);
		// The label a tab must carry to be selected first. It is compared with the tab text after
		// the types load.
		defaultTabName = "汽车保养";
		loadServiceTypes();
	}
	
	/**
	 * Must run after the fragment fields are set. It records the non-null fragments and adds all
	 * of them to the same container, which is why showFragment has to hide all but one.
	 */
	private void addFragments() {
		if(maintenanceFragment != null) {
			fragments.add(maintenanceFragment);
		}
		if(beautyFragment != null) {
			fragments.add(beautyFragment);
		}
		if(tireFragment != null) {
			fragments.add(tireFragment);
		}
		final FragmentTransaction ft = getFragmentManager()
				.beginTransaction();
		// A freshly begun transaction holds no operations, so this branch runs and the adds are
		// committed together.
		if (ft.isEmpty()) {
			if(maintenanceFragment != null) {
				ft.add(R.id.list_fragment, maintenanceFragment);
			}
			if(beautyFragment != null) {
				ft.add(R.id.list_fragment, beautyFragment);
			}
			if(tireFragment != null) {
				ft.add(R.id.list_fragment, tireFragment);
			}
			ft.commit();
		}
	}

	/**
	 * Shows the given fragment and hides every other recorded one in a single commit. Passing null
	 * hides all of them, and calling before any fragment is recorded changes nothing.
	 */
	public void showFragment(Fragment fragment) {
		final FragmentTransaction ft = getFragmentManager()
				.beginTransaction();
		for (final Fragment f : fragments) {
			if (f == fragment) {
				ft.show(fragment);
			} else {
				ft.hide(f);
			}
		}
		ft.commit();
	}

	/**
	 * Bound by ViewInject to the three tab containers. Before the types arrive the fragments list
	 * is empty, so a click only recolors the labels.
	 */
	public void onChangeTab(View v) {
		switch (v.getId()) {
		case R.id.tab_car_maintenance:
			updateTabColors(R.id.tab_car_maintenance);
			showFragment(maintenanceFragment);
			break;
		case R.id.tab_car_beauty:
			updateTabColors(R.id.tab_car_beauty);
			showFragment(beautyFragment);
			break;
		case R.id.tab_tire:
			updateTabColors(R.id.tab_tire);
			showFragment(tireFragment);
			break;
		}
	}
	
	@SuppressWarnings("deprecation")
	private void updateTabColors(int containerId) {
		switch (containerId) {
		case R.id.tab_car_maintenance:
			tabCarMaintenanceTv.setTextColor(getResources().getColor(R.color.red_text_color));
			tabCarBeautyTv.setTextColor(getResources().getColor(R.color.dark_gray_textcolor));
			tabTireTv.setTextColor(getResources().getColor(R.color.dark_gray_textcolor));
			break;
		case R.id.tab_car_beauty:
			tabCarMaintenanceTv.setTextColor(getResources().getColor(R.color.dark_gray_textcolor));
			tabCarBeautyTv.setTextColor(getResources().getColor(R.color.red_text_color));
			tabTireTv.setTextColor(getResources().getColor(R.color.dark_gray_textcolor));
			break;
		case R.id.tab_tire:
			tabCarMaintenanceTv.setTextColor(getResources().getColor(R.color.dark_gray_textcolor));
			tabCarBeautyTv.setTextColor(getResources().getColor(R.color.dark_gray_textcolor));
			tabTireTv.setTextColor(getResources().getColor(R.color.red_text_color));
			break;
		}
	}
	
	/**
	 * Sends an empty parameter map under request code M0507. The reply comes back to handleMessage
	 * as MSG_LOAD_TYPES.
	 */
	private void loadServiceTypes() {
		Map<String, String> dataMap = new HashMap<String, String>();
		List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(dataMap);
		String data = new Gson().toJson(list);
		RequestData requestData = CommonUtils.createRequestWithNewId("M0507", data);
		String reqData = new Gson().toJson(requestData);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("key", "");
		params.put("data", reqData);
		new ServerRequest(CarServiceListActivity.this, "", params, handler, MSG_LOAD_TYPES, AppConstants.MODE_ONE, true, "获取数据...").send();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		ApiResult result = (ApiResult) msg.obj;
		if(msg.what == MSG_LOAD_TYPES) {
			// Only result code 0000 is parsed. Any other code shows the server's message in a
			// toast.
			if("0000".equals(result.getResultCode())) {
				//解析汽车服务类型
				String data = result.getResultData().toString();
				if(!TextUtils.isEmpty(data) && !"null".equals(data)) {
					try {
						JSONArray array = new JSONArray(data);
						// Only indexes 0, 1 and 2 are used. For example, a reply of four types
						// fills all three tabs and drops the fourth, while a reply of two leaves
						// tireFragment null.
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							String id = object.getString("typeId");
							String name = object.getString("typeName");
							if(i == 0) {
								tabCarMaintenanceTv.setText(name);
								maintenanceFragment = new CarServiceListFragment(id);
							}else if(i == 1) {
								tabCarBeautyTv.setText(name);
								beautyFragment = new CarServiceListFragment(id);
							}else if(i == 2) {
								tabTireTv.setText(name);
								tireFragment = new CarServiceListFragment(id);
							}
						}
						// Fragments are added before a tab is chosen so that showFragment finds
						// them in the fragments list.
						addFragments();
						// When the default name matches neither of the first two labels, the tire
						// tab is chosen if a third type arrived, otherwise the first tab.
						if(defaultTabName.equals(tabCarMaintenanceTv.getText())) {
							updateTabColors(R.id.tab_car_maintenance);
							showFragment(maintenanceFragment);
						}else if(defaultTabName.equals(tabCarBeautyTv.getText())) {
							updateTabColors(R.id.tab_car_beauty);
							showFragment(beautyFragment);
						}else if(tireFragment != null) {
							updateTabColors(R.id.tab_tire);
							showFragment(tireFragment);
						}else {
							updateTabColors(R.id.tab_car_maintenance);
							showFragment(maintenanceFragment);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}else {
				BaseToast.showToastNotRepeat(this, result.getResultMessage(), 2000);
			}
		}
		// Returning false lets the Handler's own handleMessage run too.
		return false;
	}
}
