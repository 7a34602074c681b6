/*
 * Reads a single order from data.item and a status from data, storing them in the public order and
 * status fields. The driver part is built from the same item object, but uid is not read into
 * driverId here.
 */
package com.ixvirex.network.http.packet;

import com.ixvirex.entry.DriverInfo;
import com.ixvirex.entry.KdOrderInfo;
import com.mlib.network.http.packet.JsonParser;

import org.json.JSONObject;

public class SigleOrderParser extends JsonParser{
    public KdOrderInfo order;
    /**
     * Keeps its initial 0 when the response has no data object; otherwise it is overwritten with
     * data.status, which optInt also reads as 0 when the key is absent.
     */
    public int status = 0;

    @Override
    public void parser(JSONObject json) throws Exception {
        if(json != null && json.has("data")) {
            JSONObject dataObj = json.optJSONObject("data");
            if(dataObj != null) {
                status = dataObj.optInt("status");
                JSONObject obj = dataObj.optJSONObject("item");
                if(obj != null) {
                    order = new KdOrderInfo();
                    order.cardType = obj.optString("car_type");
                    order.orderId = obj.optLong("item_id");
                    order.orderAddr = obj.optString("trade_addr");
                    order.orderDate = obj.optString("trade_date");
                    order.picUrl = obj.optString("pic");
                    DriverInfo driver = new DriverInfo();
                    driver.carNo = obj.optString("car_id");
                    driver.mobile = obj.optString("user_mobile");
                    driver.driverName = obj.optString("uname");
                    driver.carType = obj.optString("car_type");
                    order.driver = driver;
                }
            }
        }
    }
}
