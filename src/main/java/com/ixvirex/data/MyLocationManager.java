package com.ixvirex.data;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;

/**
 * Keeps the user's latest position fix and its address. init (GApp.onCreate) starts locating.
 */
public class MyLocationManager implements BDLocationListener {

    public interface KDLocationListener {
        void onMyLocationed(BDLocation location);
    }

    private static MyLocationManager mInstance = null;

    private LocationClient mClient;
    private BDLocation mLast;
    private KDLocationListener mBackCall;

    private MyLocationManager() {
    }

    public static MyLocationManager getInstance() {
        if (mInstance == null) {
            mInstance = new MyLocationManager();
        }
        return mInstance;
    }

    /** Starts locating; the device's last known fix, if any, is the first one. */
    public void init(Context context) {
        if (mClient != null) {
            mClient.stop();
        }
        mBackCall = null;
        mClient = new LocationClient(context.getApplicationContext());
        mClient.registerLocationListener(this);
        mClient.start();
        mLast = mClient.getLastKnownLocation();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        mLast = location;
        if (mBackCall != null) {
            KDLocationListener l = mBackCall;
            mBackCall = null;
            l.onMyLocationed(location);
        }
    }

    /** Calls back once: at once when a fix is known, else with the next fix. */
    public void startLocationBackCall(KDLocationListener listener) {
        if (mLast != null) {
            mBackCall = null;
            listener.onMyLocationed(mLast);
        } else {
            mBackCall = listener;
        }
    }

    public LatLng getLastKnowLocation() {
        if (mLast == null) {
            return null;
        }
        return new LatLng(mLast.getLatitude(), mLast.getLongitude());
    }

    /** The address of the latest fix, or null. */
    public String getSimpleAddrStr() {
        return mLast == null ? null : mLast.getAddrStr();
    }
}
