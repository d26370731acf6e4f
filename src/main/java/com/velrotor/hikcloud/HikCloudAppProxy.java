/*
 * Hooks application start to register this plugin with the uni-app engine under the names JS uses.
 * It keeps the application in a static field so the SDK can be initialised later.
 */
package com.velrotor.hikcloud;

import android.app.Application;

import com.velrotor.hikcloud.videoplayer.HikCloudVideoPlayerComponent;
import com.velrotor.hikcloud.voicetalk.HikCloudVoiceTalkModule;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKEngine;

public class HikCloudAppProxy implements UniAppHookProxy {

    /**
     * Null until onCreate runs; HikCloudModule.init and initWithAccountInfo hand it to the SDK.
     */
    public static Application sApplication;

    @Override
    public void onCreate(Application mainApplication) {
        sApplication = mainApplication;

        // A failed registration is only printed, so application start continues.
        try {
            UniSDKEngine.registerUniModule("HikCloud", HikCloudModule.class);
            UniSDKEngine.registerUniModule("HikCloud-VoiceTalk", HikCloudVoiceTalkModule.class);
            UniSDKEngine.registerUniComponent("hikcloud_video_palyer", HikCloudVideoPlayerComponent.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSubProcessCreate(Application mainApplication) {

    }

}
