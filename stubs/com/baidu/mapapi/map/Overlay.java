// Stand-in for the Baidu map SDK's Overlay (com.baidu.mapapi.map): what BaiduMap.addOverlay returns.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
