// Stand-in for the Baidu map SDK (not the vendor code).
package com.baidu.mapapi.map;

/** A marker image, kept as the drawable's resource id. */
public class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
