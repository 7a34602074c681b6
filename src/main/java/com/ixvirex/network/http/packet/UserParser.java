/*
 * Maps the data object of a response onto a new KDUserInfo in the public userInfo field, which
 * stays null when data is missing or not an object.
 */
package com.ixvirex.network.http.packet;

import com.ixvirex.entry.KDUserInfo;
import com.mlib.network.http.packet.JsonParser;

import org.json.JSONObject;

public class UserParser extends JsonParser{
    public KDUserInfo userInfo;
    
    @Override
    public void parser(JSONObject json) throws Exception {
        if(json != null && json.has("data")) {
            JSONObject obj = json.optJSONObject("data");
            if(obj!=null) {
                userInfo = new KDUserInfo();
                userInfo.uid = obj.optString("user_id");
                userInfo.nikeName = obj.optString("user_nickname");
                userInfo.utoken = obj.optString("token");
                // user_tel feeds both mobile and utel, so the two fields hold the same value after
                // parsing.
                userInfo.mobile = obj.optString("user_tel");
                userInfo.utel = obj.optString("user_tel");
                userInfo.uname = obj.optString("user_uname");
                userInfo.avator = obj.optString("user_avator");
                userInfo.ulevel = obj.optInt("user_level");
            }
        }
    }
}
