package com.mlib.network.http.packet;

import org.json.JSONObject;

/**
 * An answer: {"success": bool, "message": text, "data": payload}.
 */
public class ResultData {

    public String messageDes = "";

    private boolean mSuccess;
    private final String mDataStr;
    private final Class<? extends JsonParser> mParserClass;

    public ResultData(String body, Class<? extends JsonParser> parserClass) {
        mDataStr = body;
        mParserClass = parserClass;
        try {
            JSONObject json = new JSONObject(body);
            mSuccess = json.optBoolean("success");
            messageDes = json.optString("message");
        } catch (Exception e) {
            messageDes = body;
        }
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public String getDataStr() {
        return mDataStr;
    }

    /** A parser of the packet's class, already filled from the answer; null when it has none. */
    public JsonParser inflater() {
        if (mParserClass == null) {
            return null;
        }
        try {
            JsonParser parser = mParserClass.newInstance();
            parser.parser(mDataStr);
            return parser;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
