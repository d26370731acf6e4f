/*
 * Groups four listener interfaces for live view, playback, voice talk and LAN live view, all
 * called on the main thread per the type comment. Live view, playback and LAN live view each
 * report video size changes, while voice talk has only start, stop and failure callbacks. Only
 * playback has a finish callback separate from its stop callback.
 */
package com.hikvision.cloud.sdk.core;

/**
 * 播放器事件监听，回调均在主线程执行
 */
public interface CloudOpenSDKListener {

    /**
     * 预览监听
     */
    interface OnRealPlayListener {

        void onVideoSizeChanged(int videoWidth, int videoHeight);

        void onRealPlaySuccess();

        void onStopRealPlaySuccess();

        /**
         * Each failure callback in this file takes the same four values: an integer error code, a
         * module code string, a description and a string named sulution.
         */
        void onRealPlayFailed(int errorCode, String moduleCode, String description, String sulution);
    }

    /**
     * 回放监听
     */
    interface OnBackPlayListener {

        void onVideoSizeChanged(int videoWidth, int videoHeight);

        void onBackPlaySuccess();

        void onBackPlayFinish();

        void onStopBackPlaySuccess();

        void onBackPlayFailed(int errorCode, String moduleCode, String description, String sulution);
    }

    /**
     * 对讲监听
     */
    interface OnVoiceTalkListener {

        void onStartVoiceTalkSuccess();

        void onStopVoiceTalkSuccess();

        void onVoiceTalkFail(int errorCode, String moduleCode, String description, String sulution);
    }

    /**
     * 局域网预览监听
     */
    interface OnLanRealPlayListener {

        void onVideoSizeChanged(int videoWidth, int videoHeight);

        void onRealPlaySuccess();

        void onStopRealPlaySuccess();

        void onRealPlayFailed(int errorCode, String moduleCode, String description, String sulution);
    }
}
