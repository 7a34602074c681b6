package com.mlib.network.http;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A POST of params: form fields, or multipart/form-data when a value is a File.
 */
public class MapPostPacket extends OutPacket {

    private static final String BOUNDARY = "----mlib" + Long.toHexString(System.nanoTime());

    private final String mUrl;
    private final HashMap<String, Object> mParams;

    public MapPostPacket(String url, HashMap<String, Object> params) {
        mUrl = url;
        mParams = params;
    }

    static String encode(Map<String, Object> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    @Override
    public HttpURLConnection send() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        boolean multipart = false;
        for (Object value : mParams.values()) {
            multipart |= value instanceof File;
        }
        if (!multipart) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.write(encode(mParams).getBytes("UTF-8"));
            out.close();
            return conn;
        }
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        for (Map.Entry<String, Object> e : mParams.entrySet()) {
            out.write(("--" + BOUNDARY + "\r\n").getBytes("UTF-8"));
            if (e.getValue() instanceof File) {
                File file = (File) e.getValue();
                out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                in.close();
            } else {
                out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                        + e.getValue()).getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        out.close();
        return conn;
    }
}
