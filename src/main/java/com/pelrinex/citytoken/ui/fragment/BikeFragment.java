/*
 * Shows public bike stations near the device as a paged pull-to-refresh list. A Baidu location
 * fix, requested by a pull-down or by the BROADCAST_BIKE broadcast, reaches the listener, which
 * calls loadBikes. The server reply arrives in handleMessage, which parses every station, computes
 * its distance from the fix and shows the first PAGE_SIZE entries. Pull-up then copies further
 * PAGE_SIZE slices from allBikes into displayedBikes, with page and noMoreData tracking how far
 * that copying has gone. autoLocate gates the listener, so a fix arriving after a station was
 * opened does not reload the list.
 */
package com.pelrinex.citytoken.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityFragment;
import com.pelrinex.citytoken.entity.BikeInfo;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.BikeMapActivity;
import com.pelrinex.citytoken.ui.adapter.BikeStationAdapter;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ServerRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公共自行车站点
 */
public class BikeFragment extends BaseCityFragment implements
		Handler.Callback, AdapterView.OnItemClickListener,
		com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2 {
    // 请求列表类型
    private static final int REQUEST_LIST = 1;
	// 上拉刷新View(ListView)
	private PullToRefreshListView listView;
	// 适配器
	private BikeStationAdapter adapter;
	/**
	 * Receives ServerRequest replies, delivered to handleMessage, and also runs the one-second
	 * delayed refresh tasks.
	 */
	private Handler handler;
	private TextView emptyView;
	private LoadingDialog loadingDialog;
	/**
	 * Last fix from the location listener; formatDistance uses these as the origin for every
	 * station distance.
	 */
	private Double longitude;
	private Double latitude;
	// 广播接收器
	private BikeReceiver receiver;
    // 所有的站点集合
	private ArrayList<BikeInfo> allBikes = new ArrayList<BikeInfo>();
    // 当前界面加载的站点
	private ArrayList<BikeInfo> displayedBikes = new ArrayList<BikeInfo>();
	/**
	 * One-based count of pages copied into displayedBikes; page 2 covers allBikes indices 10 to
	 * 19.
	 */
	private int page = 1;
	// 数据加载是否完成
	private boolean noMoreData = false;
	// 是否自动定位(未进入详情的情况下)
	private boolean autoLocate = true;
    // 每页10条数据
    private static final int PAGE_SIZE = 10;
    // 定位客户端
    private LocationClient locationClient = null;
    // 定位监听
    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Fixes are ignored once an item has been opened, until a pull-down or the broadcast
            // sets autoLocate again; a null fix leaves the current list unchanged.
            if (autoLocate) {
                if (bdLocation == null) {
                    return;
                }
                longitude = bdLocation.getLongitude();
                latitude = bdLocation.getLatitude();
                // 定位获取经纬度，加载站点列表数据
                loadBikes(String.valueOf(longitude), String.valueOf(latitude));
            }
        }
    };

	/**
	 * The client is created, configured and given its listener here; locationClient.start()
	 * appears only in BikeReceiver.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // 初始化消息处理器
		handler = new Handler(this);
        // 初始化定位客户端
        locationClient = new LocationClient(getActivity());
		loadingDialog = new LoadingDialog(getActivity(), "加载中");
        // 配置地址定位参数
        initLocationOption();
        // 注册定位服务监听
        locationClient.registerLocationListener(locationListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bike,null);

		listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
		emptyView = (TextView) view.findViewById(R.id.nodata);

		// BOTH enables both gestures: pulling down calls onPullDownToRefresh and pulling up calls
		// onPullUpToRefresh.
		listView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		// 注册广播
		receiver = new BikeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.BROADCAST_BIKE");
		getActivity().registerReceiver(receiver, filter);

		return view;
	}

    /**
     * 根据经纬度加载站点列表
     * @param x 经度
     * @param y 纬度
     */
    private void loadBikes(String x, String y) {
        // The coordinates become single-entry maps via CommonUtils.toSingleEntryMaps, which Gson
        // serializes into a RequestData with a fresh id. That request is serialized again as the
        // "data" field, and the reply comes back to handleMessage tagged REQUEST_LIST.
        Map<String, String> map = new HashMap<String, String>();
        map.put("x", x);
        map.put("y", y);
        List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(map);
        com.google.gson.Gson json = new com.google.gson.Gson();
        RequestData request = CommonUtils.createRequestWithNewId(
                "M0602", json.toJson(list));

        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("key", "");
        requestMap.put("data", json.toJson(request));

        String jsMethod = "";
        ServerRequest sr = new ServerRequest(getActivity(),
                jsMethod, requestMap, handler, REQUEST_LIST, AppConstants.MODE_ONE, false,
                "获取数据...");
        sr.send();
    }

	@Override
	public boolean handleMessage(Message msg) {
		// Any reply closes the loading dialog shown by a pull-down or broadcast; a result code
		// other than "0000" leaves both lists and the views untouched.
		ApiResult result = (ApiResult) msg.obj;
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if ("0000".equals(result.getResultCode())) {
			String resultStr = result.getResultData().toString();
            // A successful reply resets both lists and paging, so it replaces the list rather than
            // appending to it.
            allBikes.clear();
            displayedBikes.clear();
			noMoreData = false;
            if(msg.what == REQUEST_LIST) {
                try {
                    JSONArray jsonArray = new JSONArray(resultStr);
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObj;
                        BikeInfo bikeInfo;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObj = jsonArray.getJSONObject(i);
                            bikeInfo = new BikeInfo();
                            bikeInfo.setAddress(jsonObj.getString("ADDRESS"));
                            bikeInfo.setxPosition(jsonObj.getString("X"));
                            bikeInfo.setyPosition(jsonObj.getString("Y"));
                            bikeInfo.setbCount(jsonObj.getString("BCOUNT"));
                            bikeInfo.setaCount(jsonObj.getString("ACOUNT"));
                            // LatLng takes latitude first, so Y is read as latitude and X as
                            // longitude, matching the x/y order sent in loadBikes.
                            LatLng latLng = new LatLng(Double.parseDouble(jsonObj.getString("Y")),
                                    Double.parseDouble(jsonObj.getString("X")));
                            String distanceStr = formatDistance(latLng);
                            bikeInfo.setDistance(distanceStr);
                            allBikes.add(bikeInfo);
                        }
                        // Only the first page is shown: with 23 stations, indices 0 to 9 go into
                        // displayedBikes and the rest wait for pull-up.
                        if(allBikes.size() > PAGE_SIZE) {
                            for(int j = 0; j < PAGE_SIZE; j++) {
                                displayedBikes.add(allBikes.get(j));
                            }
                        } else {
                            for(int j = 0; j < allBikes.size(); j++) {
                                displayedBikes.add(allBikes.get(j));
                            }
                        }
                        // A new adapter is bound on each successful reply; pull-up later changes
                        // displayedBikes in place and only notifies this adapter.
                        adapter = new BikeStationAdapter(getActivity(), displayedBikes);
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
		}
		return false;
	}

	// 下拉刷新：重新定位并加载第一页
	@Override
	public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
		// After one second the paging state is reset, the header is closed and a new fix is
		// requested; the list itself reloads only when that fix reaches the listener, and the
		// dialog stays up until the reply.
		loadingDialog.show();
		autoLocate = true;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				noMoreData = false;
				page = 1;
				listView.getLoadingLayoutProxy().setLoadingDrawable(
						getResources().getDrawable(R.drawable.ic_loading_wl));
				listView.getLoadingLayoutProxy().setRefreshingLabel(
						"正在加载中...");
				listView.onRefreshComplete();
                // 定位
                locationClient.requestLocation();
			}
		}, 1000);

	}

	// 上拉加载下一页
	@Override
	public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
		// A first page shorter than PAGE_SIZE means every station is already shown, so the pull
		// just closes the footer and blanks its drawable and label.
		if(displayedBikes.size() < PAGE_SIZE) {
			noMoreData = true;
		}
		if (noMoreData) {
			listView.onRefreshComplete();
			listView.getLoadingLayoutProxy().setLoadingDrawable(null);
			listView.getLoadingLayoutProxy().setRefreshingLabel("");
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
					page++;
					// With 23 stations, page 2 copies indices 10 to 19; page 3 gives 30 > 23, so
					// it copies 20 to 22 and sets noMoreData. With exactly 20, page 2 gives 20,
					// not above 20, so noMoreData is set on the next pull, whose loop from 20 adds
					// nothing.
					if(page * PAGE_SIZE > allBikes.size()) {
						noMoreData = true;
						for(int i = (page - 1) * PAGE_SIZE; i < allBikes.size(); i++) {
							displayedBikes.add(allBikes.get(i));
						}
						adapter.notifyDataSetChanged();
					} else {
						for(int i = (page - 1) * PAGE_SIZE; i < page * PAGE_SIZE; i++) {
							displayedBikes.add(allBikes.get(i));
						}
						adapter.notifyDataSetChanged();
					}
				}
			}, 1000);
		}

	}

    /**
     * 配置定位参数
     */
    private void initLocationOption(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        // A scan span of 0 requests a single fix, so each refresh calls requestLocation to get a
        // new one.
        option.setScanSpan(0);//设置发起定位请求的间隔
        option.setIsNeedAddress(true);//需要地址信息
        option.setOpenGps(true);//使用gps
        option.setLocationNotify(true);//gps有效时输出GPS结果
        option.setIsNeedLocationPoiList(true);//需要POI结果
        option.setIgnoreKillProcess(false);//stop的时候不忽略杀死定位进程
        locationClient.setLocOption(option);
    }

    /**
     * 计算距离，返回距离字符串 米/公里 格式
     * @param targetLocation   目标点
     */
    private String formatDistance(LatLng targetLocation) {
        // DistanceUtil returns meters and the value is truncated to whole meters: 999.9 m shows as
        // 999米, 1549 m as 1.5公里.
        LatLng currentLocation = new LatLng(latitude, longitude);
        Double distance = DistanceUtil.getDistance(currentLocation, targetLocation);
        int dis = distance.intValue();
        String distanceText;
        if (dis < 1000) {
            // 1000米以内单位显示为米
            distanceText = String.valueOf(dis) + "米";
        } else {
            // 大于1000米显示为公里，保留一位小数点
            double km = dis / 1000.0;
            distanceText = new DecimalFormat("0.0").format(km) + "公里";
        }
        return distanceText;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clearing autoLocate keeps a later fix from rebuilding the list while the station map is
		// open; the station is passed as a Serializable extra under "bikeInfo".
		autoLocate = false;
		Intent intent = new Intent();
		intent.setClass(getActivity(), BikeMapActivity.class);
		Bundle bundle = new Bundle();
		// Row positions reported by the pull-to-refresh list run one ahead of indices in
		// displayedBikes.
		BikeInfo bike = displayedBikes
				.get(position - 1);
		bundle.putSerializable("bikeInfo", bike);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onDestroy() {
		// Removes the listener registered in onCreate and stops the client, pairing with onCreate
		// rather than with the view lifecycle.
		locationClient.unRegisterLocationListener(locationListener);
		locationClient.stop();
		super.onDestroy();
	}

	/**
	 * A BROADCAST_BIKE intent starts location and resets paging; the resulting fix drives
	 * loadBikes through the listener, and handleMessage closes the dialog shown here.
	 */
	class BikeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.BROADCAST_BIKE")) {
				Logger.log("bike onReceive");
				autoLocate = true;
				loadingDialog.show();
				noMoreData = false;
				page = 1;

				locationClient.start();
				locationClient.requestLocation();
				listView.getLoadingLayoutProxy().setLoadingDrawable(
						getResources().getDrawable(R.drawable.ic_loading_wl));
				listView.getLoadingLayoutProxy().setRefreshingLabel(
						"正在加载中...");
			}
		}
	}

}
