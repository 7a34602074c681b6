package com.valterel.kdapp;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        
        /**
         * Name is scoped under this app's own package, com.valterel.kdapp.
         */
        public static final String JPUSH_MESSAGE="com.valterel.kdapp.permission.JPUSH_MESSAGE";
    }
}
