package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

/**
 * Stand-in for the JS app host: base class of a JS module. The host creates the module and sets
 * both instance fields to the page's instance; it forwards the page's permission results.
 */
public class UniModule {

    public UniSDKInstance mUniSDKInstance;

    /**
     * The same instance as mUniSDKInstance, under its other name.
     */
    public UniSDKInstance mWXSDKInstance;

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
