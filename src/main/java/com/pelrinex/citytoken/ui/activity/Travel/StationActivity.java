/*
 * Lists the bus lines for the station named in the incoming BusInfo and opens LineActivity for the
 * tapped row. onCreate sends the request through loadStations and binds BusLineAdapter2 to
 * busInfos. The reply arrives in handleMessage as what 16, which refills that same list in place
 * and notifies the adapter. A tap passes that row's BusInfo to LineActivity with the action
 * "Station", so LineActivity titles the screen by line name.
 */
package com.pelrinex.citytoken.ui.activity.Travel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.entity.BusInfo;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.adapter.BusLineAdapter2;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线路转乘节点
 *
 */
public class StationActivity extends BaseCityActivity implements
		Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener {
	protected Handler handler;
	private TitleBar titleBar;
	private ListView listView;
	private BusLineAdapter2 adapter;
    private TextView noDataView;
	/**
	 * Shared by reference with the adapter; handleMessage clears and refills this one object, so
	 * it must not be reassigned.
	 */
	private ArrayList<BusInfo> busInfos = new ArrayList<BusInfo>();
	private BusInfo busInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station);
		handler = new Handler(this);

		titleBar = (TitleBar) findViewById(R.id.title_bar);
		listView = (ListView) findViewById(R.id.bus_station_list);
		noDataView = (TextView)findViewById(R.id.nodata);

		busInfo = (BusInfo) getIntent().getSerializableExtra("busInfo");
		// The extra must be present, since its name is used for the title and the request.
		titleBar.setTitle(busInfo.getName());

		loadStations(busInfo);
		// The adapter holds the same list object that handleMessage later refills.
		adapter = new BusLineAdapter2(this, busInfos);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

	}

	private void addSampleData(){
		BusInfo item = new BusInfo();
		item.setName("");
		item.setLineName("103");
		item.setBeginTime("06:00");
		item.setEndTime("19:00");
		BusInfo item2 = new BusInfo();
		item2.setName("");
		item2.setLineName("108");
		item2.setBeginTime("06:00");
		item2.setEndTime("19:00");
		BusInfo item3 = new BusInfo();
		item3.setName("");
		item3.setLineName("110");
		item3.setBeginTime("06:00");
		item3.setEndTime("19:00");
		BusInfo item4 = new BusInfo();
		item4.setName("");
		item4.setLineName("");
		item4.setBeginTime("06:00");
		item4.setEndTime("19:00");

		BusInfo item5 = new BusInfo();
		item5.setName("");
		item5.setLineName("");
		item5.setBeginTime("06:00");
		item5.setEndTime("19:00");

		BusInfo item6 = new BusInfo();
		item6.setName("");
		item6.setLineName("");
		item6.setBeginTime("06:00");
		item6.setEndTime("19:00");

		busInfos.add(item);busInfos.add(item2);busInfos.add(item3);
		busInfos.add(item4);busInfos.add(item5);busInfos.add(item6);
	}
	@Override
	public boolean handleMessage(Message msg) {
		ApiResult result = (ApiResult) msg.obj;
		switch (msg.what) {
		case 16:
			// Only a "0000" code clears and refills the list; any other code keeps the current
			// rows.
			if ("0000".equals(result.getResultCode())) {
				String data = result.getResultData().toString();
				busInfos.clear();
				try {
					// The payload must be a JSON array; each element needs startTime, direct,
					// beginStation, endStation, lineName, stopTime and lineNo, or getString throws
					// and parsing stops.
					JSONArray jsonArray = new JSONArray(data);
					for(int i = 0;i < jsonArray.length();i++){
						JSONObject json = jsonArray.getJSONObject(i);
						BusInfo info = new BusInfo();
						info.setBeginTime(json.getString("startTime"));
						info.setDirection(json.getString("direct"));
						info.setBeginStation(json.getString("beginStation"));
						info.setEndStation(json.getString("endStation"));
						// Every row carries the station's name, which travels with it to
						// LineActivity and its page fragments.
						info.setName(busInfo.getName());
						info.setLineName(json.getString("lineName"));
						info.setEndTime(json.getString("stopTime"));
						info.setLineNo(json.getString("lineNo"));
						busInfos.add(info);
					}
				} catch (JSONException e) {
					// Rows parsed before the failure stay in the list.
					e.printStackTrace();
				}
			}
			// No rows shows the no-data view; otherwise the adapter is told the list changed so
			// the ListView redraws.
			if(busInfos.size() == 0){
                noDataView.setVisibility(View.VISIBLE);
            }else{
                noDataView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
			}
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
				Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's own BusInfo from the adapter, which shadows the station field of the same
		// name.
		BusInfo busInfo = (BusInfo) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, LineActivity.class);

		Bundle bundle = new Bundle();
		bundle.putSerializable("busInfo", busInfo);
		intent.putExtras(bundle);
		// This action makes LineActivity title the screen by line name instead of name.
		intent.setAction("Station");
		startActivity(intent);
	}
	/**
	 * 通过网络加载公交线路列表
	 */
	private void loadStations(BusInfo busInfo) {

		// 设置请求参数
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("direct", busInfo.getDirection());
		// Unlike LineActivity, the request names the station by its name rather than a line
		// number.
		dataMap.put("name", busInfo.getName());
		List<Map<String, String>> maps = CommonUtils.toSingleEntryMaps(dataMap);
		RequestData requestData = CommonUtils.createRequestWithNewId("",new Gson().toJson(maps));

		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "");
		params.put("data", new Gson().toJson(requestData));

		// The what value 16 is the case handleMessage acts on.
		new ServerRequest(this,"", params, handler,16,AppConstants.MODE_ONE, true, "").send();

	}

}
