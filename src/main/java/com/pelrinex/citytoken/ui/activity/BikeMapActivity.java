/*
 * Shows one bike station, passed in as a BikeInfo extra, on a Baidu map along with the user's own
 * position. A one-shot location client feeds MyLocationListener: the first fix centers the map on
 * the station and adds its marker, while each later fix, asked for by the locate button, centers
 * the map on the user. Tapping the station marker opens an info window with the station's address
 * and counts. The activity lifecycle calls are passed on to the MapView, and the location client
 * is stopped when the activity is destroyed.
 */
package com.pelrinex.citytoken.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.entity.BikeInfo;
import com.iflytek.android.framework.annotation.ViewInject;

public class BikeMapActivity extends BaseCityActivity {
    /**
     * Set to null in onDestroy, so a location callback that arrives afterwards returns early.
     */
    MapView mapView = null;

    BaiduMap baiduMap;

    private UiSettings uiSettings;

    private LocationClient locationClient = null;

    private MyLocationListener locationListener = new MyLocationListener();

    private BikeInfo bikeInfo;

    /**
     * Makes the first fix place the station marker and center on the station instead of on the
     * user.
     */
    boolean firstLocation = true;

    /**
     * Compared by identity in the marker click listener, so only this marker opens the info
     * window.
     */
    private Marker bikeMarker;

    private InfoWindow infoWindow;

    private View popView;

    private TextView stationNameView;

    private TextView stationCountView;

    /**
     * Shared by the station marker and recycled in onDestroy.
     */
    BitmapDescriptor markerIcon = BitmapDescriptorFactory
            .fromResource(R.mipmap.icon_marka);

    @ViewInject(id = R.id.loc_button)
    private ImageView locButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* 在使用 SDK 各组件之前初始化 context 信息，传入 ApplicationContext */
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_bike_map);
        commUtils.init();
        // The extra must be present: its address, counts and coordinates are read here and in the
        // first location callback.
        bikeInfo = (BikeInfo) getIntent().getSerializableExtra("bikeInfo");
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        uiSettings = baiduMap.getUiSettings();
        uiSettings.setCompassEnabled(true);
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);
        // 定位初始化
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A scan span of 0 asks for a single fix per start or requestLocation call rather than
        // periodic updates.
        option.setScanSpan(0);
        locationClient.setLocOption(option);
        locationClient.start();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated and filled once. Each marker tap renders it into a fresh bitmap for the info
        // window.
        popView = inflater.inflate(R.layout.view_pop_map, null);
        stationNameView = (TextView) popView.findViewById(R.id.stationName);
        stationCountView = (TextView) popView.findViewById(R.id.stationCount);

        stationNameView.setText(bikeInfo.getAddress());
        // For example, aCount 3 and bCount 7 produce a label with 3 available bikes and 7 free
        // docks, separated by four spaces.
        stationCountView.setText("可借车数:" + bikeInfo.getaCount() + "    可停车位:" + bikeInfo.getbCount());

        locButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By the time of a tap the first fix has normally already been handled, so the new
                // fix centers the map on the user rather than on the station.
                locationClient.requestLocation();
            }
        });
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning false leaves the map's default marker handling in place after the
                // window is shown.
                if (marker == bikeMarker) {
                    InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                        public void onInfoWindowClick() {
                            baiduMap.hideInfoWindow();
                        }
                    };
                    LatLng ll = marker.getPosition();
                    // The negative y offset lifts the window above the marker's point so the
                    // marker stays visible.
                    infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(popView), ll, -100, listener);
                    baiduMap.showInfoWindow(infoWindow);
                }
                return false;
            }
        });
        // null keeps the SDK's default icon for the user's position, and true enables its
        // direction indicator.
        MyLocationConfiguration config = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.FOLLOWING, true, null);
        baiduMap.setMyLocationConfigeration(config);
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        locationClient.stop();
        // The listener is removed before the map view is destroyed and nulled, so no fix reaches a
        // destroyed map.
        locationClient.unRegisterLocationListener(locationListener);
        // 关闭定位图层
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        markerIcon.recycle();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在activity执行onResume时必须调用mapView. onResume ()
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在activity执行onPause时必须调用mapView. onPause ()
        mapView.onPause();
    }

    private class MyLocationListener implements BDLocationListener {

        public void handleLocation(BDLocation location) {
        }

        /**
         * Every fix updates the location layer. Whether the map then centers on the user or on the
         * station depends on firstLocation.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || mapView == null) {
                return;
            }
            // The heading is fixed at 100 instead of coming from the location.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            // This branch is tested before firstLocation is cleared below, so the first fix never
            // centers on the user.
            if (!firstLocation) {
                LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(point).zoom(18.0f);
                /**
                 * 移动中心点至当前定位点
                 */
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
            // yPosition is used as latitude and xPosition as longitude, and parseDouble throws if
            // either is not numeric. For example, y "31.82" and x "117.22" give LatLng(31.82,
            // 117.22).
            if (firstLocation) {
                firstLocation = false;
                /**
                 * 移动中心点至当前服务点
                 */
                LatLng point = new LatLng(Double.parseDouble(bikeInfo.getyPosition()),
                        Double.parseDouble(bikeInfo.getxPosition()));
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(point).zoom(18.0f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                /**
                 * 在服务点添加标记
                 */
                point = new LatLng(Double.parseDouble(bikeInfo.getyPosition()),
                        Double.parseDouble(bikeInfo.getxPosition()));
                OverlayOptions option = new MarkerOptions().position(point).icon(markerIcon);
                // addOverlay returns the generic overlay, which is cast so it can be kept and
                // matched in the marker click listener.
                bikeMarker = (Marker) baiduMap.addOverlay(option);
            }
        }
    }
}
