// Stand-in for the Baidu map SDK (not the vendor code).
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;

/** A plain view holding one BaiduMap. */
public class MapView extends View {

    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Nothing is drawn, so there are no tiles to resume or pause. */
    public void onResume() {
    }

    public void onPause() {
    }
}
