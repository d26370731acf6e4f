package io.dcloud.feature.uniapp;

import android.app.Application;

/**
 * Stand-in for the JS app host: the hook that the host calls when the app's process starts.
 */
public interface UniAppHookProxy {

    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
