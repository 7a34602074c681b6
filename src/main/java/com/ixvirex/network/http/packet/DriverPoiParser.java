/*
 * Turns a nearby-drivers JSON answer into DriverInfo objects by reading data.items and mapping
 * each item's fields onto one driver.
 */
package com.ixvirex.network.http.packet;

import com.ixvirex.entry.DriverInfo;
import com.mlib.network.http.packet.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DriverPoiParser extends JsonParser {
    /**
     * The nearby drivers from data.items; null when the answer has no such array.
     */
    public ArrayList<DriverInfo> drivers = null;

    @Override
    public void parser(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        // A missing data object or items array leaves drivers null rather than an empty list, so
        // callers can tell no array from no drivers.
        JSONArray jarr = data == null ? null : data.optJSONArray("items");
        if (jarr != null) {
            drivers = new ArrayList<DriverInfo>();
            for (int i = 0; i < jarr.length(); i++) {
                // getJSONObject throws when an item is not an object, ending parser with an
                // exception; the opt reads give 0, empty text or NaN for missing fields.
                JSONObject obj = jarr.getJSONObject(i);
                DriverInfo driver = new DriverInfo();
                driver.driverId = obj.optLong("uid");
                driver.driverName = obj.optString("uname");
                driver.mobile = obj.optString("user_mobile");
                driver.carNo = obj.optString("car_id");
                driver.carType = obj.optString("car_type");
                driver.lat = obj.optDouble("lat");
                driver.lng = obj.optDouble("lng");
                drivers.add(driver);
            }
        }
    }
}
