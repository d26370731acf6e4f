/*
 * Exposes a camera video player to uni-app JavaScript as a native component. The framework builds
 * a full-size host view, and each JS method fetches that view's cloud player to drive live view,
 * playback, local recording, sound, voice talk and capture. Most methods do nothing to the player
 * when it is absent and answer the JS callback with a Boolean that stays false in that case. PTZ
 * control bypasses the view and goes through the SDK singleton. The view's player is released both
 * when the activity is destroyed and when the component is destroyed.
 */
package com.velrotor.hikcloud.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.cloud.sdk.CloudOpenSDK;
import com.hikvision.cloud.sdk.core.CloudVideoPlayer;
import com.hikvision.cloud.sdk.core.OnCommonCallBack;
import com.hikvision.cloud.sdk.core.ptz.PTZAction;
import com.hikvision.cloud.sdk.core.ptz.PTZCommand;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.velrotor.hikcloud.util.CallbackUtil;
import com.velrotor.hikcloud.util.ConvertUtil;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.Calendar;

public class HikCloudVideoPlayerComponent extends UniComponent<HikCloudVideoPlayerView> {

    public HikCloudVideoPlayerComponent(UniSDKInstance uniSDKInstance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(uniSDKInstance, parent, basicComponentData);
    }

    @Override
    public HikCloudVideoPlayerView initComponentHostView(Context context) {
        HikCloudVideoPlayerView playerView = new HikCloudVideoPlayerView(context);
        playerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return playerView;
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        getHostView().releasePlayer();
    }

    @Override
    public void destroy() {
        super.destroy();
        getHostView().releasePlayer();
    }

    @Override
    public void createViewImpl() {
        super.createViewImpl();
        fireEvent("onViewCreated");
    }


    @UniJSMethod
    public void setEventCallback(UniJSCallback eventCallback) {
        getHostView().setEventCallback(eventCallback);
    }


    @UniJSMethod
    public void createPlayer(String deviceSerial, int channelNo) {
        getHostView().createPlayer(deviceSerial, channelNo);
    }

    @UniJSMethod
    public void setPlayVerifyCode(String verifyCode) {
        // Silently ignored when the view has no player.
        CloudVideoPlayer cloudVideoPlayer = getHostView().getCloudVideoPlayer();
        if (cloudVideoPlayer != null) {
            cloudVideoPlayer.setPlayVerifyCode(verifyCode);
        }
    }

    @UniJSMethod
    public void startRealPlay(UniJSCallback callback) {
        // Pattern shared by the Boolean methods below: result starts false and is replaced by the
        // SDK's answer only when a player exists. The callback, when given, receives one value
        // either way.
        Boolean result = false;
        CloudVideoPlayer cloudVideoPlayer = getHostView().getCloudVideoPlayer();
        if (cloudVideoPlayer != null) {
            result = cloudVideoPlayer.startRealPlay();
        }
        if (callback != null) {
            callback.invoke(result);
        }
    }

    @UniJSMethod
    public void stopRealPlay(UniJSCallback callback) {
        Boolean result = false;
        CloudVideoPlayer cloudVideoPlayer = getHostView().getCloudVideoPlayer();
        if (cloudVideoPlayer != null) {
            result = cloudVideoPlayer.stopRealPlay();
        }
        if (callback != null) {
            callback.invoke(result);
        }
    }

