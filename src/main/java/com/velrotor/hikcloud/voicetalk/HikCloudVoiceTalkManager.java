/*
 * Holds one process-wide SDK player for two-way voice talk and forwards its talk events to a JS
 * callback that is set separately from the start call. startVisualTalk replaces any existing
 * player, sets the verify code and starts talking, and reports the SDK's immediate result straight
 * to the caller. Later success or failure arrives through the listener methods.
 */
package com.velrotor.hikcloud.voicetalk;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.cloud.sdk.CloudOpenSDK;
import com.hikvision.cloud.sdk.core.CloudOpenSDKListener;
import com.hikvision.cloud.sdk.core.CloudVideoPlayer;
import com.velrotor.hikcloud.util.CallbackUtil;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class HikCloudVoiceTalkManager implements CloudOpenSDKListener.OnVoiceTalkListener {

    /**
     * Created lazily by getInstance with double-checked locking, so concurrent first calls share
     * one object.
     */
    private static HikCloudVoiceTalkManager instance;
    private CloudVideoPlayer mCloudVideoPlayer = null;
    private UniJSCallback mOnVoiceTalkCallback = null;

    public static HikCloudVoiceTalkManager getInstance() {
        if (instance == null) {
            synchronized (HikCloudVoiceTalkManager.class) {
                if (instance == null) {
                    instance = new HikCloudVoiceTalkManager();
                }
            }
        }
        return instance;
    }

    private HikCloudVoiceTalkManager() {

    }

    /**
     * Each call releases the previous player, so at most one talk session exists, and the verify
     * code is set before startVoiceTalk. The Boolean passed to callback is the synchronous start
     * result; onStartVoiceTalkSuccess or onVoiceTalkFail arrives later on mOnVoiceTalkCallback.
     */
    public void startVisualTalk(String serialNo, int channelNo, String verifyCode, UniJSCallback callback) {
        if (mCloudVideoPlayer != null) {
            mCloudVideoPlayer.release();
        }
        mCloudVideoPlayer = CloudOpenSDK.getInstance().createPlayer(serialNo, channelNo);
        mCloudVideoPlayer.setOnVoicTalkListener(this);
        mCloudVideoPlayer.setPlayVerifyCode(verifyCode);
        Boolean result = mCloudVideoPlayer.startVoiceTalk();
        if (callback != null) {
            callback.invoke(result);
        }
    }

    /**
     * Only stops talking; the player stays, so the module's sound and speaker controls still reach
     * it until releasePlayer.
     */
    public void stopVisualTalk() {
        if (mCloudVideoPlayer != null) {
            mCloudVideoPlayer.stopVoiceTalk();
        }
    }

    public void releasePlayer() {
        if (mCloudVideoPlayer != null) {
            mCloudVideoPlayer.release();
            mCloudVideoPlayer = null;
        }
        mOnVoiceTalkCallback = null;
    }

    public CloudVideoPlayer getCloudVideoPlayer() {
        return mCloudVideoPlayer;
    }

    public void setOnVoiceTalkListener(UniJSCallback callback) {
        mOnVoiceTalkCallback = callback;
    }

    @Override
    public void onStartVoiceTalkSuccess() {
        CallbackUtil.onKeepAliveCallback("onStartVoiceTalkSuccess", null, mOnVoiceTalkCallback);
    }

    @Override
    public void onStopVoiceTalkSuccess() {
        CallbackUtil.onKeepAliveCallback("onStopVoiceTalkSuccess", null, mOnVoiceTalkCallback);
    }

    @Override
    public void onVoiceTalkFail(int errorCode, String moduleCode, String description, String sulution) {
        JSONObject param = new JSONObject();
        param.put("errorCode", errorCode);
        param.put("moduleCode", moduleCode);
        param.put("description", description);
        param.put("sulution", sulution);
        CallbackUtil.onKeepAliveCallback("onVoiceTalkFail", param, mOnVoiceTalkCallback);
    }
}
