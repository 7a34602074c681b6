// Stand-in for the Baidu map SDK (not the vendor code).
package com.baidu.mapapi.model;

/** A position in degrees. */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
