package com.mlib.network.http.packet;

import org.json.JSONObject;

/**
 * Reads an answer's JSON into the subclass's fields.
 */
public abstract class JsonParser {

    public abstract void parser(JSONObject json) throws Exception;

    /** A body that isn't JSON, or a parser failure, leaves the fields as they are. */
    public void parser(String json) {
        try {
            parser(new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
