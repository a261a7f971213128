package com.dralevo.pinlun;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
