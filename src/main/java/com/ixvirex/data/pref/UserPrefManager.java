/*
 * Gives static access to the private user_pref preferences file for long values. init keeps the
 * file on the application context, and the getter and setter use it directly, so calling them
 * before init throws a NullPointerException.
 */
package com.ixvirex.data.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences. init must run first (GApp.onCreate).
 */
public class UserPrefManager {

    private static final String PREF_NAME = "user_pref";

    private static SharedPreferences mPref = null;

    public static void init(Context context) {
        mPref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static long getPrefLong(String key, long def) {
        return mPref.getLong(key, def);
    }

    public static void setPrefLong(String key, long value) {
        // apply writes in the background and returns at once.
        mPref.edit().putLong(key, value).apply();
    }
}
