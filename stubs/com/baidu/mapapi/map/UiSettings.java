// Stand-in for the Baidu map SDK's UiSettings (com.baidu.mapapi.map).
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean compassEnabled;

    public void setCompassEnabled(boolean enabled) { this.compassEnabled = enabled; }
    public boolean isCompassEnabled() { return compassEnabled; }
}
