// Stand-in for the Baidu map SDK (not the vendor code).
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/** The map's content: the overlays put on it. Nothing is drawn. */
public class BaiduMap {

    private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    public void clear() {
        overlays.clear();
    }

    /** Nothing is drawn, so there is no view to move. */
    public void setMapStatus(MapStatusUpdate update) {
    }

    /** The overlays on the map, in the order they were added. */
    public List<OverlayOptions> getOverlays() {
        return overlays;
    }
}
