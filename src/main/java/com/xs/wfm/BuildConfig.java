package com.xs.wfm;

/**
 * Build constants of the app (what a Gradle build would generate): the "dev" flavor, debug build.
 * VERSION_NAME and VERSION_CODE match the manifest.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.xs.wfm";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "dev";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0";
}
