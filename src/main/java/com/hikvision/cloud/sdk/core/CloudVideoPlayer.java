/*
 * Wraps one EZPlayer bound to a device serial and channel. It passes live view, playback, local
 * recording, voice talk, sound and snapshot calls through to that player, and returns false or
 * null, or does nothing, once the player has been released. The player reports progress as Handler
 * messages. mMsgCallback turns each known message code into a call on the registered real-play,
 * playback or voice-talk listener, and keeps the stream record and the talk status in step.
 * Stopping a talk arms a ten-second check on a second handler, which reports a timeout failure if
 * talk is still on by then. release must be the last call, since it frees the player and drops
 * queued messages.
 */
package com.hikvision.cloud.sdk.core;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.hikvision.cloud.sdk.cst.enums.CloudErrorCode;
import com.hikvision.cloud.sdk.data.StreamEvent;
import com.hikvision.cloud.sdk.util.LogUtils;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.util.Calendar;

/**
 * 播放器
 */
public class CloudVideoPlayer implements IPlayerControl {

    /**
     * Null after release; every pass-through method checks it before use.
     */
    private EZPlayer mEzPlayer;

    private String mDeviceSerial;
    private int mChannelNo;


    //是否拦截结束对讲回调。对讲停止超时上报失败时置为true
    private volatile boolean isInterceptVoiceTalkCallback = false;
    /**
     * Message code for the delayed stop-talk check; stopVoiceTalk posts it and only mDelayCallback
     * acts on it.
     */
    private static final int PLAYER_FUNCTION_STOP_VOICE_TALK = 0x1001;
    /**
     * Created lazily by getDelayHandler, so it stays null until the first stopVoiceTalk call.
     */
    private Handler mDelayHandler;

    /**
     * Start calls mark the stream record, success messages submit it, and stop, failure and
     * release clear it.
     */
    private StreamEvent mStreamEvent;

    /**
     * Set to ON only by message 113 and to OFF only by message 115; a talk failure (114) leaves it
     * unchanged.
     */
    private volatile int mVoicTalkStatus=VoicTalkStatus.OFF;
    /**
     * The message handler is built here with the calling thread's Looper, so that thread must have
     * one; player messages are then handled by mMsgCallback.
     */
    public CloudVideoPlayer(String deviceSerial, int channelNo) {
        this.mDeviceSerial = deviceSerial;
        this.mChannelNo = channelNo;
        mEzPlayer = EZOpenSDK.getInstance().createPlayer(deviceSerial, channelNo);
        mMsgHandler = new Handler(mMsgCallback);
        mEzPlayer.setHandler(mMsgHandler);
        mStreamEvent = new StreamEvent(deviceSerial, channelNo);
    }


    /**
     * 消息回调监听
     */
    public void setMsgHandler(Handler msgHandler) {
        // Replaces only the field, which release later uses to drop queued messages.
        mMsgHandler = msgHandler;
    }

    /**
     * SurfaceView 监听
     */
    public boolean setSurfaceHolder(SurfaceHolder surfaceHolder) {
        return mEzPlayer != null ? mEzPlayer.setSurfaceHold(surfaceHolder) : false;
    }

    /**
     * TextureView 监听
     */
    public boolean setSurfaceTexture(SurfaceTexture surfaceTexture) {
        return mEzPlayer != null ? mEzPlayer.setSurfaceEx(surfaceTexture) : false;
    }

    public EZPlayer getEzPlayer() {
        return mEzPlayer;
    }


    public void setPlayVerifyCode(String verifyCode) {
        if (mEzPlayer != null) {
            mEzPlayer.setPlayVerifyCode(verifyCode);
        }
    }

    @Override
    public boolean startRealPlay() {
        if (mEzPlayer != null) {
            // A false first flag marks a live-view stream, while the playback starts pass true;
            // the record is submitted when message 102 arrives.
            mStreamEvent.updateParams(false, true);
            return mEzPlayer.startRealPlay();
        }
        return false;
    }


