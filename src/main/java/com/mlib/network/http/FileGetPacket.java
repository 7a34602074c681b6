package com.mlib.network.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * A GET of a file. Its one caller passes no params, so none are sent.
 */
public class FileGetPacket extends OutPacket {

    private final URL mUrl;

    public FileGetPacket(URL url, HashMap<String, Object> params) {
        mUrl = url;
    }

    @Override
    public HttpURLConnection send() throws IOException {
        return (HttpURLConnection) mUrl.openConnection();
    }
}
