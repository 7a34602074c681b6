// Stand-in for the Baidu map SDK (not the vendor code).
package com.baidu.mapapi.map;

/**
 * Start options of a map. The stand-in draws no map, compass or zoom buttons, so the options
 * are not kept.
 */
public class BaiduMapOptions {

    public BaiduMapOptions mapStatus(MapStatus status) {
        return this;
    }

    public BaiduMapOptions compassEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }
}
