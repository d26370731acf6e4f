/** Stand-in for the device SDK: holds the application that EZOpenSDK.initLib was given. */
package com.videogo.openapi;

import android.app.Application;

/**
 * The SDK's application, null before EZOpenSDK.initLib.
 */
public class EzvizAPI {

    public static Application mApplication;
}
