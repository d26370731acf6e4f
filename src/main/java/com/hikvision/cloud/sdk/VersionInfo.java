/*
 * Holds the fixed SDK version string returned through CloudOpenSDK.getVersion.
 */
package com.hikvision.cloud.sdk;

/**
 * version
 */
public class VersionInfo {

    private static final String version = "v1.4.0.20240328";

    public static String getVersion() {
        return version;
    }
}
