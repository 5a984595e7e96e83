/*
 * Shows one bus line as two swipeable tabs, one per direction, each page a LineDetailFragment
 * built from the shared busInfos list. onCreate reads the BusInfo passed in the intent, picks the
 * starting tab from its direction and calls loadLine. The reply comes back to handleMessage as
 * what 16, which rebuilds busInfos as an up entry followed by a down entry and gives the parsed
 * stations only to the entry matching busInfo's direction. The loaded flag is set after each
 * handled reply and cleared when the title bar button or the periodic refreshTask sends another
 * request. Opening a tab whose entry has no stations flips busInfo's direction and loads that
 * side.
 */
package com.pelrinex.citytoken.ui.activity.Travel;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.entity.BusInfo;
import com.pelrinex.citytoken.entity.BusStationInfo;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.fragment.LineDetailFragment;
import com.pelrinex.citytoken.ui.widget.SlidingTabLayout;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路线
 *
 */
public class LineActivity extends FragmentActivity implements
		Handler.Callback, View.OnClickListener {
	/**
	 * Built in onCreate with this activity as its callback, so replies that ServerRequest posts to
	 * it arrive in handleMessage.
	 */
	protected Handler handler;
	private TitleBar titleBar;
	private SlidingTabLayout tabLayout;
	private ViewPager viewPager;
	private TextView noDataView;
	/**
	 * After a parsed reply, index 0 holds the up entry and index 1 the down entry; the pager
	 * adapter reads it by position.
	 */
	private ArrayList<BusInfo> busInfos = new ArrayList<BusInfo>();
	/**
	 * The line passed in by the intent; its direction is flipped when an empty tab is opened, so
	 * it names the direction that loadLine and refreshLine request.
	 */
	private BusInfo busInfo = null;
	private LinePagerAdapter pagerAdapter;
	/**
	 * Tab restored after each reply: direction "1" gives 0, "2" gives 1, any other value keeps 0.
	 */
	private int currentPage = 0;
	/**
	 * The button and the timer only send when this is set and clear it first, so they do not stack
	 * requests on one still pending.
	 */
	private boolean loaded = false;

	/**
	 * "Station" when opened from StationActivity; it picks the line name for the title and is
	 * handed to every page fragment.
	 */
	private String action = "";
	public CityTokenApplication app = CityTokenApplication.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line_detail);
		handler = new Handler(this);
		// The first timed refresh runs 60 s after creation; the task then reposts itself every 30
		// s.
		refreshHandler.postDelayed(refreshTask,60000);

		titleBar = (TitleBar) findViewById(R.id.title_bar);
		tabLayout = (SlidingTabLayout)findViewById(R.id.tab);
		viewPager = (ViewPager)findViewById(R.id.work_knowledge_viewpager);
		noDataView = (TextView)findViewById(R.id.nodata);
		titleBar.setRightImage1ClickListener(this);

		tabLayout.setDistributeEvenly(true);
		tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.red_text_color));
		tabLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));

		// The extra must be present, since it is dereferenced for the title right below.
		busInfo = (BusInfo) getIntent().getSerializableExtra("busInfo");
		action = StringUtils.isBlank(getIntent().getAction()) ? "" : getIntent().getAction();
		if("Station".equals(action)){
			titleBar.setTitle(busInfo.getLineName().replace("","").replace("",""));
		}else {
			titleBar.setTitle(busInfo.getName().replace("","").replace("",""));
		}

		if ("1".equals(busInfo.getDirection())){
			currentPage=0;
		}else if("2".equals(busInfo.getDirection())){
			currentPage=1;
		}

		loadLine(busInfo);
	}

	/**
	 * Bound to the looper of the thread constructing the activity; it only ever runs refreshTask.
	 */
	private Handler refreshHandler = new Handler();
	private Runnable refreshTask =new Runnable()
	{
		@Override
		public void run()
		{
			reloadIfPending();
			// Reposted whether or not a request went out, so the timer keeps running until
			// onDestroy removes it.
			refreshHandler.postDelayed(this, 30000L);
		}

		// refreshLine differs from loadLine only in passing false instead of true to
		// ServerRequest.
		void reloadIfPending()
		{
            if (loaded){
                loaded = false;
                refreshLine(busInfo);
            }
		}
	};

	@Override
	public void onDestroy() {
		// Stops the self-reposting task so it cannot fire after the activity is gone, then resets
		// both station indices held by the application to -1.
		refreshHandler.removeCallbacks(refreshTask);
		app.setUpStationIndex(-1);
		app.setDownStationIndex(-1);
		super.onDestroy();
	}

	private void addPlaceholders(){
		BusInfo up = new BusInfo();
		up.setName("");
		up.setLineName("");

		BusInfo down = new BusInfo();
		down.setName("");
		down.setLineName("");

		busInfos.add(up);
		busInfos.add(down);
	}

	@Override
	public boolean handleMessage(Message msg) {
		ApiResult result = (ApiResult) msg.obj;
		switch (msg.what) {
		case 16:
			// Only a "0000" code with a payload other than empty, "null" or "[]" rebuilds the
			// list; any other reply keeps busInfos as it was and rebuilds the pager from it.
			if ("0000".equals(result.getResultCode())) {
				String data = result.getResultData().toString();
				if (!TextUtils.isEmpty(data) && !"null".equals(data) && !"[]".equals(data)) {
					// Existing entries are remembered by direction before clearing, so a reply for
					// one direction reuses the other direction's entry with the stations it
					// already has. Example: the first reply for "1" creates both entries and fills
					// the up one; after a flip to "2", both are found, the up entry is re-added
					// unchanged and only the down one gets stations.
					BusInfo upInfo = null, downInfo = null;
					for (int i = 0; i < busInfos.size(); i++) {
						if("1".equals(busInfos.get(i).getDirection())) {
							upInfo = busInfos.get(i);
						}else if("2".equals(busInfos.get(i).getDirection())) {
							downInfo = busInfos.get(i);
						}
					}
					busInfos.clear();

					ArrayList<BusStationInfo> stationInfos = new ArrayList<BusStationInfo>();
					try {
						BusInfo busInfo;
						JSONObject dataJson = new JSONObject(data);
						// Each element of the "stations" array must carry stationNo, stationId and
						// stationName; a missing key throws and ends parsing.
						JSONArray jsonArray = new JSONArray(dataJson.getString("stations"));
						for(int i = 0;i < jsonArray.length();i++){
							JSONObject json = jsonArray.getJSONObject(i);
							BusStationInfo info = new BusStationInfo();
							info.setStationNo(json.getString("stationNo"));
							info.setStationId(json.getString("stationId"));
							info.setStationName(json.getString("stationName"));
							stationInfos.add(info);
						}
						if(upInfo == null){
							busInfo = new BusInfo();
							JSONObject upJson = new JSONObject(dataJson.getString(""));
							busInfo.setBeginTime(upJson.getString("startTime"));
							busInfo.setDirection(upJson.getString("direct"));
							busInfo.setBeginStation(upJson.getString("beginStation"));
							busInfo.setEndStation(upJson.getString("endStation"));
							busInfo.setLineName(upJson.getString("lineName"));
							busInfo.setEndTime(upJson.getString("stopTime"));
							busInfo.setLineNo(upJson.getString("lineNo"));

							// Stations go only to the entry of the requested direction; the other
							// entry keeps what it had.
							if("1".equals(this.busInfo.getDirection())){
								busInfo.setStations(stationInfos);
							}

							busInfos.add(busInfo);
						}else{
							if("1".equals(this.busInfo.getDirection())){
								upInfo.setStations(stationInfos);
							}

							busInfos.add(upInfo);
						}

						if(downInfo == null){
							busInfo = new BusInfo();
							JSONObject downJson = new JSONObject(dataJson.getString("down"));
							busInfo.setBeginTime(downJson.getString("startTime"));
							busInfo.setDirection(downJson.getString("direct"));
							busInfo.setBeginStation(downJson.getString("beginStation"));
							busInfo.setEndStation(downJson.getString("endStation"));
							busInfo.setLineName(downJson.getString("lineName"));
							busInfo.setEndTime(downJson.getString("stopTime"));
							busInfo.setLineNo(downJson.getString("lineNo"));

							if("2".equals(this.busInfo.getDirection())){
								busInfo.setStations(stationInfos);
							}

							busInfos.add(busInfo);
						}else{
							if("2".equals(this.busInfo.getDirection())){
								downInfo.setStations(stationInfos);
							}

							busInfos.add(downInfo);
						}

					} catch (JSONException e) {
						// Parsing stops here; busInfos keeps whatever was added before the
						// failure, and an empty list shows the no-data view.
						e.printStackTrace();
					}
				}
			}
			if(busInfos.size() == 0){
				noDataView.setVisibility(View.VISIBLE);
			}else{
				noDataView.setVisibility(View.GONE);
				// A new adapter is set on every handled reply, and the tab from currentPage is
				// selected again afterwards.
				pagerAdapter = new LinePagerAdapter(getSupportFragmentManager(),LineActivity.this);
				viewPager.setAdapter(pagerAdapter);
				tabLayout.setViewPager(viewPager);
				viewPager.setCurrentItem(currentPage);

				tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						currentPage = position;
						// the other direction has no stations yet: switch direction and load it
						if(busInfos.get(position).getStations().size() == 0){
							// Example: busInfo is "1" and the user opens tab 1 with no stations,
							// so the direction becomes "2" and loadLine requests the down side.
							if("1".equals(busInfo.getDirection())){
								busInfo.setDirection("2");
							}else{
								busInfo.setDirection("1");
							}
							loadLine(busInfo);
						}
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
			}
			// Set even after a failed or empty reply, so the button and the timer can try again.
			loaded = true;
			break;

		default:
			break;
		}
		return false;
	}

	/* Layout上组件的点击事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.right_function_image_1:
				if (loaded){
					loaded = false;
					loadLine(busInfo);
				}
				break;

			default:
				break;
		}
	}
	/**
	 * 通过网络加载公交线路列表
	 */
	private void loadLine(BusInfo busInfo) {

		// 设置请求参数
		Map<String, String> dataMap = new HashMap<String, String>();
		// The request body holds the direction and the line number, split into single-entry maps
		// and wrapped in a RequestData serialized to JSON under "data".
		dataMap.put("direct", busInfo.getDirection());
		dataMap.put("name", busInfo.getLineNo());
		List<Map<String, String>> maps = CommonUtils.toSingleEntryMaps(dataMap);
		RequestData requestData = CommonUtils.createRequestWithNewId("",new Gson().toJson(maps));

		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "");
		params.put("data", new Gson().toJson(requestData));

		// The what value 16 is the case handleMessage acts on.
		new ServerRequest(this,"", params, handler,16,AppConstants.MODE_ONE, true, "").send();

	}
	/**
	 * 通过网络加载公交线路列表
	 */
	private void refreshLine(BusInfo busInfo) {

		// 设置请求参数
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("direct", busInfo.getDirection());
		dataMap.put("name", busInfo.getLineNo());
		List<Map<String, String>> maps = CommonUtils.toSingleEntryMaps(dataMap);
		RequestData requestData = CommonUtils.createRequestWithNewId("",new Gson().toJson(maps));

		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "");
		params.put("data", new Gson().toJson(requestData));

		new ServerRequest(this,"", params, handler,16,AppConstants.MODE_ONE, false, "").send();

	}

	public class LinePagerAdapter extends FragmentPagerAdapter {
		private Context context;

		public LinePagerAdapter(FragmentManager fm, Context context) {
			super(fm);
			this.context = context;
		}

		@Override
		public Fragment getItem(int pos) {
			// Each page gets its own entry's direction together with the whole list, the action
			// and the name of the passed-in busInfo.
			return new LineDetailFragment(busInfos.get(pos).getDirection(),busInfos, action,busInfo.getName(),app);
		}

		@Override
		public CharSequence getPageTitle(int pos) {
			String end = busInfos.get(pos).getEndStation();
			// End stations longer than 6 characters are cut to their first 6 plus "...":
			// "ABCDEFGH" becomes "ABCDEF...".
			end = end.length() > 6 ? end.substring(0,6) + "..." : end;
			return  "" + end;
		}

		@Override
		public int getCount() {
			return busInfos.size();
		}
	}
}
