// Stand-in for the Baidu location SDK (not the vendor code).
package com.baidu.location;

/** A position fix and the address found for it. */
public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String addrStr;

    BDLocation(double latitude, double longitude, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The address of the fix, or null when none was found. */
    public String getAddrStr() {
        return addrStr;
    }
}
