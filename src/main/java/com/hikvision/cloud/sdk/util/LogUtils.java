/*
 * Routes all SDK logging through Android's Log under one fixed tag; debug lines print only while
 * the shared flag is on, and error lines always print.
 */
package com.hikvision.cloud.sdk.util;

import android.util.Log;

/**
 * SDK日志，deBug只在调试模式下输出
 */
public class LogUtils {

    private static final String TAG = "CloudOpenSDK";

    /**
     * Volatile, so a flag change made on one thread is seen by loggers on any other.
     */
    private static volatile boolean mDebugMode = false;

    public static void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    public static boolean isDebugMode() {
        return mDebugMode;
    }

    public static void deBug(String msg) {
        if (mDebugMode) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