    @UniJSMethod
    public void controlPTZ(String deviceSerial, int channelNo, int command, int action, int speed, final UniJSCallback jsCallback) {
        // Uses the SDK singleton with an explicit serial and channel, so no player on this view is
        // needed. The integer command and action are mapped by the converters below. CallbackUtil
        // reports onSuccess with null data, or onFailed with the exception message.
        CloudOpenSDK.getInstance().controlPTZ(deviceSerial, channelNo, convertToPTZCommand(command), convertToPTZAction(action), speed, new OnCommonCallBack() {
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

    @UniJSMethod
    public void setVideoLevel(final int videoLevel, final UniJSCallback jsCallback) {
        final CloudVideoPlayer cloudVideoPlayer = getHostView().getCloudVideoPlayer();
        // Without an Activity context or a player nothing runs and the callback is never invoked,
        // unlike the other methods, which answer false.
        if (mUniSDKInstance.getContext() instanceof Activity && cloudVideoPlayer != null) {
            final Activity activity = (Activity) mUniSDKInstance.getContext();
            // The SDK call is declared to throw and runs on a new thread, so the calling thread
            // does not wait on it. The result is posted back to the UI thread before the JS
            // callback is invoked.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean result = false;
                    try {
                        result = cloudVideoPlayer.setVideoLevel(videoLevel);
                    } catch (BaseException e) {
                        e.printStackTrace();
                    }
                    if (jsCallback != null) {
                        // Copied into a final local because the inner Runnable can only capture
                        // effectively final values, and result is reassigned above.
                        final Boolean ret = result;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                jsCallback.invoke(ret);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    @UniJSMethod
    public void fullScreen() {
        getHostView().fullScreen();
    }

    @UniJSMethod
    public void quitFullScreen() {
        getHostView().quitFullScreen();
    }

    @UniJSMethod
    public void setPlaybackRate(int rate, UniJSCallback callback) {
        // rate is a JS integer mapped by convertToEZPlaybackRate. Values outside 1 to 10 play at
        // rate 1.
        Boolean result = false;
        CloudVideoPlayer cloudVideoPlayer = getHostView().getCloudVideoPlayer();
        if (cloudVideoPlayer != null) {
            result = cloudVideoPlayer.setPlaybackRate(convertToEZPlaybackRate(rate));
        }
        if (callback != null) {
            callback.invoke(result);
        }
    }

    @UniJSMethod
    public void startPlaybackFromCloud(JSONObject map, UniJSCallback callback) {
        Boolean result = false;
        CloudVideoPlayer cloudVideoPlayer = getHostView().getCloudVideoPlayer();
        if (cloudVideoPlayer != null) {
            // A null map reports false without calling the player.
            if (map != null) {
                // Fields are bound from the JS object by name. The time keys are then set
                // separately, since here they are read as seconds and scaled to milliseconds into
                // a Calendar. For example, 1700000000 becomes 1700000000000 ms.
                EZCloudRecordFile recordFile = JSON.toJavaObject(map, EZCloudRecordFile.class);
                if (map.containsKey("startTime")) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(map.getLongValue("startTime") * 1000);
                    recordFile.setStartTime(calendar);
                }
                if (map.containsKey("stopTime")) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(map.getLongValue("stopTime") * 1000);
                    recordFile.setStopTime(calendar);
                }
                result = cloudVideoPlayer.startPlayback(recordFile);
            }
        }
        if (callback != null) {
            callback.invoke(result);
        }
    }

    @UniJSMethod
    public void startPlaybackFromDevice(JSONObject map, UniJSCallback callback) {
        Boolean result = false;
        CloudVideoPlayer cloudVideoPlayer = getHostView().getCloudVideoPlayer();
        if (cloudVideoPlayer != null && map != null) {
            // Same conversion as the cloud variant, but into a device record file. Here both the
            // player and the map are checked in one condition.
            EZDeviceRecordFile recordFile = JSON.toJavaObject(map, EZDeviceRecordFile.class);
            if (map.containsKey("startTime")) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(map.getLongValue("startTime") * 1000);
                recordFile.setStartTime(calendar);
            }
            if (map.containsKey("stopTime")) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(map.getLongValue("stopTime") * 1000);
                recordFile.setStopTime(calendar);
            }
            result = cloudVideoPlayer.startPlayback(recordFile);
        }
        if (callback != null) {
            callback.invoke(result);
        }
    }

    @UniJSMethod
    public void startPlayback(long startTime, long stopTime, UniJSCallback callback) {
        Boolean result = false;
        CloudVideoPlayer cloudVideoPlayer = getHostView().getCloudVideoPlayer();
        if (cloudVideoPlayer != null) {
            // Both bounds are absolute times in seconds, scaled to milliseconds. No check that
            // stop follows start is made here; the SDK receives them as given.
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTimeInMillis(startTime * 1000);
            Calendar stopCalendar = Calendar.getInstance();
            stopCalendar.setTimeInMillis(stopTime * 1000);
            result = cloudVideoPlayer.startPlayback(startCalendar, stopCalendar);
        }
        if (callback != null) {
            callback.invoke(result);
        }
    }

    @UniJSMethod
    public void seekPlayback(long time, UniJSCallback callback) {
        Boolean result = false;
        CloudVideoPlayer cloudVideoPlayer = getHostView().getCloudVideoPlayer();
        if (cloudVideoPlayer != null) {
            // time is an absolute moment in seconds since the epoch, not an offset into the clip.
            // For example, 90 would mean 90000 ms after the epoch.
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTimeInMillis(time * 1000);
            result = cloudVideoPlayer.seekPlayback(startCalendar);
        }
        if (callback != null) {
            callback.invoke(result);
        }
    }

    @UniJSMethod
    public void stopPlayback(UniJSCallback callback) {
        Boolean result = false;
        CloudVideoPlayer cloudVideoPlayer = getHostView().getCloudVideoPlayer();
        if (cloudVideoPlayer != null) {
            result = cloudVideoPlayer.stopPlayback();
        }
        if (callback != null) {
            callback.invoke(result);
        }
    }

    @UniJSMethod
    public void startLocalRecordWithFile(String recordFile, UniJSCallback callback) {
        Boolean result = false;
        CloudVideoPlayer cloudVideoPlayer = getHostView().getCloudVideoPlayer();
        if (cloudVideoPlayer != null) {
            // The string is forwarded unchanged to the SDK, which decides where and whether
            // recording starts.
            result = cloudVideoPlayer.startLocalRecordWithFile(recordFile);
        }
        if (callback != null) {
            callback.invoke(result);
        }
    }

    @UniJSMethod
    public void stopLocalRecord(UniJSCallback callback) {
        Boolean result = false;
        CloudVideoPlayer cloudVideoPlayer = getHostView().getCloudVideoPlayer();
        if (cloudVideoPlayer != null) {
            result = cloudVideoPlayer.stopLocalRecord();
        }
        if (callback != null) {
            callback.invoke(result);
        }
    }

    @UniJSMethod
    public void capturePicture(UniJSCallback callback) {
        CloudVideoPlayer cloudVideoPlayer = getHostView().getCloudVideoPlayer();
        // Unlike the Boolean methods, this answers null when no player exists. Otherwise it
        // answers the frame as converted by ConvertUtil.convertBitmap.
        String result = null;
        if (cloudVideoPlayer != null) {
            result = ConvertUtil.convertBitmap(cloudVideoPlayer.capturePicture());
        }
        if (callback != null) {
            callback.invoke(result);
        }
    }

    @UniJSMethod
    public void openSound(UniJSCallback callback) {
        Boolean result = false;
        CloudVideoPlayer cloudVideoPlayer = getHostView().getCloudVideoPlayer();
        if (cloudVideoPlayer != null) {
            result = cloudVideoPlayer.openSound();
        }
        if (callback != null) {
            callback.invoke(result);
        }
    }

    @UniJSMethod
    public void closeSound(UniJSCallback callback) {
        Boolean result = false;
        CloudVideoPlayer cloudVideoPlayer = getHostView().getCloudVideoPlayer();
        if (cloudVideoPlayer != null) {
            result = cloudVideoPlayer.closeSound();
        }
        if (callback != null) {
            callback.invoke(result);
        }
    }

    @UniJSMethod
    public void setSpeakerphoneOn(boolean on) {
        // No callback is offered, so the caller gets no result, and nothing happens without a
        // player.
        CloudVideoPlayer cloudVideoPlayer = getHostView().getCloudVideoPlayer();
        if (cloudVideoPlayer != null) {
            cloudVideoPlayer.setSpeakerphoneOn(on);
        }
    }

    @UniJSMethod
    public void startVoiceTalk(boolean encrypt, UniJSCallback callback) {
        Boolean result = false;
        CloudVideoPlayer cloudVideoPlayer = getHostView().getCloudVideoPlayer();
        if (cloudVideoPlayer != null) {
            // Voice talk runs on the underlying EZPlayer rather than the wrapper, so both must
            // exist for result to leave false. encrypt is forwarded unchanged.
            EZPlayer player = cloudVideoPlayer.getEzPlayer();
            if (player != null) {
                result = player.startVoiceTalk(encrypt);
            }
        }
        if (callback != null) {
            callback.invoke(result);
        }
    }

    @UniJSMethod
    public void stopVoiceTalk(UniJSCallback callback) {
        Boolean result = false;
        CloudVideoPlayer cloudVideoPlayer = getHostView().getCloudVideoPlayer();
        if (cloudVideoPlayer != null) {
            // Same two-level null check as startVoiceTalk.
            EZPlayer player = cloudVideoPlayer.getEzPlayer();
            if (player != null) {
                result = player.stopVoiceTalk();
            }
        }
        if (callback != null) {
            callback.invoke(result);
        }
    }

    /**
     * Maps JS codes 1 to 10 onto SDK rates in the order listed. Codes 3, 5, 7 and 9 select the
     * _2_1, _4_1, _8_1 and _16_1 constants. Any other value, including 0 or a negative number,
     * falls back to rate 1.
     */
    private EZConstants.EZPlaybackRate convertToEZPlaybackRate(int rate) {
        if (rate == 1) {
            return EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_1;
        } else if (rate == 2) {
            return EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_2;
        } else if (rate == 3) {
            return EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_2_1;
        } else if (rate == 4) {
            return EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_4;
        } else if (rate == 5) {
            return EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_4_1;
        } else if (rate == 6) {
            return EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_8;
        } else if (rate == 7) {
            return EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_8_1;
        } else if (rate == 8) {
            return EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_16;
        } else if (rate == 9) {
            return EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_16_1;
        } else if (rate == 10) {
            return EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_32;
        }
        return EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_1;
    }

    /**
     * Maps JS codes to PTZ commands: 1 DOWN, 2 LEFT, 3 RIGHT, 4 to 7 the diagonals, 8 and 9 zoom,
     * and 10 and 11 focus. Code 0 and any unlisted value are sent as UP rather than rejected.
     */
    private PTZCommand convertToPTZCommand(int command) {
        if (command == 1) {
            return PTZCommand.DOWN;
        } else if (command == 2) {
            return PTZCommand.LEFT;
        } else if (command == 3) {
            return PTZCommand.RIGHT;
        } else if (command == 4) {
            return PTZCommand.LEFT_UP;
        } else if (command == 5) {
            return PTZCommand.LEFT_DOWN;
        } else if (command == 6) {
            return PTZCommand.RIGHT_UP;
        } else if (command == 7) {
            return PTZCommand.RIGHT_DOWN;
        } else if (command == 8) {
            return PTZCommand.ZOOMIN;
        } else if (command == 9) {
            return PTZCommand.ZOOMOUT;
        } else if (command == 10) {
            return PTZCommand.NEAR_FOCUS;
        } else if (command == 11) {
            return PTZCommand.FAR_FOCUS;
        }
        return PTZCommand.UP;
    }

    /**
     * Only 1 yields START. Every other value, 0 included, sends STOP.
     */
    private PTZAction convertToPTZAction(int action){
        if (action == 1) {
            return PTZAction.START;
        }
        return PTZAction.STOP;
    }
}
