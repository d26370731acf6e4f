/*
 * Drives a LAN player and a cloud player through the SDK as a Java caller would, checking listener
 * calls, written files, timers and the SDK's stored state. A Recorder collects listener calls as
 * strings, and its has(n) condition lets await block until n calls arrive, since play results come
 * back asynchronously. The second test also covers repeated init, syncInitParams, private mode and
 * a few value converters.
 */
package com.hikvision.cloud.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.cloud.sdk.core.CloudOpenSDKListener;
import com.hikvision.cloud.sdk.core.CloudVideoPlayer;
import com.hikvision.cloud.sdk.core.LanVideoPlayer;
import com.velrotor.hikcloud.HikCloudConverter;
import com.velrotor.hikcloud.HikCloudTestBase;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZHCNetDeviceSDK;
import com.videogo.widget.CustomRect;

import org.junit.Test;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * J23 and J24: the SDK as a Java caller uses it.
 */
public class CloudOpenSDKJobsTest extends HikCloudTestBase {

    /** Records each listener call as "name:args". */
    static class Recorder implements CloudOpenSDKListener.OnLanRealPlayListener, CloudOpenSDKListener.OnRealPlayListener {
        /**
         * Synchronized because listener calls can arrive on other threads while the test thread
         * polls the size.
         */
        final List<String> mCalls = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onVideoSizeChanged(int videoWidth, int videoHeight) {
            mCalls.add("size:" + videoWidth + "x" + videoHeight);
        }

        @Override
        public void onRealPlaySuccess() {
            mCalls.add("success");
        }

        @Override
        public void onStopRealPlaySuccess() {
            mCalls.add("stopped");
        }

        @Override
        public void onRealPlayFailed(int errorCode, String moduleCode, String description, String sulution) {
            mCalls.add("failed:" + errorCode);
        }

        /**
         * Condition for await: true once at least count calls are recorded, so an extra later call
         * cannot stall the wait.
         */
        Callable<Boolean> has(final int count) {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return mCalls.size() >= count;
                }
            };
        }
    }

    @Test
    public void lanPlayerPlaysCapturesRecordsAndReleases() throws Exception {
        initSdk();
        // Arguments (1, 1, 0) give a working player; the third player below passes -1 as the first
        // argument and expects failure 400034.
        LanVideoPlayer player = CloudOpenSDK.getInstance().createLanPlayer(1, 1, 0);
        Recorder recorder = new Recorder();
        player.setLanPlayListener(recorder);
        assertTrue(player.startRealPlay());
        // Start is asynchronous: wait for two calls, then check that the video size comes before
        // success.
        await(recorder.has(2));
        assertEquals("[size:1920x1080, success]", recorder.mCalls.toString());
        File picture = new File(mActivity.getCacheDir(), "lan/shot.png");
        assertEquals(0, player.capturePicture(picture.getPath()));
        assertTrue(picture.length() > 0);
        File record = new File(picture.getParentFile(), "rec.mp4");
        assertTrue(player.startRecordingEx(record.getPath()));
        assertTrue(player.isRecording());
        player.stopRecordingEx();
        assertFalse(player.isRecording());
        assertTrue(record.exists());
        player.openSound();
        player.closeSound();
        assertNotNull(player.getOSDTime());
        // Play time is expected to follow the main looper's clock, so two idle seconds must give
        // getPlayTime of exactly 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, player.getPlayTime());
        assertTrue(player.getStreamFlow() > 0);
        player.stopRealPlay();
        // The stop notice is the third call, after the size and success calls from the start.
        await(recorder.has(3));
        assertEquals("stopped", recorder.mCalls.get(2));
        player.release();
        assertFalse(player.startRealPlay());
        assertFalse(player.stopRealPlay());

        LanVideoPlayer releasedAtOnce = CloudOpenSDK.getInstance().createLanPlayer(1, 1, 0);
        Recorder late = new Recorder();
        releasedAtOnce.setLanPlayListener(late);
        // Releasing right after starting must suppress every listener call, even ones the start
        // would deliver later; settle lets pending work run before the list is checked to still be
        // empty.
        releasedAtOnce.startRealPlay();
        releasedAtOnce.release();
        settle();
        assertEquals("[]", late.mCalls.toString());
        assertNull(releasedAtOnce.getOSDTime());

        LanVideoPlayer notLoggedIn = CloudOpenSDK.getInstance().createLanPlayer(-1, 1, 0);
        Recorder failed = new Recorder();
        notLoggedIn.setLanPlayListener(failed);
        notLoggedIn.startRealPlay();
        await(failed.has(1));
        // A player created with -1 fails asynchronously with code 400034 rather than returning an
        // error from startRealPlay.
        assertEquals("[failed:400034]", failed.mCalls.toString());
    }

    @Test
    public void settingsStateAndHelpers() throws Exception {
        initSdk();
        String deviceId = CloudOpenSDK.getInstance().getDeviceId();
        // The device id is 64 characters, the length of SHAUtils.sha256 output, and a second init
        // keeps the same id.
        assertEquals(64, deviceId.length());
        initSdk();
        assertEquals(deviceId, CloudOpenSDK.getInstance().getDeviceId());
        // Each initSdk fetches account info again, so two inits leave two recorded requests.
        assertEquals(2, requests("/v1/ezviz/account/info").size());

        // syncInitParams sets the SDK state directly, and the authorization value is "bearer "
        // plus the OAuth token given here.
        CloudOpenSDK.getInstance().syncInitParams(true, "oauth9", "key9", "at9");
        assertTrue(CloudOpenSDK.getInstance().isInitSuccess());
        assertEquals("bearer oauth9", CloudOpenSDK.getInstance().getAuthorizationVal());
        assertEquals("key9", CloudOpenSDK.getInstance().getAppKey());
        assertEquals("at9", CloudOpenSDK.getInstance().getAccessToken());

        CloudVideoPlayer player = CloudOpenSDK.getInstance().createPlayer("D1", 1);
        Recorder recorder = new Recorder();
        player.setOnRealPlayListener(recorder);
        // With private mode on, playback still succeeds but no stream-event report may be sent;
        // settle gives any report time to appear before the emptiness check.
        CloudOpenSDK.getInstance().openPrivateMode();
        assertTrue(player.startRealPlay());
        await(recorder.has(2));
        assertEquals("[size:1920x1080, success]", recorder.mCalls.toString());
        settle();
        assertTrue(requests("/api/v1/open/basic/statistics/streamEvent").isEmpty());

        // Converter cases: encrypt type 1 maps to the OEM green type, rate 10 to the 32x rate, and
        // a JSON rect keeps left, top, right and bottom in that order.
        assertSame(EZHCNetDeviceSDK.EZEncryptType.EZEncryptType_OEMGreen, HikCloudConverter.convertToEZEncryptType(1));
        assertSame(EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_32, HikCloudConverter.convertToEZPlaybackRate(10));
        CustomRect rect = HikCloudConverter.convertToCustomRect(JSONObject.parseObject("{\"left\":1,\"top\":2,\"right\":3,\"bottom\":4}"));
        assertEquals("1 2 3 4", rect.getLeft() + " " + rect.getTop() + " " + rect.getRight() + " " + rect.getBottom());
    }
}
