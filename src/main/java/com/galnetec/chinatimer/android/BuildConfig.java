package com.galnetec.chinatimer.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
