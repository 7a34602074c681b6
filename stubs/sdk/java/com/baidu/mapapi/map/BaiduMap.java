// Stand-in for the Baidu map SDK (not the vendor code).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** The map's content: the overlays put on it and its centre. Nothing is drawn. */
public class BaiduMap {

    private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
    private LatLng center;

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    public void clear() {
        overlays.clear();
    }

    public void setMapStatus(MapStatusUpdate update) {
        center = update.target;
    }

    /** The overlays on the map, in the order they were added. */
    public List<OverlayOptions> getOverlays() {
        return overlays;
    }

    /** The centre last set, or null before any. */
    public LatLng getCenter() {
        return center;
    }
}
