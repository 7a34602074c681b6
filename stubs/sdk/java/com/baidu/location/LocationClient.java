// Stand-in for the Baidu location SDK (not the vendor code).
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Locates through Android: fixes come from LocationManager's GPS and network providers, the
 * address from Geocoder. Listeners are called on the main thread.
 */
public class LocationClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            BDLocation fix = toBDLocation(location);
            for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                l.onReceiveLocation(fix);
            }
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /** Asks each provider the device has for every fix it reports. */
    public void start() {
        List<String> all = locationManager.getAllProviders();
        for (String provider : PROVIDERS) {
            if (!all.contains(provider)) {
                continue;
            }
            try {
                locationManager.requestLocationUpdates(provider, 0, 0, androidListener, Looper.getMainLooper());
            } catch (SecurityException e) {
                // no location permission: this provider gives no fixes
            }
        }
    }

    public void stop() {
        locationManager.removeUpdates(androidListener);
    }

    /** The newest fix the device still holds, or null. */
    public BDLocation getLastKnownLocation() {
        Location newest = null;
        for (String provider : PROVIDERS) {
            Location l;
            try {
                l = locationManager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                continue;
            }
            if (l != null && (newest == null || l.getTime() > newest.getTime())) {
                newest = l;
            }
        }
        return newest == null ? null : toBDLocation(newest);
    }

    /** The Geocoder that finds the addresses (under Robolectric, its shadow holds them). */
    public Geocoder getGeocoder() {
        return geocoder;
    }

    private BDLocation toBDLocation(Location location) {
        String addr = null;
        try {
            List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
                addr = found.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            // no geocoder service: the fix has no address
        }
        return new BDLocation(location.getLatitude(), location.getLongitude(), addr);
    }
}
