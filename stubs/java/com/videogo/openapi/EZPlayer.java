/** Stand-in for the device SDK: the player of one camera; it plays no real stream and reports through its handler. */
package com.videogo.openapi;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.videogo.errorlayer.ErrorInfo;
import com.videogo.errorlayer.ErrorLayer;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * A camera's player. The starts look the device up with EZOpenSDK.getDeviceInfo on a new thread, then post to
 * the handler: live 134 ("width:height") and 102, or 103; playback 134 and 205, or 206, then 201 once the
 * played span has run on the handler's clock (span / rate speed); voice talk 113 or 114. The stops post 133,
 * 221 and 115 at once. Failures carry an ErrorInfo of module 2: the lookup's own code (e.g. 20002 unknown
 * device), 20007 offline, 10001 encrypted without a verify code or channel not found, 60001 no talk support.
 */
public class EZPlayer {

    /** Video size by video level 0..3. */
    private static final int[] WIDTHS = {640, 1280, 1920, 2560};
    private static final int[] HEIGHTS = {360, 720, 1080, 1440};

    private final String mDeviceSerial;
    private final int mChannelNo;
    private volatile Handler mHandler;
    private volatile String mVerifyCode;
    private SurfaceHolder mSurfaceHolder;
    private SurfaceTexture mSurfaceTexture;

    /** Raised by every start, stop and release; a lookup that finds it changed posts nothing. */
    private int mStreamSession;
    private int mTalkSession;
    /** True from 102 or 205 until the stream stops or playback ends. */
    private boolean mRunning;
    /** True from 113 until the talk stops. */
    private boolean mTalking;
    private int mWidth;
    private int mHeight;

    private boolean mPlayback;
    private long mSpanStart;
    private long mSpanEnd;
    /** The played position (ms) at the handler clock's mPositionClock. */
    private long mPosition;
    private long mPositionClock;
    private EZConstants.EZPlaybackRate mRate = EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_1;
    /** The handler that holds mFinish. */
    private Handler mFinishHandler;
    private final Runnable mFinish = new Runnable() {
        @Override
        public void run() {
            synchronized (EZPlayer.this) {
                if (mPlayback) {
                    stopStream();
                    post(201, null);
                }
            }
        }
    };

    private FileOutputStream mRecord;
    private boolean mSoundOn;
    private boolean mSpeakerphoneOn;
    private boolean mVoiceTalkStatus;

    EZPlayer(String deviceSerial, int channelNo) {
        mDeviceSerial = deviceSerial;
        mChannelNo = channelNo;
    }

    /**
     * Where the messages go; null drops them.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setPlayVerifyCode(String verifyCode) {
        mVerifyCode = verifyCode;
    }

    public boolean setSurfaceHold(SurfaceHolder surfaceHolder) {
        mSurfaceHolder = surfaceHolder;
        return true;
    }

    public boolean setSurfaceEx(SurfaceTexture surfaceTexture) {
        mSurfaceTexture = surfaceTexture;
        return true;
    }

    public synchronized boolean startRealPlay() {
        startStream(false, 0, 0);
        return true;
    }

    public synchronized boolean stopRealPlay() {
        stopStream();
        post(133, null);
        return true;
    }

    public boolean startPlayback(EZCloudRecordFile recordFile) {
        return startPlayback(recordFile.getStartTime(), recordFile.getStopTime());
    }

    public boolean startPlayback(EZDeviceRecordFile recordFile) {
        return startPlayback(recordFile.getStartTime(), recordFile.getStopTime());
    }

    public synchronized boolean startPlayback(Calendar start, Calendar end) {
        startStream(true, start.getTimeInMillis(), end.getTimeInMillis());
        return true;
    }

    /**
     * Moves playback to the time, which must lie in the played span; 201 then follows after the rest.
     */
    public synchronized boolean seekPlayback(Calendar time) {
        long position = time.getTimeInMillis();
        if (!mPlayback || position < mSpanStart || position > mSpanEnd) {
            return false;
        }
        playFrom(position);
        return true;
    }

    public synchronized boolean stopPlayback() {
        stopStream();
        post(221, null);
        return true;
    }

    /**
     * Kept for this and later playbacks; a running playback goes on at the new speed.
     */
    public synchronized boolean setPlaybackRate(EZConstants.EZPlaybackRate rate) {
        if (!mPlayback) {
            mRate = rate;
            return false;
        }
        long position = mPosition + (SystemClock.uptimeMillis() - mPositionClock) * mRate.mSpeed;
        mRate = rate;
        playFrom(position);
        return true;
    }

    public boolean startVoiceTalk() {
        return startVoiceTalk(false);
    }

