/*
 * Shows car-life articles in a tabbed pager, one page per type. onCreate sets up the title bar,
 * the tab strip and a pager with setNoScroll(true), then requests the type list as M0332.
 * handleMessage puts a 全部 entry with an empty type id in front of the server's types in typeList,
 * and only then binds WorkKnowPagerAdapter and the tab strip. The drop-down popup lists the same
 * typeList, so a row's position is also the page index it selects.
 */
package com.pelrinex.citytoken.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.WorkKnowTypeEntity;
import com.pelrinex.citytoken.ui.adapter.WorkKnowTypeAdapter;
import com.pelrinex.citytoken.ui.fragment.StrategyListFragment;
import com.pelrinex.citytoken.ui.widget.NoScrollViewPager;
import com.pelrinex.citytoken.ui.widget.SlidingTabLayout;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.toast.BaseToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 车生活
 * 
 */
public class CarlifeActivity extends FragmentActivity implements Handler.Callback, View.OnClickListener {
	
	/**
	 * The what code for the type-list request. handleMessage parses only replies that carry it.
	 */
	private static final int MSG_WORK_KNOW_TYPES = 1;
	private TitleBar titleBar;
	private ImageView arrowDownImage;
	private LinearLayout typeLayout;
	private ListView typeListView;
	private TextView noticeTv;
	private SlidingTabLayout tabLayout;
	private NoScrollViewPager viewPager;
	/**
	 * Created in onCreate with this activity as callback and handed to ServerRequest, so replies
	 * reach handleMessage.
	 */
	protected Handler handler;
	/**
	 * The single source for pager pages, tab titles and popup rows. Index 0 is the 全部 entry once a
	 * reply is parsed.
	 */
	private ArrayList<WorkKnowTypeEntity> typeList = new ArrayList<WorkKnowTypeEntity>();
	private PopupWindow typePopupWindow;
	private LinearLayout rightFunctionLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_knowledge);
		handler = new Handler(this);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		tabLayout = (SlidingTabLayout) findViewById(R.id.tab);
		viewPager = (NoScrollViewPager) findViewById(R.id.work_knowledge_viewpager);
		viewPager.setNoScroll(true);
		arrowDownImage = (ImageView) findViewById(R.id.arrow_down_image);
		arrowDownImage.setOnClickListener(this);
		tabLayout.setDistributeEvenly(true);
		tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.red_text_color));
		tabLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		typeLayout = (LinearLayout) findViewById(R.id.type_ll);
		typeLayout.setVisibility(View.GONE);
		noticeTv = (TextView) findViewById(R.id.notice_tv);
		titleBar.setTitle("汽车生活");
		rightFunctionLayout = (LinearLayout) findViewById(R.id.right_function_layout);
		rightFunctionLayout.setVisibility(View.GONE);
		loadWorkKnowTypes();
	}
	
	private void loadWorkKnowTypes() {
		HashMap<String, String> dataMap = new HashMap<String, String>();
		// The city code and type values are fixed here, so every launch requests the same list.
		dataMap.put("cityCode", "3402");
		dataMap.put("type", "3");
		List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(dataMap);
		String data = new Gson().toJson(list);
		RequestData requestData = CommonUtils.createRequestWithNewId("M0332", data);
		String reqData = new Gson().toJson(requestData);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("key", "");
		params.put("data", reqData);
		// The reply comes back tagged MSG_WORK_KNOW_TYPES.
		new ServerRequest(CarlifeActivity.this, "", params, handler, MSG_WORK_KNOW_TYPES, AppConstants.MODE_ONE, true, "").send();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.arrow_down_image:
			// The popup drops down under the title bar.
			showTypePopup(titleBar);
			break;
		case R.id.right_function_image_1:
			startActivity(new Intent(this, SearchActivity.class));
			break;
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		ApiResult result = (ApiResult) msg.obj;
		// A reply with any code other than 0000 sets the notice visibility from the current
		// typeList and shows the server's message in a toast.
		if("0000".equals(result.getResultCode())) {
			//解析数据
			String data = result.getResultData().toString();
			if(!TextUtils.isEmpty(data) && !"null".equals(data)) {
				try {
				// The 全部 entry goes in first, so page 0 and popup row 0 both mean all types.
				if(msg.what == MSG_WORK_KNOW_TYPES) {
					//类型
					
					//默认添加一个类型：全部
					WorkKnowTypeEntity normalEntity = new WorkKnowTypeEntity();
					normalEntity.setTypeId("");
					normalEntity.setTypeName("全部");
					typeList.add(normalEntity);
					
					// A malformed array or a missing type or name key throws here. The catch only
					// logs, so typeList may hold 全部 plus the entries parsed so far while no
					// adapter is bound.
					JSONArray array = new JSONArray(data);
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						WorkKnowTypeEntity entity = new WorkKnowTypeEntity();
						entity.setTypeId(object.getString("type"));
						entity.setTypeName(object.getString("name"));
						typeList.add(entity);
					}
					if(typeList.size() == 0) {
						noticeTv.setVisibility(View.VISIBLE);
					}else {
						noticeTv.setVisibility(View.GONE);
					}
					// The adapter is created only after typeList is filled, since getCount reads
					// its size. The tab strip is then tied to the pager.
					WorkKnowPagerAdapter pagerAdapter = new WorkKnowPagerAdapter(getSupportFragmentManager(), this);
					viewPager.setAdapter(pagerAdapter);
					tabLayout.setViewPager(viewPager);
				}
				
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else {
			if(typeList.size() == 0) {
				noticeTv.setVisibility(View.VISIBLE);
			}else {
				noticeTv.setVisibility(View.GONE);
			}
			BaseToast.showToastNotRepeat(this, result.getResultMessage(), 2000);
		}
		return false;
	}
	
	private void showTypePopup(View parent) {
		// The popup's views and listeners are built once and reused on later openings.
		if (typePopupWindow == null) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.popup_window_for_work_know_type, null);
			typePopupWindow = new PopupWindow(view, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);
			typePopupWindow.setTouchable(true);
			// The popup is focusable and accepts outside touches, and it has a background set, so
			// touches outside it dismiss it.
			typePopupWindow.setOutsideTouchable(true);
			typePopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.popup_window_bg));
			// Any touch that reaches the popup's root view dismisses it.
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					typePopupWindow.dismiss();
					return false;
				}
			});
			typeListView = (ListView) view.findViewById(R.id.type_list);
			typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Row position equals page index because the list and the pager both read
					// typeList.
					viewPager.setCurrentItem(position);
					typePopupWindow.dismiss();
				}
			});
			ImageView arrowImage = (ImageView) view.findViewById(R.id.arrow_up_image);
			arrowImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					typePopupWindow.dismiss();
				}
			});
		}
		// A new adapter is made each time the popup opens and marked with the pager's current
		// page, so the highlighted row follows tab changes made since the last opening.
		WorkKnowTypeAdapter typeAdapter = new WorkKnowTypeAdapter(this, typeList);
		typeListView.setAdapter(typeAdapter);
		typeAdapter.setSelectedPosition(viewPager.getCurrentItem());
		typePopupWindow.showAsDropDown(parent);
	}

	/**
	 * Pages and titles come straight from typeList. Each page is a StrategyListFragment for that
	 * entry's type id, and the 全部 page gets the empty id.
	 */
	public class WorkKnowPagerAdapter extends FragmentPagerAdapter  {

		private Context context;

		public WorkKnowPagerAdapter(FragmentManager fm, Context context) {
			super(fm);
			this.context = context;
		}

		@Override
		public Fragment getItem(int position) {
			return new StrategyListFragment(typeList.get(position).getTypeId());
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return typeList.get(position).getTypeName();
		}

		@Override
		public int getCount() {
			return typeList.size();
		}
	}
}
