// Stand-in for the Baidu map SDK (not the vendor code).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A move of the map's centre. */
public class MapStatusUpdate {

    final LatLng target;

    MapStatusUpdate(LatLng target) {
        this.target = target;
    }
}
