// Stand-in for the Baidu map SDK (not the vendor code).
package com.baidu.mapapi.map;

/** A move of the map's centre: nothing is drawn, so it carries nothing. */
public class MapStatusUpdate {
}
