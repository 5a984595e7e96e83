// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map): keeps what the code sets and
// the overlays it adds, so that they can be read back (getOverlays, getMapStatus, ...);
// performMarkerClick stands for the user tapping a marker.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private MapStatus mapStatus;
    private OnMarkerClickListener markerClickListener;
    private InfoWindow infoWindow;

    public UiSettings getUiSettings() { return uiSettings; }

    public void setMapType(int mapType) { this.mapType = mapType; }
    public int getMapType() { return mapType; }

    public void setMyLocationEnabled(boolean enabled) { this.myLocationEnabled = enabled; }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    public void setMyLocationData(MyLocationData data) { this.myLocationData = data; }
    public MyLocationData getLocationData() { return myLocationData; }

    public void setMyLocationConfigeration(MyLocationConfiguration config) { this.myLocationConfiguration = config; }
    public MyLocationConfiguration getLocationConfigeration() { return myLocationConfiguration; }

    /**
     * The stub stores the new status at once and draws nothing, unlike the SDK, which animates the
     * map towards it; getMapStatus gives null until the first call.
     */
    public void animateMapStatus(MapStatusUpdate update) { this.mapStatus = update.status; }
    public MapStatus getMapStatus() { return mapStatus; }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlays.add(overlay);
        return overlay;
    }

    public List<Overlay> getOverlays() { return new ArrayList<>(overlays); }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { this.markerClickListener = listener; }

    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    public void showInfoWindow(InfoWindow window) { this.infoWindow = window; }
    public void hideInfoWindow() { this.infoWindow = null; }
    public InfoWindow getInfoWindow() { return infoWindow; }

    public void clear() {
        overlays.clear();
        infoWindow = null;
    }
}
