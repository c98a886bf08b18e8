package com.hp177.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.hp177.app";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 126;
    public static final String VERSION_NAME = "1.0.26";
}
