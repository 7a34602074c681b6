package com.mlib.network.http;

import com.mlib.network.http.packet.ResultData;

/**
 * Answer of a request, delivered on the main thread with the caller's token.
 */
public interface UICallBack {

    /** No connection, or a status other than 2xx. */
    void onNetError(int code, String msg, int extra, int token);

    void onSuccessful(ResultData resultData, int extra, int token);
}
