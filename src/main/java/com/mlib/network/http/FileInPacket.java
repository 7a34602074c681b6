package com.mlib.network.http;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Writes the answer's body to a file, reporting progress through FileCallBack.
 */
public class FileInPacket extends InPacket {

    private final FileCallBack mCallBack;
    private final File mFile;

    public FileInPacket(FileCallBack callBack, File file, Context context) {
        mCallBack = callBack;
        mFile = file;
    }

    @Override
    public void read(HttpURLConnection conn, Handler ui, final int token) throws Exception {
        final long total = conn.getContentLength();
        if (mFile.getParentFile() != null) {
            mFile.getParentFile().mkdirs();
        }
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(mFile);
        byte[] buf = new byte[8192];
        long done = 0;
        int n;
        try {
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                final long now = done;
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallBack.onProgress(now, total, token);
                    }
                });
            }
        } finally {
            out.close();
            in.close();
        }
        ui.post(new Runnable() {
            @Override
            public void run() {
                mCallBack.onFinished(mFile, token);
            }
        });
    }

    @Override
    public void onError(int code, String msg, int token) {
        mFile.delete();
        mCallBack.onFailure(msg, token);
    }
}
