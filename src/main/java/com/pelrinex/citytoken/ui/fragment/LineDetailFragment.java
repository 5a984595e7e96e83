/*
 * Lists the stations of one direction of a bus line and shows, for the selected station, how many
 * buses are heading toward it. The constructor puts direction, line list, source type and target
 * station into the arguments, and onCreate reads them back. onCreateView takes the line whose
 * direction matches and calls initailzeSelectedList, which marks a station and sends an "M0606"
 * request. handleMessage attaches the returned buses to the stations before the selected one and
 * writes a count on the selected station. onItemClick moves the selection, stores it in the app
 * object per direction and requests again; station entries are changed in place and shown through
 * adapter.notifyDataSetChanged.
 */
package com.pelrinex.citytoken.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.entity.BusInfo;
import com.pelrinex.citytoken.entity.BusStationInfo;
import com.pelrinex.citytoken.entity.PassBus;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.adapter.BusLineDetailAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.android.framework.toast.BaseToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 线路详情 */
@SuppressLint("ValidFragment")
public class LineDetailFragment extends Fragment implements Handler.Callback,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {
	private TextView emptyView;
	private PullToRefreshListView listView;
	private BusLineDetailAdapter adapter;
	private int page = 1;
	private BusInfo currentLine;
	private TextView beginTimeView;
	private TextView endTimeView;
	private ArrayList<BusInfo> busList = new ArrayList<BusInfo>();
	private ArrayList<BusStationInfo> stations = new ArrayList<BusStationInfo>();
	private boolean loadingDone = false;
	private String direction;
	private static final int PAGE_SIZE = 10;
	private Handler handler;
	/**
	 * Index of the selected station in stations, -1 while none is selected; handleMessage does no
	 * counting while it is negative.
	 */
	private int selectedIndex = -1;
	/**
	 * Holds the selected station index and list scroll position for direction "1" and for
	 * direction "2"; initailzeSelectedList reads them when sourceType is "Line".
	 */
	public CityTokenApplication app;
	/**
	 * Either "Station" or "Line"; any other value makes initailzeSelectedList select nothing and
	 * send no request.
	 */
	private String sourceType = "";
	private String targetStation = "";

	// The framework recreates the fragment after a rotation or process restore with this
	// constructor; the line data come back from the arguments.
	public LineDetailFragment() {
		// app is not stored in the arguments, so this constructor fetches it from
		// CityTokenApplication.getInstance().
		this.handler = new Handler(this);
		this.app = CityTokenApplication.getInstance();
	}

