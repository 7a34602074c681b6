/*
 * Wraps debug logging: the one-argument form logs under the kdapp tag, the other under the given
 * tag.
 */
package com.ixvirex.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "kdapp";

    public static void show(String msg) {
        Log.d(TAG, msg);
    }

    public static void show(String tag, String msg) {
        Log.d(tag, msg);
    }
}
