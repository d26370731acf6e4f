/*
 * Hosts a Hikvision cloud video player in a view whose inner frame holds a SurfaceView, and relays
 * the SDK's live-play and playback events to a single JS callback as named events with JSON
 * payloads. createPlayer builds a player for a device serial and channel and hands it the current
 * surface holder. The surface callbacks keep the player's holder in step as the surface is
 * created, resized and destroyed. fullScreen and quitFullScreen move the inner frame between this
 * view and the activity content, and carry a sibling overlay view along with it.
 */
package com.velrotor.hikcloud.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.cloud.sdk.CloudOpenSDK;
import com.hikvision.cloud.sdk.core.CloudOpenSDKListener;
import com.hikvision.cloud.sdk.core.CloudVideoPlayer;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.view.WXFrameLayout;
import com.velrotor.hikcloud.util.CallbackUtil;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class HikCloudVideoPlayerView extends FrameLayout implements CloudOpenSDKListener.OnRealPlayListener {
    /**
     * Current SDK player, replaced by createPlayer and set to null by releasePlayer; every surface
     * callback checks it before use.
     */
    private CloudVideoPlayer mCloudVideoPlayer = null;
    /**
     * Receives every event this view reports; releasePlayer clears it, so events raised after that
     * are passed on with a null callback.
     */
    private UniJSCallback mEventCallback = null;
    /**
     * Inner frame that holds the SurfaceView and, in full screen, the overlay; it is the unit
     * moved between this view and the activity content.
     */
    private FrameLayout mContainer = null;
    private SurfaceView mSurfaceView = null;
    /**
     * Last holder reported by surfaceCreated, or null before creation and after destruction;
     * createPlayer hands whatever value it holds to a new player.
     */
    private SurfaceHolder mSurfaceHolder = null;
    /**
     * Sibling frame tagged with the full-screen id, looked up by getFullScreenContainer and then
     * cached.
     */
    private WXFrameLayout mFullScreenContainer;
    /**
     * First child of mFullScreenContainer, moved into mContainer while in full screen so it is
     * drawn over the video.
     */
    private WXFrameLayout mFullScreenView;
    /**
     * Guards fullScreen and quitFullScreen so a repeated call in the same state returns at once.
     */
    private boolean mFullScreenFlag = false;
    /**
     * Playback listener that turns each callback into an event with the same name, copying its
     * arguments into a JSON object; size and failure events carry data, and the others pass null.
     */
    private CloudOpenSDKListener.OnBackPlayListener mOnBackPlayListener = new CloudOpenSDKListener.OnBackPlayListener() {
        @Override
        public void onVideoSizeChanged(int videoWidth, int videoHeight) {
            JSONObject param = new JSONObject();
            param.put("videoWidth", videoWidth);
            param.put("videoHeight", videoHeight);
            CallbackUtil.onKeepAliveCallback("onVideoSizeChanged", param, mEventCallback);
        }

        @Override
        public void onBackPlaySuccess() {
            CallbackUtil.onKeepAliveCallback("onBackPlaySuccess", null, mEventCallback);
        }

        @Override
        public void onBackPlayFinish() {
            CallbackUtil.onKeepAliveCallback("onBackPlayFinish", null, mEventCallback);
        }

        @Override
        public void onStopBackPlaySuccess() {
            CallbackUtil.onKeepAliveCallback("onStopBackPlaySuccess", null, mEventCallback);
        }

        @Override
        public void onBackPlayFailed(int errorCode, String moduleCode, String description, String sulution) {
            JSONObject param = new JSONObject();
            param.put("errorCode", errorCode);
            param.put("moduleCode", moduleCode);
            param.put("description", description);
            param.put("sulution", sulution);
            CallbackUtil.onKeepAliveCallback("onBackPlayFailed", param, mEventCallback);
        }
    };

    public HikCloudVideoPlayerView(Context context) {
        this(context, null);
    }

    public HikCloudVideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HikCloudVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // mContainer fills this view and the SurfaceView fills mContainer, so moving mContainer
        // moves the whole picture.
        mContainer = new FrameLayout(context);
        mContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes the container clickable so it consumes clicks on the player area
            }
        });
        addView(mContainer);

        mSurfaceView = new SurfaceView(context);
        mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSurfaceView.setBackgroundColor(Color.TRANSPARENT);
        // Keeps the player's surface in step with the SurfaceView's lifecycle, which can start
        // before or after createPlayer.
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Stored so a player created later can be given this surface; if a player already
                // exists it gets the holder now and onPlayReady is sent, so that event can come
                // from here as well as from createPlayer.
                mSurfaceHolder = holder;
                if (mCloudVideoPlayer != null) {
                    mCloudVideoPlayer.setSurfaceHolder(mSurfaceHolder);
                    CallbackUtil.onKeepAliveCallback("onPlayReady", null, mEventCallback);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (mCloudVideoPlayer != null) {
                    mCloudVideoPlayer.setSurfaceHolder(holder);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Detaching the holder stops the player from drawing to a surface that no longer
                // exists.
                mSurfaceHolder = null;
                if (mCloudVideoPlayer != null) {
                    mCloudVideoPlayer.setSurfaceHolder(null);
                }
            }
        });
        mContainer.addView(mSurfaceView);
    }

    public void setEventCallback(UniJSCallback callback) {
        mEventCallback = callback;
    }
    /**
     * Releases any earlier player so only one is live, then wires both listeners to this view.
     * When called before the surface exists, the holder handed over is null; surfaceCreated
     * attaches the real one later and sends onPlayReady a second time.
     */
    public void createPlayer(String serialNo, int channelNo) {
        if (mCloudVideoPlayer != null) {
            mCloudVideoPlayer.release();
        }
        mCloudVideoPlayer = CloudOpenSDK.getInstance().createPlayer(serialNo, channelNo);
        mCloudVideoPlayer.setOnRealPlayListener(this);
        mCloudVideoPlayer.setOnBackPlayListener(mOnBackPlayListener);
        if (mCloudVideoPlayer != null) {
            mCloudVideoPlayer.setSurfaceHolder(mSurfaceHolder);
            CallbackUtil.onKeepAliveCallback("onPlayReady", null, mEventCallback);
        }
    }

    /**
     * Frees the SDK player and drops the callback, so createPlayer and setEventCallback must both
     * be called again before the view is reused.
     */
    public void releasePlayer() {
        if (mCloudVideoPlayer != null) {
            mCloudVideoPlayer.release();
            mCloudVideoPlayer = null;
        }
        mEventCallback = null;
    }

    public CloudVideoPlayer getCloudVideoPlayer() {
        return mCloudVideoPlayer;
    }

    /**
     * Moves mContainer out of this view into the activity's content at full size, hides the status
     * bar and forces landscape, then pulls the overlay from its sibling frame into mContainer. For
     * example, a small embedded player ends up filling a landscape window with the overlay on top.
     */
    public void fullScreen() {
        if (mFullScreenFlag) {
            return;
        }
        if (getContext() instanceof Activity) {
            // Without an activity to take it, the container stays in this view.
            removeView(mContainer);
            Activity activity = (Activity) getContext();
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.addContentView(mContainer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        WXFrameLayout fullScreenContainer = getFullScreenContainer();
        if (fullScreenContainer != null) {
            if (mFullScreenView != null) {
                fullScreenContainer.removeView(mFullScreenView);
                mContainer.addView(mFullScreenView);
            }
        }
        mFullScreenFlag = true;
    }

    /**
     * Undoes fullScreen in reverse order: the overlay goes back to its sibling frame first, then
     * mContainer returns to this view. The fullscreen window flag is cleared and orientation is
     * set to portrait, whatever it was before.
     */
    public void quitFullScreen() {
        if (!mFullScreenFlag) {
            return;
        }
        WXFrameLayout fullScreenContainer = getFullScreenContainer();
        if (fullScreenContainer != null) {
            if (mFullScreenView != null) {
                mContainer.removeView(mFullScreenView);
                fullScreenContainer.addView(mFullScreenView);
            }
        }
        // In full screen, this parent is the activity content frame that fullScreen added
        // mContainer to, or this view when there was no activity.
        ViewGroup parent = (ViewGroup) mContainer.getParent();
        parent.removeView(mContainer);
        addView(mContainer);
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mFullScreenFlag = false;
    }

    /**
     * Scans this view's siblings for a WXFrameLayout whose component attribute id is
     * hikcloud_video_fullscreen_view, and caches it with its first child. Until a match is found
     * the scan runs again on each call. A match with no children is still cached, with
     * mFullScreenView left null, and later calls return the cache without rescanning.
     */
    private WXFrameLayout getFullScreenContainer() {
        if (mFullScreenContainer == null) {
            // getParent is the layout this view was added to, so the view must be attached before
            // full screen is used.
            ViewGroup parent = (ViewGroup) getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View view = parent.getChildAt(i);
                if (view instanceof WXFrameLayout) {
                    WXFrameLayout wxFrameLayout = (WXFrameLayout) view;
                    if (wxFrameLayout.getComponent() != null) {
                        BasicComponentData basicComponentData = wxFrameLayout.getComponent().getBasicComponentData();
                        if (basicComponentData != null) {
                            String id = (String) basicComponentData.getAttrs().get("id");
                            if ("hikcloud_video_fullscreen_view".equals(id)) {
                                mFullScreenContainer = wxFrameLayout;
                                // The break sits inside this check, so the loop ends early only
                                // once a container with a child is found.
                                if (mFullScreenContainer.getChildCount() > 0) {
                                    mFullScreenView = (WXFrameLayout) mFullScreenContainer.getChildAt(0);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return mFullScreenContainer;
    }

    /**
     * Runs the sibling scan on demand when the overlay is not yet known and returns it, which may
     * still be null.
     */
    private WXFrameLayout getFullScreenView() {
        if (mFullScreenView == null) {
            getFullScreenContainer();
        }
        return mFullScreenView;
    }

    /**
     * Uses the same event name and payload as the playback listener's size callback, so the JS
     * side receives identical events in live and playback modes.
     */
    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {
        JSONObject param = new JSONObject();
        param.put("videoWidth", videoWidth);
        param.put("videoHeight", videoHeight);
        CallbackUtil.onKeepAliveCallback("onVideoSizeChanged", param, mEventCallback);
    }

    @Override
    public void onRealPlaySuccess() {
        CallbackUtil.onKeepAliveCallback("onRealPlaySuccess", null, mEventCallback);
    }

    @Override
    public void onStopRealPlaySuccess() {
        CallbackUtil.onKeepAliveCallback("onStopRealPlaySuccess", null, mEventCallback);
    }

    /**
     * Failure details from the SDK are copied field by field, keeping the SDK's own parameter
     * names as JSON keys.
     */
    @Override
    public void onRealPlayFailed(int errorCode, String moduleCode, String description, String sulution) {
        JSONObject param = new JSONObject();
        param.put("errorCode", errorCode);
        param.put("moduleCode", moduleCode);
        param.put("description", description);
        param.put("sulution", sulution);
        CallbackUtil.onKeepAliveCallback("onRealPlayFailed", param, mEventCallback);
    }
}
