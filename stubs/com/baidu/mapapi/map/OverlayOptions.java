// Stand-in for the Baidu map SDK's OverlayOptions (com.baidu.mapapi.map): builds an Overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay create();
}
