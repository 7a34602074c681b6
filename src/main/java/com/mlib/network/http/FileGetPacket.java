package com.mlib.network.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * A GET of a file; params, when given, are added to the query.
 */
public class FileGetPacket extends OutPacket {

    private final URL mUrl;
    private final HashMap<String, Object> mParams;

    public FileGetPacket(URL url, HashMap<String, Object> params) {
        mUrl = url;
        mParams = params;
    }

    @Override
    public HttpURLConnection send() throws IOException {
        URL url = mUrl;
        if (mParams != null && !mParams.isEmpty()) {
            url = new URL(mUrl + (mUrl.getQuery() == null ? "?" : "&") + MapPostPacket.encode(mParams));
        }
        return (HttpURLConnection) url.openConnection();
    }
}
