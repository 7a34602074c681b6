package com.mlib.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mlib.network.http.FileCallBack;
import com.mlib.network.http.InPacket;
import com.mlib.network.http.OutPacket;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends packets off the main thread; their answers come back on the main thread.
 */
public abstract class WTHttpManager {

    protected Context mContext;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger mIds = new AtomicInteger();
    private final ExecutorService mPool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "mlib-http");
            t.setDaemon(true);
            return t;
        }
    });

    public WTHttpManager(Context context) {
        mContext = context;
    }

    public abstract int downloadFile(FileCallBack ucb, String url, File file, int token);

    /** Returns the request's id. */
    public int sendPacket(final InPacket in, final OutPacket out, final int token) {
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = out.send();
                    int code = conn.getResponseCode();
                    if (code / 100 == 2) {
                        in.read(conn, mHandler, token);
                    } else {
                        fail(in, code, conn.getResponseMessage(), token);
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    fail(in, -1, e.toString(), token);
                }
            }
        });
        return mIds.incrementAndGet();
    }

    private void fail(final InPacket in, final int code, final String msg, final int token) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                in.onError(code, msg, token);
            }
        });
    }
}
