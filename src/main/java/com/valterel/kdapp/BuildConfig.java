package com.valterel.kdapp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
