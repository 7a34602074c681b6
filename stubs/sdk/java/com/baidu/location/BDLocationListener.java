// Stand-in for the Baidu location SDK (not the vendor code).
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
