package com.mlib.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private static Context sContext;

    /** The application hands in its context at start. */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void showShort(String msg) {
        Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
    }
}