    public synchronized boolean startVoiceTalk(boolean isEncrypt) {
        final int session = ++mTalkSession;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ErrorInfo error = null;
                try {
                    if (onlineDevice().isSupportTalk().getCapability() == 0) {
                        throw new BaseException("device has no voice talk", 60001);
                    }
                } catch (BaseException e) {
                    error = errorInfo(e);
                }
                synchronized (EZPlayer.this) {
                    if (session == mTalkSession) {
                        mTalking = error == null;
                        post(error == null ? 113 : 114, error);
                    }
                }
            }
        }).start();
        return true;
    }

    public synchronized boolean stopVoiceTalk() {
        mTalkSession++;
        mTalking = false;
        post(115, null);
        return true;
    }

    public void setVoiceTalkStatus(boolean status) {
        mVoiceTalkStatus = status;
    }

    public void setSpeakerphoneOn(boolean on) {
        mSpeakerphoneOn = on;
    }

    /**
     * Answers true while a stream or a voice talk runs.
     */
    public synchronized boolean openSound() {
        mSoundOn = mRunning || mTalking;
        return mSoundOn;
    }

    public synchronized boolean closeSound() {
        mSoundOn = false;
        return mRunning || mTalking;
    }

    /**
     * A blank frame of the video size while a stream runs, else null.
     */
    public synchronized Bitmap capturePicture() {
        return mRunning ? Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888) : null;
    }

    /**
     * While a stream runs and no record is open: creates the file (and its folders), writes a header and
     * keeps it open until stopLocalRecord.
     */
    public synchronized boolean startLocalRecordWithFile(String path) {
        if (!mRunning || mRecord != null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            mRecord = new FileOutputStream(file);
            mRecord.write(("record of " + mDeviceSerial + " channel " + mChannelNo + "\n").getBytes());
            return true;
        } catch (IOException e) {
            stopLocalRecord();
            return false;
        }
    }

    /**
     * Closes the open record; false when none is open.
     */
    public synchronized boolean stopLocalRecord() {
        if (mRecord == null) {
            return false;
        }
        try {
            mRecord.close();
        } catch (IOException e) {
            // the record's bytes are written already
        }
        mRecord = null;
        return true;
    }

    /**
     * Stops the stream, the talk and the record without posting; lookups still running post nothing.
     */
    public synchronized void release() {
        stopStream();
        mTalkSession++;
        mTalking = false;
        stopLocalRecord();
    }

    /**
     * Stops what plays and looks the device up on a new thread; the outcome is posted unless a newer start
     * or stop came meanwhile.
     */
    private void startStream(final boolean playback, final long start, final long end) {
        stopStream();
        final int session = mStreamSession;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int level = -1;
                ErrorInfo error = null;
                try {
                    level = videoLevel();
                } catch (BaseException e) {
                    error = errorInfo(e);
                }
                synchronized (EZPlayer.this) {
                    if (session != mStreamSession) {
                        return;
                    }
                    if (error != null) {
                        post(playback ? 206 : 103, error);
                        return;
                    }
                    mRunning = true;
                    mWidth = WIDTHS[level];
                    mHeight = HEIGHTS[level];
                    post(134, mWidth + ":" + mHeight);
                    post(playback ? 205 : 102, null);
                    if (playback) {
                        mPlayback = true;
                        mSpanStart = start;
                        mSpanEnd = end;
                        playFrom(start);
                    }
                }
            }
        }).start();
    }

    /**
     * The video level of the camera, when the device is online and, if encrypted, a verify code was given.
     */
    private int videoLevel() throws BaseException {
        EZDeviceInfo info = onlineDevice();
        if (info.getIsEncrypt() == 1 && TextUtils.isEmpty(mVerifyCode)) {
            throw new BaseException("device is encrypted and no verify code was given", 10001);
        }
        for (EZCameraInfo camera : info.getCameraInfoList()) {
            if (camera.getCameraNo() == mChannelNo) {
                return camera.getVideoLevel().getVideoLevel();
            }
        }
        throw new BaseException("channel " + mChannelNo + " not found", 10001);
    }

    private EZDeviceInfo onlineDevice() throws BaseException {
        EZDeviceInfo info = EZOpenSDK.getInstance().getDeviceInfo(mDeviceSerial);
        if (info.getStatus() != 1) {
            throw new BaseException("device offline", 20007);
        }
        return info;
    }

    private static ErrorInfo errorInfo(BaseException e) {
        ErrorInfo errorInfo = ErrorLayer.getErrorLayer(2, e.getErrorCode());
        errorInfo.description = e.getMessage();
        return errorInfo;
    }

    /**
     * Plays the span on from the position: 201 comes when the rest has run at the rate's speed.
     */
    private void playFrom(long position) {
        mPosition = position;
        mPositionClock = SystemClock.uptimeMillis();
        cancelFinish();
        mFinishHandler = mHandler;
        if (mFinishHandler != null) {
            mFinishHandler.postDelayed(mFinish, (mSpanEnd - position) / mRate.mSpeed);
        }
    }

    private void cancelFinish() {
        if (mFinishHandler != null) {
            mFinishHandler.removeCallbacks(mFinish);
            mFinishHandler = null;
        }
    }

    private void stopStream() {
        mStreamSession++;
        mRunning = false;
        mPlayback = false;
        cancelFinish();
    }

    private void post(int what, Object obj) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, obj));
        }
    }
}
