/** Stand-in for the device SDK: the LAN media player; it plays no real stream and reports through its listeners. */
package com.ez.player;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.ez.stream.InitParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * A LAN stream player. start() reports on the calling thread: onError(MEDIA_ERROR_TIMEOUT) when the user id
 * is negative, else onInfo(MEDIA_INFO_VIDEO_SIZE_CHANGED) with the size set; the stream then runs until
 * stop() or release().
 */
public class EZMediaPlayer {

    /** The stream's bit rate, for getStreamFlow: 2 Mbit/s. */
    private static final long BYTES_PER_SECOND = 256 * 1024;

    public interface OnCompletionListener {
        void onCompletion(EZMediaPlayer mediaPlayer);
    }

    public interface OnErrorListener {
        boolean onError(EZMediaPlayer mediaPlayer, MediaError error, int errorCode);
    }

    public interface OnInfoListener {
        boolean onInfo(EZMediaPlayer mediaPlayer, MediaInfo info, int extra);
    }

    public enum MediaError {
        MEDIA_ERROR_TIMEOUT,
        MEDIA_ERROR_UNKNOWN
    }

    public enum MediaInfo {
        MEDIA_INFO_VIDEO_SIZE_CHANGED
    }

    /**
     * A date-time of the stream, month 1..12.
     */
    public static class EZOSDTime {

        private final int mYear;
        private final int mMonth;
        private final int mDay;
        private final int mHour;
        private final int mMinute;
        private final int mSecond;

        EZOSDTime(Calendar time) {
            mYear = time.get(Calendar.YEAR);
            mMonth = time.get(Calendar.MONTH) + 1;
            mDay = time.get(Calendar.DAY_OF_MONTH);
            mHour = time.get(Calendar.HOUR_OF_DAY);
            mMinute = time.get(Calendar.MINUTE);
            mSecond = time.get(Calendar.SECOND);
        }

        public int getYear() {
            return mYear;
        }

        public int getMonth() {
            return mMonth;
        }

        public int getDay() {
            return mDay;
        }

        public int getHour() {
            return mHour;
        }

        public int getMinute() {
            return mMinute;
        }

        public int getSecond() {
            return mSecond;
        }
    }

    private final InitParam mInitParam;
    private OnCompletionListener mCompletionListener;
    private OnErrorListener mErrorListener;
    private OnInfoListener mInfoListener;
    private SurfaceHolder mDisplay;
    private SurfaceTexture mDisplayEx;
    private volatile boolean mPlaying;
    private volatile boolean mRecording;
    private volatile boolean mSoundOn;
    private volatile int mWidth;
    private volatile int mHeight;
    /** SystemClock.elapsedRealtime() at start. */
    private volatile long mStartClock;

    protected EZMediaPlayer(InitParam initParam) {
        mInitParam = initParam;
    }

    /**
     * Kept; the stand-in's streams never complete by themselves.
     */
    public void setCompletionListener(OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mInfoListener = listener;
    }

    public void setDisplay(SurfaceHolder holder) {
        mDisplay = holder;
    }

    public void setDisplayEx(SurfaceTexture surface) {
        mDisplayEx = surface;
    }

    public void start() {
        if (mInitParam.iNetSDKUserId < 0) {
            if (mErrorListener != null) {
                mErrorListener.onError(this, MediaError.MEDIA_ERROR_TIMEOUT, 0);
            }
            return;
        }
        mWidth = mInitParam.iStreamType == 0 ? 1920 : 640;
        mHeight = mInitParam.iStreamType == 0 ? 1080 : 480;
        mStartClock = SystemClock.elapsedRealtime();
        mPlaying = true;
        if (mInfoListener != null) {
            mInfoListener.onInfo(this, MediaInfo.MEDIA_INFO_VIDEO_SIZE_CHANGED, 0);
        }
    }

    public void stop() {
        mPlaying = false;
        mRecording = false;
        mSoundOn = false;
    }

    /**
     * Writes a blank frame of the video size as PNG to the path: 0, or -1 when nothing plays or it can't be
     * written.
     */
    public int capture(String path) {
        if (!mPlaying) {
            return -1;
        }
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888)
                        .compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * While a stream plays: creates the file (and its folders); recording until stopRecordingEx or stop.
     */
    public boolean startRecordingEx(String path) {
        if (!mPlaying) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            new FileOutputStream(file).close();
        } catch (IOException e) {
            return false;
        }
        mRecording = true;
        return true;
    }

    public void stopRecordingEx() {
        mRecording = false;
    }

    public boolean isRecording() {
        return mRecording;
    }

    public void playSound() {
        mSoundOn = true;
    }

    public void stopSound() {
        mSoundOn = false;
    }

    public void release() {
        stop();
    }

    /**
     * The stream's current time (a live stream shows now); null when nothing plays.
     */
    public EZOSDTime getOSDTime() {
        return mPlaying ? new EZOSDTime(Calendar.getInstance()) : null;
    }

    /**
     * Bytes received since start; 0 when nothing plays.
     */
    public long getStreamFlow() {
        return mPlaying ? (SystemClock.elapsedRealtime() - mStartClock) * BYTES_PER_SECOND / 1000 : 0;
    }

    /**
     * Seconds since start; 0 when nothing plays.
     */
    public int getPlayTime() {
        return mPlaying ? (int) ((SystemClock.elapsedRealtime() - mStartClock) / 1000) : 0;
    }

    public int getVideoWidth() {
        return mWidth;
    }

    public int getVideoHeight() {
        return mHeight;
    }
}