	public LineDetailFragment(String direction, ArrayList<BusInfo> list,
							  String type, String targetStation, CityTokenApplication app) {
		super();
		this.handler = new Handler(this);
		this.direction = direction;
		this.busList = list;
		this.sourceType = type;
		this.targetStation = targetStation;
		this.app = app;
		Bundle args = new Bundle();
		args.putString("direction", direction);
		// Stored with putSerializable, so the BusInfo entries must be serializable for the bundle
		// to be saved.
		args.putSerializable("list", list);
		args.putString("type", type);
		args.putString("targetStation", targetStation);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Overwrites every field set by the constructor except app; getArguments is used without a
		// null check.
		direction = getArguments().getString("direction");
		busList = (ArrayList<BusInfo>) getArguments().getSerializable("list");
		sourceType = getArguments().getString("type");
		targetStation = getArguments().getString("targetStation");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_linedetail, null);
		emptyView = (TextView) v.findViewById(R.id.nodata);
		listView = (PullToRefreshListView) v.findViewById(R.id.list_view);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnRefreshListener(this);
		beginTimeView = (TextView) v.findViewById(R.id.linebegin_tv);
		endTimeView = (TextView) v.findViewById(R.id.lineend_tv);
		// The first line whose direction equals this.direction is used; if none matches,
		// currentLine stays null and the calls below it throw.
		for (int i = 0; i < busList.size(); i++) {
			if (this.direction.equals(busList.get(i).getDirection())) {
				currentLine = busList.get(i);
				this.stations = currentLine.getStations();
				break;
			}
		}
		beginTimeView.setText(currentLine.getBeginTime());
		endTimeView.setText(currentLine.getEndTime());
		adapter = new BusLineDetailAdapter(getActivity(),
				currentLine.getStations());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Must follow setAdapter, since it scrolls the list with setSelection.
		initailzeSelectedList();
		return v;
	}

	private void initailzeSelectedList() {
		// Selects the station whose name equals targetStation. If several match, all are marked
		// selected and selectedIndex keeps the last one; if none matches, the last station is
		// chosen, e.g. index 11 of 12. Every station's passing buses and description are cleared
		// before the silent request.
		if ("Station".equals(sourceType)) {
			for (int i = 0; i < stations.size(); i++) {
				if (targetStation.equals(stations.get(i).getStationName())) {
					selectedIndex = i;
					stations.get(i).setIsSelect("true");
				} else {
					stations.get(i).setIsSelect("false");
				}
				stations.get(i).getPassBus().clear();
				stations.get(i).setDesc("");
			}
			if (selectedIndex == -1 && stations.size() > 0) {
				selectedIndex = stations.size() - 1;
				stations.get(selectedIndex).setIsSelect("true");
			}
			fetchStationBusesSilently(currentLine);
			listView.getRefreshableView()
					.setSelection(selectedIndex);
		} else if ("Line".equals(sourceType)) {
			// Uses the stored index for the direction, and a negative value picks the last
			// station. An index at or beyond the list's size marks no station and leaves
			// selectedIndex unchanged. With a direction other than "1" or "2", no station's flag
			// is changed.
			for (int i = 0; i < stations.size(); i++) {
				if ("1".equals(direction)) {
					if(app.getUpStationIndex() < 0) {
						if (i == stations.size() - 1) {
							selectedIndex = i;
							stations.get(i).setIsSelect("true");
						} else {
							stations.get(i).setIsSelect("false");
						}
					} else if (app.getUpStationIndex() == i) {
						selectedIndex = i;
						stations.get(i).setIsSelect("true");
					} else {
						stations.get(i).setIsSelect("false");
					}
				} else if ("2".equals(direction)) {
					if(app.getDownStationIndex() < 0) {
						if (i == stations.size() - 1) {
							selectedIndex = i;
							stations.get(i).setIsSelect("true");
						} else {
							stations.get(i).setIsSelect("false");
						}
					} else if (app.getDownStationIndex() == i) {
						selectedIndex = i;
						stations.get(i).setIsSelect("true");
					} else {
						stations.get(i).setIsSelect("false");
					}
				}
				stations.get(i).getPassBus().clear();
				stations.get(i).setDesc("");
			}
			fetchStationBusesSilently(currentLine);
			// Restores the first visible position saved by onItemClick, only when a station index
			// has been stored for that direction.
			if("1".equals(direction)) {
				if(app.getUpStationIndex() != -1) {
					listView.getRefreshableView()
							.setSelection(app.getUpListPosition());
				}
			} else if("2".equals(direction)){
				if(app.getDownStationIndex() != -1) {
					listView.getRefreshableView()
							.setSelection(app.getDownListPosition());
				}
			}

		}
	}

	private void addSampleBuses() {
		BusInfo sb1 = new BusInfo();
		sb1.setName("政务中心");
		sb1.setLineName("7路");
		BusInfo sb2 = new BusInfo();
		sb2.setName("健美小区");
		sb2.setLineName("7路");
		BusInfo sb3 = new BusInfo();
		sb3.setName("赭山西路");
		sb3.setLineName("7路");
		BusInfo sb4 = new BusInfo();
		sb4.setName("长盛医院");
		sb4.setLineName("7路");
		BusInfo sb5 = new BusInfo();
		sb5.setName("供水总公司");
		sb5.setLineName("7路");
		BusInfo sb6 = new BusInfo();
		sb6.setName("弋矶山");
		sb6.setLineName("7路");
		this.busList.add(sb1);
		this.busList.add(sb2);
		this.busList.add(sb3);
		this.busList.add(sb4);
		this.busList.add(sb5);
		this.busList.add(sb6);
	}

	/**
	 * Sends the line's direction as "direct" and its line number as "name" with msg.what 16. It
	 * differs from fetchStationBusesSilently only in passing true instead of false to
	 * ServerRequest; onItemClick uses this one and initailzeSelectedList the silent one.
	 */
	private void fetchStationBuses(BusInfo info) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("direct", info.getDirection());
		params.put("name", info.getLineNo());
		List<Map<String, String>> requestData = CommonUtils.toSingleEntryMaps(params);
		RequestData data = CommonUtils.createRequestWithNewId("M0606", new Gson().toJson(requestData));
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", "");
		map.put("data", new Gson().toJson(data));
		new ServerRequest(getActivity(), "", map, handler,
				16, AppConstants.MODE_ONE, true,
				"获取数据...").send();
	}

	private void fetchStationBusesSilently(BusInfo info) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("direct", info.getDirection());
		params.put("name", info.getLineNo());
		List<Map<String, String>> requestData = CommonUtils.toSingleEntryMaps(params);
		RequestData data = CommonUtils.createRequestWithNewId("M0606", new Gson().toJson(requestData));
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", "");
		map.put("data", new Gson().toJson(data));
		new ServerRequest(getActivity(), "", map, handler,
				16, AppConstants.MODE_ONE, false,
				"获取数据...").send();
	}

	@Override
	public boolean handleMessage(Message msg) {
		ApiResult ar = (ApiResult) msg.obj;
		if ("0000".equals(ar.getResultCode())) {
			// An empty or "null" body skips parsing but still runs the busList check below.
			String json = ar.getResultData().toString();
			if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
				try {
					switch (msg.what) {
					case 16:
						ArrayList<PassBus> passBusList = new ArrayList<PassBus>();
						// Each row needs direct, stationId, runtime, lineNo, stationName and
						// busNo. A missing key throws JSONException, caught below, so no station
						// gets a description from this reply.
						JSONArray ja = new JSONArray(json);
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							PassBus pb = new PassBus();
							pb.setDirect(jo.getString("direct")); // 公交车运行方向
							pb.setStationId(jo.getString("stationId")); // 站点ID
							pb.setRuntime(jo.getString("runtime"));
							pb.setLineNo(jo.getString("lineNo"));
							pb.setStationName(jo.getString("stationName")); // 站点名称
							pb.setBusNo(jo.getString("busNo"));
							passBusList.add(pb);
						}
						if (this.stations != null && this.stations.size() > 0
								&& this.selectedIndex >= 0) {
							int count = 0;
							// Buses are matched to stations by stationId over indices 0 through
							// selectedIndex - 1. With selectedIndex 5, stations 0 to 4 are
							// checked. Buses at two of them give "前方有2班来车".
							for (int i = 0; i < this.selectedIndex; i++) {
								for (int j = 0; j < passBusList.size(); j++) {
									PassBus passBus = passBusList.get(j);
									if (this.stations.get(i).getStationId()
											.equals(passBus.getStationId())) {
										this.stations.get(i).getPassBus()
												.add(passBus);
										count++;
									}
								}
								// Station 0 is formatted with PassFirstBusToString and later
								// stations with PassBusToString.
								if (i == 0) {
									this.stations.get(i)
											.PassFirstBusToString();
								} else {
									this.stations.get(i).PassBusToString();
								}
							}
							// Buses at the selected station itself are not counted; with
							// selectedIndex 0 the loop is skipped and the text is always "前方暂无来车".
							if (count == 0) {
								this.stations.get(this.selectedIndex).setDesc(
										"前方暂无来车");
							} else {
								this.stations.get(this.selectedIndex).setDesc(
										"前方有" + count + "班来车");
							}
						}
						listView.onRefreshComplete();
						adapter.notifyDataSetChanged();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The empty view follows busList, the list of lines, not the station list, and is
			// checked even when the body was empty.
			if (busList.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}
		} else {
			// On failure the server message is shown as a toast for 2000 ms, and the stations keep
			// the cleared state set before the request.
			BaseToast.showToastNotRepeat(getActivity(), ar.getResultMessage(),
					2000);
		}
		return false;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// do nothing.
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// The mode set in onCreateView is DISABLED, so the list offers no pull that would call
		// this.
		if (this.loadingDone) {
			return;
		}
		this.page = this.page + 1;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is taken as one ahead of the station index, so tapping position 3 selects
		// station 2. Position 0 matches no station: it clears every selection flag and leaves
		// selectedIndex as it was, yet the request is still sent.
		for (int i = 0; i < this.stations.size(); i++) {
			if (i == (position - 1)) {
				this.selectedIndex = i;
				// The index and the first visible row are saved per direction in app, for
				// initailzeSelectedList to restore next time sourceType is "Line".
				if("2".equals(direction)) {
					app.setDownStationIndex(i);
					app.setDownListPosition(listView.getRefreshableView()
							.getFirstVisiblePosition());
				} else if("1".equals(direction)) {
					app.setUpStationIndex(i);
					app.setUpListPosition(listView.getRefreshableView()
							.getFirstVisiblePosition());
				}
				this.stations.get(i).setIsSelect("true");
			} else {
				this.stations.get(i).setIsSelect("false");
			}
			this.stations.get(i).getPassBus().clear();
			this.stations.get(i).setDesc("");
		}
		// This request passes true to ServerRequest, unlike the silent one sent when the list is
		// first shown.
		fetchStationBuses(this.currentLine);
	}
}
