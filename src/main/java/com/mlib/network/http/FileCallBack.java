package com.mlib.network.http;

import java.io.File;

/**
 * Progress and end of a download, delivered on the main thread with the caller's token.
 */
public interface FileCallBack {

    void onProgress(long done, long total, int token);

    void onFinished(File file, int token);

    void onFailure(String msg, int token);
}
