/*
 * Exposes voice talk and video intercom operations to uni-app JavaScript. Talk and sound methods
 * act on the player held by the HikCloudVoiceTalkManager singleton, so startVisualTalk must run
 * first; without a player the sound methods report false and the setters do nothing. The intercom
 * methods turn a JSON call description into a TalkCallInfo and send one of four signal names
 * through the SDK. They answer asynchronously through CallbackUtil.onCallback with onSuccess or
 * onFailed and the exception message.
 */
package com.velrotor.hikcloud.voicetalk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.cloud.sdk.CloudOpenSDK;
import com.hikvision.cloud.sdk.core.CloudVideoPlayer;
import com.hikvision.cloud.sdk.core.OnCommonCallBack;
import com.hikvision.cloud.sdk.core.OnCommonCallBackV2;
import com.hikvision.cloud.sdk.core.TalkCallInfo;
import com.velrotor.hikcloud.util.CallbackUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class HikCloudVoiceTalkModule extends UniModule {
    /**
     * The listener is stored on the manager and survives across startVisualTalk calls until
     * releasePlayer clears it.
     */
    @UniJSMethod
    public void setOnVoiceTalkListener(UniJSCallback callback) {
        HikCloudVoiceTalkManager.getInstance().setOnVoiceTalkListener(callback);
    }

    @UniJSMethod
    public void startVisualTalk(String serialNo, int channelNo, String verifyCode, UniJSCallback callback) {
        HikCloudVoiceTalkManager.getInstance().startVisualTalk(serialNo, channelNo, verifyCode, callback);
    }

    @UniJSMethod
    public void stopVisualTalk() {
        HikCloudVoiceTalkManager.getInstance().stopVisualTalk();
    }

    /**
     * result starts false so the callback still gets an answer when no talk player exists;
     * otherwise it carries the SDK's return value.
     */
    @UniJSMethod
    public void openSound(UniJSCallback callback) {
        Boolean result = false;
        CloudVideoPlayer cloudVideoPlayer = HikCloudVoiceTalkManager.getInstance().getCloudVideoPlayer();
        if (cloudVideoPlayer != null) {
            result = cloudVideoPlayer.openSound();
        }
        if (callback != null) {
            callback.invoke(result);
        }
    }

    /**
     * Same pattern as openSound: false without a player, otherwise the SDK result.
     */
    @UniJSMethod
    public void closeSound(UniJSCallback callback) {
        Boolean result = false;
        CloudVideoPlayer cloudVideoPlayer = HikCloudVoiceTalkManager.getInstance().getCloudVideoPlayer();
        if (cloudVideoPlayer != null) {
            result = cloudVideoPlayer.closeSound();
        }
        if (callback != null) {
            callback.invoke(result);
        }
    }

    /**
     * Ignored silently when no talk player exists, with no callback to report it.
     */
    @UniJSMethod
    public void setSpeakerphoneOn(boolean on) {
        CloudVideoPlayer cloudVideoPlayer = HikCloudVoiceTalkManager.getInstance().getCloudVideoPlayer();
        if (cloudVideoPlayer != null) {
            cloudVideoPlayer.setSpeakerphoneOn(on);
        }
    }

    /**
     * Like setSpeakerphoneOn, this only reaches a player created by startVisualTalk and not yet
     * released.
     */
    @UniJSMethod
    public void setVoiceTalkStatus(boolean enable) {
        CloudVideoPlayer cloudVideoPlayer = HikCloudVoiceTalkManager.getInstance().getCloudVideoPlayer();
        if (cloudVideoPlayer != null) {
            cloudVideoPlayer.setVoiceTalkStatus(enable);
        }
    }

    /**
     * The status string from the SDK is passed through unchanged under onSuccess; on failure only
     * the exception message is sent.
     */
    @UniJSMethod
    public void getVideoIntercomCallStatus(String serialNo, final UniJSCallback jsCallback) {
        CloudOpenSDK.getInstance().getVideoIntercomCallStatus(serialNo, new OnCommonCallBackV2<String>() {
            @Override
            public void onSuccess(String status) {
                CallbackUtil.onCallback("onSuccess", status, jsCallback);
            }

            @Override
            public void onFailed(Exception e) {
                CallbackUtil.onCallback("onFailed", e.getMessage(), jsCallback);
            }
        });
    }

    /**
     * fastjson maps the JSON keys onto TalkCallInfo by property name, and fields with no matching
     * key keep their defaults. The signal name is the only difference between answer, hangUp,
     * reject and bellTimeout.
     */
    @UniJSMethod
    public void answer(JSONObject talkCallInfoObj, final UniJSCallback jsCallback) {
        TalkCallInfo talkCallInfo = JSON.toJavaObject(talkCallInfoObj, TalkCallInfo.class);
        CloudOpenSDK.getInstance().sendVideoIntercomCallSignal(talkCallInfo, "answer", new OnCommonCallBack() {
            @Override
            public void onSuccess() {
                CallbackUtil.onCallback("onSuccess", null, jsCallback);
            }

            @Override
            public void onFailed(Exception e) {
                CallbackUtil.onCallback("onFailed", e.getMessage(), jsCallback);
            }
        });
    }

    /**
     * Same flow as answer, with the hangUp signal.
     */
    @UniJSMethod
    public void hangUp(JSONObject talkCallInfoObj, final UniJSCallback jsCallback) {
        TalkCallInfo talkCallInfo = JSON.toJavaObject(talkCallInfoObj, TalkCallInfo.class);
        CloudOpenSDK.getInstance().sendVideoIntercomCallSignal(talkCallInfo, "hangUp", new OnCommonCallBack() {
            @Override
            public void onSuccess() {
                CallbackUtil.onCallback("onSuccess", null, jsCallback);
            }

            @Override
            public void onFailed(Exception e) {
                CallbackUtil.onCallback("onFailed", e.getMessage(), jsCallback);
            }
        });
    }

    /**
     * Same flow as answer, with the reject signal.
     */
    @UniJSMethod
    public void reject(JSONObject talkCallInfoObj, final UniJSCallback jsCallback) {
        TalkCallInfo talkCallInfo = JSON.toJavaObject(talkCallInfoObj, TalkCallInfo.class);
        CloudOpenSDK.getInstance().sendVideoIntercomCallSignal(talkCallInfo, "reject", new OnCommonCallBack() {
            @Override
            public void onSuccess() {
                CallbackUtil.onCallback("onSuccess", null, jsCallback);
            }

            @Override
            public void onFailed(Exception e) {
                CallbackUtil.onCallback("onFailed", e.getMessage(), jsCallback);
            }
        });
    }

    /**
     * Same flow as answer, with the bellTimeout signal; success carries no data, so null is sent.
     */
    @UniJSMethod
    public void bellTimeout(JSONObject talkCallInfoObj, final UniJSCallback jsCallback) {
        TalkCallInfo talkCallInfo = JSON.toJavaObject(talkCallInfoObj, TalkCallInfo.class);
        CloudOpenSDK.getInstance().sendVideoIntercomCallSignal(talkCallInfo, "bellTimeout", new OnCommonCallBack() {
            @Override
            public void onSuccess() {
                CallbackUtil.onCallback("onSuccess", null, jsCallback);
            }

            @Override
            public void onFailed(Exception e) {
                CallbackUtil.onCallback("onFailed", e.getMessage(), jsCallback);
            }
        });
    }
}
