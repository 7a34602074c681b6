package com.ixvirex;

import android.os.Environment;

public class Global {
    public static final String APP_PATH = Environment.getExternalStorageDirectory() + "/kdapp";
    public static final String PHOTO_PATH = APP_PATH + "/photo";
    public static final String AUDIO_PATH = APP_PATH + "/audio";
    /** The waiting countdown, in seconds. */
    public static final int TIME = 60;
    /** The order poll interval, in milliseconds. */
    public static final int HTTP_TIME = 3000;
}
