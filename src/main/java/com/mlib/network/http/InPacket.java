package com.mlib.network.http;

import android.os.Handler;

import java.net.HttpURLConnection;

/**
 * The answer side of a packet: reads a 2xx answer on the worker thread and reports through the
 * main-thread handler.
 */
public abstract class InPacket {

    public abstract void read(HttpURLConnection conn, Handler ui, int token) throws Exception;

    /** Runs on the main thread. */
    public abstract void onError(int code, String msg, int token);
}
