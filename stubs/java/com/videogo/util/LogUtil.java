/** Stand-in for the device SDK: its log, switched by EZOpenSDK.showSDKLog. */
package com.videogo.util;

import android.util.Log;

/**
 * Writes to android.util.Log while the log is on.
 */
public class LogUtil {

    /** Set by EZOpenSDK.showSDKLog; off at first. */
    public static boolean mShowLog;

    public static void d(String tag, String msg) {
        if (mShowLog) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (mShowLog) {
            Log.w(tag, msg);
        }
    }
}
