/*
 * Wraps an EZMediaPlayerEx built from NetSDK user, channel and stream-type values, and reports its
 * events to a real-play listener and a back-play listener. Player callbacks (completion, error,
 * info) call sendMessage, which posts coded Messages to a Handler, and mMsgCallback turns each
 * code into a listener call, so listeners run on that handler's thread. Start and stop requests
 * are queued on a single worker thread and take the same object lock as release(), which frees the
 * player, clears pending messages and stops the worker. mPlayType decides whether size, success
 * and error events go to the real-play or the back-play listener.
 */
package com.hikvision.cloud.sdk.core;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.ez.player.EZMediaPlayer;
import com.ez.stream.EZStreamClientManager;
import com.ez.stream.InitParam;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.errorlayer.ErrorLayer;
import com.videogo.openapi.ConfigLoader;
import com.videogo.openapi.EZMediaPlayerEx;
import com.videogo.openapi.EzvizAPI;
import com.videogo.util.LogUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地视频播放器
 */
public class LanVideoPlayer implements EZMediaPlayer.OnCompletionListener, EZMediaPlayer.OnErrorListener,
        EZMediaPlayer.OnInfoListener {

    /**
     * Values for mPlayType; they select which listener receives size-change events and whether
     * errors and success are sent as codes 103/102 or 206/205.
     */
    public static final int TYPE_REAL_PLAY = 257;
    public static final int TYPE_BACK_PLAY = 258;

    /**
     * 回调
     */
    private CloudOpenSDKListener.OnLanRealPlayListener mLanRealPlayListener;
    private CloudOpenSDKListener.OnBackPlayListener mLanBackPlayListener;

    /**
     * Created from the application context held in EzvizAPI.mApplication, which must already be
     * set when the constructor runs, and handed to the player.
     */
    private EZStreamClientManager mStreamClientManager;
    private EZMediaPlayer mLanPlayer;

    private ConfigLoader.PlayConfig mPlayConfig = new ConfigLoader.PlayConfig();
    /**
     * One worker thread, so queued start and stop requests run one at a time in the order they
     * were submitted.
     */
    private ExecutorService mSingleThreadExecutor = Executors.newSingleThreadExecutor();
    private int mPlayType = TYPE_REAL_PLAY;

    /**
     * Fills InitParam from the arguments with a stream timeout of 30 * 1000 = 30000, creates the
     * player, then registers this object for completion, error and info callbacks.
     */
    public LanVideoPlayer(int iNetSDKUserId, int iNetSDKChannelNumber, int iStreamType){
        InitParam initParam = new InitParam();
        initParam.iNetSDKUserId = iNetSDKUserId;
        initParam.iNetSDKChannelNumber = iNetSDKChannelNumber;
        initParam.iStreamType = iStreamType;
        initParam.iStreamTimeOut = 30 * 1000;

        mStreamClientManager = EZStreamClientManager.create(EzvizAPI.mApplication.getApplicationContext());
        this.mLanPlayer = new EZMediaPlayerEx(mStreamClientManager, initParam);

        if (mPlayConfig != null) {
            ((EZMediaPlayerEx) this.mLanPlayer).setPlayConfig(mPlayConfig);
        }

        // Handler(Callback) binds to the calling thread's Looper, so the constructor needs a
        // thread with a Looper, and every listener call made through mMsgCallback runs on that
        // thread.
        mMsgHandler = new Handler(mMsgCallback);

        this.mLanPlayer.setCompletionListener(this);
        this.mLanPlayer.setOnErrorListener(this);
        this.mLanPlayer.setOnInfoListener(this);
    }

    /**
     * 消息处理器
     */
    private Handler mMsgHandler;

    /**
     * Replaces the constructor's handler; sendMessage then posts to this one, so the listener
     * routing in mMsgCallback is reached only if the given handler dispatches to it.
     */
    public void setMsgHandler(Handler handler) {
        mMsgHandler = handler;
    }

    /**
     * 回调函数
     */
    private Handler.Callback mMsgCallback = new Handler.Callback() {

        // Returning false lets the Handler's own handleMessage run after this callback.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 102:
                    if (mLanRealPlayListener != null) {
                        mLanRealPlayListener.onRealPlaySuccess();
                    }
                    break;
                case 201:
                    if (mLanBackPlayListener != null) {
                        mLanBackPlayListener.onBackPlayFinish();
                    }
                    break;
                // obj is the "width:height" string built in onInfo; for "1920:1080", w is 1920 and
                // h is 1080, and the current mPlayType picks the listener.
                case 134:
                    String size = (String) msg.obj;
                    String[] widthAndHeight = size.split(":");
                    int w = Integer.parseInt(widthAndHeight[0]);
                    int h = Integer.parseInt(widthAndHeight[1]);
                    if (mPlayType == TYPE_REAL_PLAY && mLanRealPlayListener != null) {
                        mLanRealPlayListener.onVideoSizeChanged(w, h);
                    }
                    if (mPlayType == TYPE_BACK_PLAY && mLanBackPlayListener != null) {
                        mLanBackPlayListener.onVideoSizeChanged(w, h);
                    }
                    break;
                case 205:
                    if (mLanBackPlayListener != null) {
                        mLanBackPlayListener.onBackPlaySuccess();
                    }
                    break;
                // ErrorInfo comes from onError; its code, module, description and solution are
                // passed through unchanged.
                case 206:
                    ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                    int errorCode = errorInfo.errorCode;
                    String moduleCode = errorInfo.moduleCode;
                    String description = errorInfo.description;
                    String sulution = errorInfo.sulution;
                    if (mLanBackPlayListener != null) {
                        mLanBackPlayListener.onBackPlayFailed(errorCode, moduleCode, description, sulution);
                    }
                    break;
                case 103:
                    errorInfo = (ErrorInfo) msg.obj;
                    errorCode = errorInfo.errorCode;
                    moduleCode = errorInfo.moduleCode;
                    description = errorInfo.description;
                    sulution = errorInfo.sulution;
                    if (mLanRealPlayListener != null) {
                        mLanRealPlayListener.onRealPlayFailed(errorCode, moduleCode, description, sulution);
                    }
                    break;
                case 133:
                    if (mLanRealPlayListener != null) {
                        mLanRealPlayListener.onStopRealPlaySuccess();
                    }
                    break;
                default:
                    break;
            }
            LogUtil.d("LanVideoPlayer", "msg.what=" + msg.what + ",msg.arg1=" + msg.arg1);
            return false;
        }
    };

    public void setSurfaceHolder(SurfaceHolder holder) {
        if (mLanPlayer != null) {
            mLanPlayer.setDisplay(holder);
        }
    }

    public void setSurfaceTexture(SurfaceTexture surface) {
        if (mLanPlayer != null) {
            mLanPlayer.setDisplayEx(surface);
        }
    }

    /**
     * 开启实时播放
     */
    public boolean startRealPlay() {
        // After release() the worker is shut down, so false means the request was refused; true
        // only means the start was queued, and it is also returned when the player is null.
        if (mSingleThreadExecutor.isShutdown()) {
            return false;
        }
        if (mLanPlayer != null) {
            mPlayType = TYPE_REAL_PLAY;
            mSingleThreadExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    // Under the player's lock, so release() never runs in the middle of it.
                    synchronized (LanVideoPlayer.this) {
                        // Checked again inside the task because release() may have shut the worker
                        // down after submit but before this ran.
                        if (mLanPlayer != null && !mSingleThreadExecutor.isShutdown()) {
                            mLanPlayer.start();
                        }
                    }
                }
            });
        }
        return true;
    }

    /**
     * 停止实时播放
     */
    public boolean stopRealPlay() {
        if (mSingleThreadExecutor.isShutdown()) {
            return false;
        }
        if (mLanPlayer != null) {
            mPlayType = TYPE_REAL_PLAY;
            mSingleThreadExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    synchronized (LanVideoPlayer.this) {
                        if (mLanPlayer != null && !mSingleThreadExecutor.isShutdown()) {
                            mLanPlayer.stop();
                            // Posted after stop() returns, so the stop-success listener fires on
                            // the handler thread only once the player has stopped.
                            sendMessage(133, 0, null);
                        }
                    }
                }
            });
        }
        return true;
    }

    public int capturePicture(String picPath) {
        File file = new File(picPath);
        File dir = file.getParentFile();
        // Creates the parent directory when it is absent; the return value is whatever the
        // player's capture call reports.
        if (dir != null && (!dir.exists() || dir.isFile())) {
            dir.mkdirs();
        }
        return mLanPlayer.capture(picPath);
    }
    
    /**
     * Recording, sound and the getters below call the player directly on the caller's thread
     * rather than through the worker queue.
     */
    public boolean startRecordingEx(String recordPath) {
        return mLanPlayer.startRecordingEx(recordPath);
    }
    
    public void stopRecordingEx() {
        mLanPlayer.stopRecordingEx();
    }
    
    public boolean isRecording() {
        return mLanPlayer.isRecording();
    }

    public void openSound() {
        mLanPlayer.playSound();
    }

    public void closeSound() {
        mLanPlayer.stopSound();
    }

    /**
     * The player is released first. Pending messages are then dropped so no listener fires
     * afterwards. shutdownNow also discards a queued start or stop; one that is running finishes
     * before this, and one that starts after it finds the worker shut down and does nothing.
     */
    public synchronized void release() {
        if (mLanPlayer != null) {
            mLanPlayer.release();
        }
        if (mMsgHandler != null) {
            mMsgHandler.removeCallbacksAndMessages(null);
        }
        if (mSingleThreadExecutor != null) {
            mSingleThreadExecutor.shutdown();
            mSingleThreadExecutor.shutdownNow();
        }
    }

    public EZMediaPlayer.EZOSDTime getOSDTime() {
        return mLanPlayer.getOSDTime();
    }

    public long getStreamFlow() {
        return mLanPlayer.getStreamFlow();
    }

    public int getPlayTime() {
        return mLanPlayer.getPlayTime();
    }

    @Override
    public void onCompletion(EZMediaPlayer mediaPlayer) {
        LogUtil.d("LanVideoPlayer", "stop success");
        // Completion is reported through code 201, which mMsgCallback turns into onBackPlayFinish.
        sendMessage(201, 0, null);
    }

    @Override
    public boolean onError(EZMediaPlayer mp, EZMediaPlayer.MediaError error, int errorcode) {
        LogUtil.w("LanVideoPlayer", "mediaplayer onError. error is " + error + ", error code is " + errorcode);
        ErrorInfo errorInfo;
        // A timeout maps to a fixed ErrorLayer pair, and any other error maps errorcode under
        // module 31. The resulting errorCode travels in arg1 and the full ErrorInfo in obj.
        if (EZMediaPlayer.MediaError.MEDIA_ERROR_TIMEOUT == error) {
            errorInfo = ErrorLayer.getErrorLayer(2, 400034);
        } else {
            errorInfo = ErrorLayer.getErrorLayer(31, errorcode);
        }
        if (mPlayType == TYPE_REAL_PLAY) {
            sendMessage(103, errorInfo.errorCode, errorInfo);
        } else {
            sendMessage(206, errorInfo.errorCode, errorInfo);
        }
        return false;
    }

    @Override
    public boolean onInfo(EZMediaPlayer mp, EZMediaPlayer.MediaInfo info, int extra) {
        LogUtil.w("LanVideoPlayer", "mediaplayer onInfo. info is " + info);
        if (EZMediaPlayer.MediaInfo.MEDIA_INFO_VIDEO_SIZE_CHANGED == info) {
            // The size message is posted before the success message, so listeners get
            // onVideoSizeChanged before the success call; this happens on each size change, not
            // only the first.
            sendMessage(134, 0, mp.getVideoWidth() + ":" + mp.getVideoHeight());
            if (mPlayType == TYPE_REAL_PLAY) {
                sendMessage(102, 0, null);
            } else {
                sendMessage(205, 0, null);
            }
        }
        return false;
    }

    /**
     * Drops the event silently when no handler is set; Message.obtain reuses a pooled Message.
     */
    protected void sendMessage(int msgType, int arg1, Object obj) {
        if (mMsgHandler != null) {
            Message msg = Message.obtain();
            msg.what = msgType;
            msg.arg1 = arg1;
            msg.obj = obj;
            mMsgHandler.sendMessage(msg);
        }
    }

    /**
     * Listeners are plain fields read on the handler thread; a null listener just skips its
     * events.
     */
    public void setLanPlayListener(CloudOpenSDKListener.OnLanRealPlayListener lanPlayListener) {
        this.mLanRealPlayListener = lanPlayListener;
    }

    public void setLanBackPlayListener(CloudOpenSDKListener.OnBackPlayListener backPlayListener) {
        mLanBackPlayListener = backPlayListener;
    }

    public EZMediaPlayer getLanMediaPlayer() {
        return mLanPlayer;
    }

}
