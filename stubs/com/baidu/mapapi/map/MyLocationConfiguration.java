// Stand-in for the Baidu map SDK's MyLocationConfiguration (com.baidu.mapapi.map).
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    /**
     * The SDK's LocationMode also has NORMAL and COMPASS; this stub has only FOLLOWING.
     */
    public enum LocationMode { FOLLOWING }

    public final LocationMode locationMode;
    public final boolean enableDirection;
    public final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }
}
