// Stand-in for the Baidu map SDK (not the vendor code).
package com.baidu.mapapi.map;

/** What can be put on a BaiduMap. */
public abstract class OverlayOptions {
}
