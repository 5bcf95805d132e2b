package com.daldefen.alarm1;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
