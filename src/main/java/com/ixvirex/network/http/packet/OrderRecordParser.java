/*
 * Turns a response of the form data.items into a list of KdOrderInfo records, one per array entry
 * in array order. Each record carries a DriverInfo built from the same entry's fields. The result
 * is left in the public orders field for the caller to read after parser runs.
 */
package com.ixvirex.network.http.packet;

import com.ixvirex.entry.DriverInfo;
import com.ixvirex.entry.KdOrderInfo;
import com.mlib.network.http.packet.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderRecordParser extends JsonParser{
    /**
     * Stays null when the response has no data object, no items array or an empty array, so
     * callers see null rather than an empty list in those cases.
     */
    public ArrayList<KdOrderInfo> orders = null;
    
    @Override
    public void parser(JSONObject json) throws Exception {
        if(json != null && json.has("data")) {
            JSONObject data = json.optJSONObject("data");
            if(data != null && data.has("items")) {
                JSONArray jarr = data.optJSONArray("items");
                if(jarr != null && jarr.length()>0) {
                    orders = new ArrayList<KdOrderInfo>();
                    for (int i = 0; i < jarr.length(); i++) {
                        KdOrderInfo kd = new KdOrderInfo();
                        JSONObject obj = jarr.optJSONObject(i);
                        DriverInfo driInfo = null;
                        if(obj != null) {
                            driInfo = new DriverInfo();
                            driInfo.driverId = obj.optLong("uid");
                            driInfo.driverName = obj.optString("uname");
                            driInfo.mobile = obj.optString("user_mobile");
                            driInfo.carNo = obj.optString("car_id");
                            driInfo.carType = obj.optString("car_type");
                        }
                        kd.driver = driInfo;
                        kd.picUrl = obj.optString("pic");
                        kd.orderAddr = obj.optString("trade_addr");
                        kd.orderDate = obj.optString("trade_date");
                        kd.status = obj.optInt("trade_status");
                        kd.finishDate = obj.optString("finish_date");
                        kd.cmtId = obj.optInt("comment");
                        kd.from = obj.optInt("take_from");
                        // car_type is read twice, once into the driver's carType and again into
                        // the order's cardType, so both hold the same string.
                        kd.cardType = obj.optString("car_type");
                        orders.add(kd);
                    }
                }
            }
        }
    }
}
