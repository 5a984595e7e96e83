// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location). Only the scan
// span matters to the stand-in (>= 1000 ms: a fix every span); the other settings have no effect.
package com.baidu.location;

public class LocationClientOption {
    public static final int NetWorkFirst = 2;

    public enum LocationMode { Hight_Accuracy }

    int scanSpan;

    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
    public void setLocationMode(LocationMode mode) { }
    public void setCoorType(String coorType) { }
    public void setAddrType(String addrType) { }
    public void setProdName(String prodName) { }
    public void setPriority(int priority) { }
    public void setOpenGps(boolean openGps) { }
    public void setLocationNotify(boolean notify) { }
    public void setIsNeedAddress(boolean need) { }
    public void setIsNeedLocationDescribe(boolean need) { }
    public void setIsNeedLocationPoiList(boolean need) { }
    public void setIgnoreKillProcess(boolean ignore) { }
    public void setEnableSimulateGps(boolean enable) { }
}
