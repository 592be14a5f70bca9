package com.company.project;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final boolean LOG_DEBUG = BuildConfig.DEBUG;

    public static final String BUILD_TYPE = "release";
    public static final String APPLICATION_ID = "com.company.project";
    public static final int VERSION_CODE = 68;
    public static final String VERSION_NAME = "2.1.68";
}