    @Override
    public boolean stopRealPlay() {
        if (mEzPlayer != null) {
            // The stream record is cleared whether or not the stop succeeds.
            mStreamEvent.clear();
            return mEzPlayer.stopRealPlay();
        }
        return false;
    }


    @Override
    public boolean setVideoLevel(int level) throws BaseException {
        // Goes through the SDK singleton rather than mEzPlayer, so it has no null check and still
        // runs after release; SDK errors surface as BaseException.
        return EZOpenSDK.getInstance().setVideoLevel(mDeviceSerial, mChannelNo, level);
    }

    @Override
    public boolean startLocalRecordWithFile(String recordFilePath) {
        return mEzPlayer != null ? mEzPlayer.startLocalRecordWithFile(recordFilePath) : false;
    }

    @Override
    public boolean stopLocalRecord() {
        return mEzPlayer != null ? mEzPlayer.stopLocalRecord() : false;
    }

    @Override
    public boolean setPlaybackRate(EZConstants.EZPlaybackRate rate) {
        return mEzPlayer != null ? mEzPlayer.setPlaybackRate(rate) : false;
    }

    @Override
    public boolean startPlayback(EZCloudRecordFile recording) {
        if (mEzPlayer != null) {
            mStreamEvent.updateParams(true, true);
            return mEzPlayer.startPlayback(recording);
        }
        return false;
    }

    @Override
    public boolean startPlayback(EZDeviceRecordFile recording) {
        if (mEzPlayer != null) {
            mStreamEvent.updateParams(true, true);
            return mEzPlayer.startPlayback(recording);
        }
        return false;
    }

    @Override
    public boolean startPlayback(Calendar calendarStart, Calendar calendarEnd) {
        if (mEzPlayer != null) {
            mStreamEvent.updateParams(true, true);
            return mEzPlayer.startPlayback(calendarStart, calendarEnd);
        }
        return false;
    }

    @Override
    public boolean seekPlayback(Calendar calendar) {
        return mEzPlayer != null ? mEzPlayer.seekPlayback(calendar) : false;
    }

    @Override
    public boolean stopPlayback() {
        if (mEzPlayer != null) {
            mStreamEvent.clear();
            return mEzPlayer.stopPlayback();
        }
        return false;
    }

    @Override
    public boolean startVoiceTalk() {
        return mEzPlayer != null ? mEzPlayer.startVoiceTalk() : false;
    }

    @Override
    public boolean startVoiceTalk(boolean force) {
        return mEzPlayer != null ? mEzPlayer.startVoiceTalk(force) : false;
    }

    @Override
    public void setVoiceTalkStatus(boolean enable) {
        if (mEzPlayer != null) {
            mEzPlayer.setVoiceTalkStatus(enable);
        }
    }

    @Override
    public boolean stopVoiceTalk() {
        if (mEzPlayer != null) {
            // This result only reflects the immediate stop request; confirmation arrives later as
            // message 115.
            boolean stopSuccess= mEzPlayer.stopVoiceTalk();
            // Arms a 10000 ms check: if message 115 has not set the status to OFF by then,
            // mDelayCallback reports OPERATION_TIME_OUT. Each call queues its own message, and 115
            // removes all of them.
            getDelayHandler().sendEmptyMessageDelayed(PLAYER_FUNCTION_STOP_VOICE_TALK,10000);
            return stopSuccess;
        }
        return false;
    }

    @Override
    public Bitmap capturePicture() {
        return mEzPlayer == null ? null : mEzPlayer.capturePicture();
    }


    @Override
    public void setSpeakerphoneOn(boolean on) {
        if (mEzPlayer == null) {
            return;
        }
        mEzPlayer.setSpeakerphoneOn(on);
    }

    @Override
    public boolean openSound() {
        return mEzPlayer == null ? false : mEzPlayer.openSound();
    }

    @Override
    public boolean closeSound() {
        return mEzPlayer == null ? false : mEzPlayer.closeSound();
    }

    @Override
    public void release() {
        if (mEzPlayer != null) {
            // The surfaces and the handler are detached before the player is released; nulling the
            // field then makes every later pass-through return false or null, or do nothing.
            mEzPlayer.setSurfaceEx(null);
            mEzPlayer.setSurfaceHold(null);
            mEzPlayer.setHandler(null);
            mEzPlayer.release();
            mEzPlayer = null;
        }
        if (mMsgHandler != null) {
            // Dropping queued messages, including a pending stop-talk timeout, keeps listeners
            // from being called after release.
            mMsgHandler.removeCallbacksAndMessages(null);
        }

        if(mDelayHandler!=null){
            mDelayHandler.removeCallbacksAndMessages(null);
        }
        mStreamEvent.clear();

    }


    private Handler mMsgHandler;
    /**
     * Runs ten seconds after stopVoiceTalk unless message 115 removed the message first. It
     * reports a timeout only when a talk listener is set and the status is still ON.
     * isInterceptVoiceTalkCallback is true only while that failure call runs.
     */
    private Handler.Callback mDelayCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == PLAYER_FUNCTION_STOP_VOICE_TALK) {
                if(mVoicTalkListener != null) {
                    if(mVoicTalkStatus==VoicTalkStatus.ON) {
                        isInterceptVoiceTalkCallback = true;
                        mVoicTalkListener.onVoiceTalkFail(CloudErrorCode.OPERATION_TIME_OUT.getCode(), null, CloudErrorCode.OPERATION_TIME_OUT.getMsg(), null);
                        isInterceptVoiceTalkCallback=false;
                    }

                }
            }

            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    };

    private Handler.Callback mMsgCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Codes not listed here reach only the log line below.
            switch (msg.what) {
                // 预览成功
                case 102: {
                    // Playback success (205) does the same: the stream record started by
                    // startRealPlay or startPlayback is submitted once the stream is up.
                    mStreamEvent.recordStreamEndTimeAndSubmit(true);
                    if (mRealPlayListener != null) {
                        mRealPlayListener.onRealPlaySuccess();
                    }
                }
                break;
                // 预览失败
                case 103: {
                    // msg.obj is cast without a check, so for this code it must be an ErrorInfo.
                    // The stream record is cleared so the failed attempt is not submitted.
                    ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                    int error = errorInfo.errorCode;
                    String module = errorInfo.moduleCode;
                    String description = errorInfo.description;
                    String solution = errorInfo.sulution;
                    mStreamEvent.clear();
                    if (mRealPlayListener != null) {
                        mRealPlayListener.onRealPlayFailed(error, module, description, solution);
                    }
                }
                break;
                // 停止预览成功
                case 133: {
                    if (mRealPlayListener != null) {
                        mRealPlayListener.onStopRealPlaySuccess();
                    }
                }
                break;
                // 回放失败
                case 206: {
                    ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                    int error = errorInfo.errorCode;
                    String module = errorInfo.moduleCode;
                    String description = errorInfo.description;
                    String solution = errorInfo.sulution;
                    mStreamEvent.clear();
                    if (mBackPlayListener != null) {
                        mBackPlayListener.onBackPlayFailed(error, module, description, solution);
                    }
                }
                break;
                // 回放成功
                case 205:
                    mStreamEvent.recordStreamEndTimeAndSubmit(true);
                    if (mBackPlayListener != null) {
                        mBackPlayListener.onBackPlaySuccess();
                    }
                break;

                // 回放结束
                case 201:
                    if (mBackPlayListener != null) {
                        mBackPlayListener.onBackPlayFinish();
                    }
                    LogUtils.deBug("EZCallBack:MSG_REMOTEPLAYBACK_PLAY_FINISH");

                    break;
                // 停止回放成功
                case 221:
                    if (mBackPlayListener != null) {
                        mBackPlayListener.onStopBackPlaySuccess();
                    }
                    break;

                // 视频尺寸，格式为 "宽:高"
                case 134: {
                    // Example: "1280:720" gives width 1280 and height 720; a value without a
                    // colon, or with non-numeric parts, throws here. Both listeners are told,
                    // whichever mode is running.
                    String yuvVideoSize = (String) msg.obj;
                    String[] widthAndHeight = yuvVideoSize.split(":");
                    int width = Integer.parseInt(widthAndHeight[0]);
                    int height = Integer.parseInt(widthAndHeight[1]);
                    if (mRealPlayListener != null) {
                        mRealPlayListener.onVideoSizeChanged(width, height);
                    }
                    if (mBackPlayListener != null) {
                        mBackPlayListener.onVideoSizeChanged(width, height);
                    }
                }
                break;

                // 开始对讲成功
                case 113: {
                    // Only this message marks talk as on, and the delayed stop check depends on
                    // it.
                    mVoicTalkStatus=VoicTalkStatus.ON;
                    if (mVoicTalkListener != null) {
                        mVoicTalkListener.onStartVoiceTalkSuccess();
                    }
                }
                break;

                // 停止对讲成功
                case 115: {
                    mVoicTalkStatus=VoicTalkStatus.OFF;
                    // The stop is confirmed, so a pending 10 s timeout check is dropped; a talk
                    // started again within those 10 s is not reported as a stop timeout.
                    if (mDelayHandler != null) {
                        mDelayHandler.removeMessages(PLAYER_FUNCTION_STOP_VOICE_TALK);
                    }
                    // Suppressed while the timeout failure is being reported, so one stop is not
                    // reported both as failed and as succeeded.
                    if (mVoicTalkListener != null&&!isInterceptVoiceTalkCallback) {
                        mVoicTalkListener.onStopVoiceTalkSuccess();
                    }
                }
                break;
                // 对讲失败
                case 114: {
                    // A talk failure leaves mVoicTalkStatus as it was.
                    ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                    int error = errorInfo.errorCode;
                    String module = errorInfo.moduleCode;
                    String description = errorInfo.description;
                    String solution = errorInfo.sulution;

                    if (mVoicTalkListener != null) {
                        mVoicTalkListener.onVoiceTalkFail(error, module, description, solution);
                    }
                }
                break;
            }

            // Logs every message, handled or not.
            Log.d("CloudVideoPlayer", "msg.what=" + msg.what + ",msg.arg1=" + msg.arg1);

            return false;
        }
    };
    /**
     * Two distinct values that the talk state only compares against.
     */
    public static class VoicTalkStatus{
        public final static int OFF=0x0101;
        public final static int ON=0x0102;
    }
    /**
     * Built with the first caller's Looper, so the delayed check runs on that thread; calling this
     * from a thread without a Looper throws.
     */
    public Handler getDelayHandler(){
        if(mDelayHandler==null) {
            mDelayHandler = new Handler(mDelayCallback);
        }
        return mDelayHandler;
    }

    /**
     * Each listener may be null, and every dispatch checks before calling.
     */
    private CloudOpenSDKListener.OnRealPlayListener mRealPlayListener;
    private CloudOpenSDKListener.OnBackPlayListener mBackPlayListener;
    private CloudOpenSDKListener.OnVoiceTalkListener mVoicTalkListener;

    public void setOnRealPlayListener(CloudOpenSDKListener.OnRealPlayListener listener) {
        this.mRealPlayListener = listener;
    }

    public void setOnBackPlayListener(CloudOpenSDKListener.OnBackPlayListener listener) {
        this.mBackPlayListener = listener;
    }

    public void setOnVoicTalkListener(CloudOpenSDKListener.OnVoiceTalkListener voicTalkListener) {
        this.mVoicTalkListener = voicTalkListener;
    }


}
