/*
 * Drives the voice-talk module and the video player component against the mocked cloud from the
 * base class. component() looks the component up in the registry, creates its view and places it
 * in a page beside a container that holds the full-screen overlay. player() also inits the SDK,
 * sets an event callback and creates a player on D1. Answers come back two ways: the JsCallback
 * passed to a method gets the immediate return value, and the event callback gets typed events,
 * awaited by count or type. Recorded requests confirm what reached the server.
 */
package com.velrotor.hikcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.velrotor.hikcloud.videoplayer.HikCloudVideoPlayerComponent;
import com.velrotor.hikcloud.voicetalk.HikCloudVoiceTalkManager;
import com.velrotor.hikcloud.voicetalk.HikCloudVoiceTalkModule;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.view.WXFrameLayout;
import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

/**
 * J13 to J22: the voice-talk module and the video player component, as a page uses them.
 */
public class PlayerAndVoiceTalkJobsTest extends HikCloudTestBase {

    /**
     * Call-signal parameters; each call parses a fresh copy. They include no callId or devIndex,
     * which is why those form fields are expected empty.
     */
    private static final String TALK = "{\"deviceSerial\":\"D1\",\"roomNum\":\"101\",\"periodNumber\":\"1\","
            + "\"buildingNumber\":\"2\",\"unitNumber\":\"3\",\"floorNumber\":\"4\",\"unitType\":\"outdoor\"}";

    /**
     * Collects events the UniSDKInstance reports, such as onViewCreated, apart from the
     * component's own event callback.
     */
    private final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());
    private FrameLayout mPage;
    private WXFrameLayout mOverlayContainer;
    private WXFrameLayout mOverlay;

    /** Creates the component from the registry and lays it in a page beside the overlay's container. */
    private HikCloudVideoPlayerComponent component() throws Exception {
        UniSDKInstance instance = new UniSDKInstance(mActivity);
        instance.setOnEventListener(new UniSDKInstance.OnEventListener() {
            @Override
            public void onEvent(String type) {
                mEvents.add(type);
            }
        });
        // The component is looked up under its registered name as spelled and constructed
        // reflectively, as the host does, with no parent and empty component data.
        HikCloudVideoPlayerComponent component = (HikCloudVideoPlayerComponent) UniSDKEngine.getComponentClass("hikcloud_video_palyer")
                .getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                .newInstance(instance, null, new BasicComponentData(Collections.<String, Object>emptyMap()));
        component.createViewImpl();
        mPage = new FrameLayout(mActivity);
        mActivity.setContentView(mPage);
        mPage.addView(component.getHostView());
        mOverlayContainer = new WXFrameLayout(mActivity);
        // The container holds a component with id hikcloud_video_fullscreen_view. The full-screen
        // test expects mOverlay, the child below, to move into the player container and back.
        mOverlayContainer.holdComponent(new UniComponent<FrameLayout>(instance, null,
                new BasicComponentData(Collections.<String, Object>singletonMap("id", "hikcloud_video_fullscreen_view"))) {
            @Override
            protected FrameLayout initComponentHostView(android.content.Context context) {
                return new FrameLayout(context);
            }
        });
        mOverlay = new WXFrameLayout(mActivity);
        mOverlayContainer.addView(mOverlay);
        mPage.addView(mOverlayContainer);
        return component;
    }

    /** A component with a player on device D1 and an event callback. */
    private HikCloudVideoPlayerComponent player(JsCallback events) throws Exception {
        // The SDK must be initialised before createPlayer, which reads device info from the cloud.
        initSdk();
        HikCloudVideoPlayerComponent component = component();
        component.setEventCallback(events);
        component.createPlayer("D1", 1);
        return component;
    }

    @Test
    public void callSignalsCarryTheirCommand() throws Exception {
        initSdk();
        HikCloudVoiceTalkModule voice = module("HikCloud-VoiceTalk");
        JsCallback cb = new JsCallback();
        // Four calls share one callback, so the test waits for four results. Requests may arrive
        // in any order, so commands are sorted before comparison.
        voice.answer(JSONObject.parseObject(TALK), cb);
        voice.hangUp(JSONObject.parseObject(TALK), cb);
        voice.reject(JSONObject.parseObject(TALK), cb);
        voice.bellTimeout(JSONObject.parseObject(TALK), cb);
        await(cb.has(4));
        assertEquals("[onSuccess, onSuccess, onSuccess, onSuccess]", cb.types().toString());
        List<String> commands = new ArrayList<>();
        for (okhttp3.mockwebserver.RecordedRequest request : requests("/api/v1/community/visualintercom/actions/sendVideoIntercomCallSignal")) {
            String form = request.getBody().readUtf8();
            // The regex keeps only the cmdType value from the form body; the next check shows
            // callId and devIndex are sent empty.
            commands.add(form.replaceAll(".*cmdType=([A-Za-z]+).*", "$1"));
            assertTrue(form, form.contains("callId=&") && form.contains("devIndex=&"));
        }
        Collections.sort(commands);
        assertEquals("[answer, bellTimeout, hangUp, reject]", commands.toString());
    }

    @Test
    public void visualTalkStartsAndStops() throws Exception {
        initSdk();
        // Releases any player left in the shared manager instance by an earlier test, so this
        // start begins from a clean state.
        HikCloudVoiceTalkManager.getInstance().releasePlayer();
        HikCloudVoiceTalkModule voice = module("HikCloud-VoiceTalk");
        JsCallback events = new JsCallback();
        JsCallback started = new JsCallback();
        voice.setOnVoiceTalkListener(events);
        voice.startVisualTalk("D1", 1, "ABC", started);
        // startVisualTalk answers true at once; the start event arrives later, which is why events
        // is awaited separately.
        assertEquals(true, started.last());
        await(events.has(1));
        voice.stopVisualTalk();
        await(events.has(2));
        assertEquals("[onStartVoiceTalkSuccess, onStopVoiceTalkSuccess]", events.types().toString());

        // With supportTalk 0 in device info, the next start fails with an event whose data carries
        // errorCode 60001.
        answer("/api/lapp/device/info", "{\"code\":\"200\",\"data\":" + DEVICE.replace("\"supportTalk\":1", "\"supportTalk\":0") + "}");
        voice.startVisualTalk("D1", 1, "ABC", started);
        await(events.has(3));
        assertEquals(60001, ((JSONObject) events.last()).getJSONObject("data").getIntValue("errorCode"));
    }

    @Test
    public void talkPlayerSoundCallsAnswerOnlyWithPlayer() throws Exception {
        initSdk();
        HikCloudVoiceTalkManager.getInstance().releasePlayer();
        HikCloudVoiceTalkModule voice = module("HikCloud-VoiceTalk");
        JsCallback cb = new JsCallback();
        voice.openSound(cb);
        voice.closeSound(cb);
        voice.setSpeakerphoneOn(true);
        voice.setVoiceTalkStatus(true);
        voice.setOnVoiceTalkListener(cb);
        voice.startVisualTalk("D1", 1, "ABC", cb);
        // cb is both the result callback and the listener. Result three is startVisualTalk's true
        // and result four its start event. The earlier openSound and closeSound gave false because
        // no player existed, and the setters give no result.
        await(cb.has(4));
        voice.openSound(cb);
        voice.closeSound(cb);
        voice.setSpeakerphoneOn(true);
        voice.setVoiceTalkStatus(false);
        assertEquals("[false, false, true, onStartVoiceTalkSuccess, true, true]", cb.types().toString());
    }

    @Test
    public void componentCreationFiresEventsAndUsesVerifyCode() throws Exception {
        initSdk();
        // An encrypted device (isEncrypt 1) is set before the player is created. After
        // setPlayVerifyCode supplies a code, live view is still expected to succeed.
        answer("/api/lapp/device/info", "{\"code\":\"200\",\"data\":" + DEVICE.replace("\"isEncrypt\":0", "\"isEncrypt\":1") + "}");
        HikCloudVideoPlayerComponent component = component();
        // The host view is expected to fill its parent on both axes.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, component.getHostView().getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, component.getHostView().getLayoutParams().height);
        assertEquals("[onViewCreated]", mEvents.toString());
        JsCallback events = new JsCallback();
        component.setEventCallback(events);
        component.createPlayer("D1", 1);
        // createPlayer reports onPlayReady synchronously, before any network wait.
        assertEquals("[onPlayReady]", events.types().toString());
        component.setPlayVerifyCode("ABCDEF");
        // A null result callback is accepted; success is observed through the event callback
        // instead.
        component.startRealPlay(null);
        await(events.hasType("onRealPlaySuccess"));
    }

    @Test
    public void liveViewReportsSizeSuccessStopAndStreamTime() throws Exception {
        initSdk();
        HikCloudVideoPlayerComponent component = component();
        JsCallback results = new JsCallback();
        // Without a player, startRealPlay answers false at once; after createPlayer the same call
        // answers true.
        component.startRealPlay(results);
        assertEquals(false, results.last());
        JsCallback events = new JsCallback();
        component.setEventCallback(events);
        component.createPlayer("D1", 1);
        component.startRealPlay(results);
        assertEquals(true, results.last());
        await(events.hasType("onRealPlaySuccess"));
        // Index 1 is the size event that follows onPlayReady, compared as a whole JSON object.
        assertEquals(js("onVideoSizeChanged", JSONObject.parseObject("{\"videoWidth\":1920,\"videoHeight\":1080}")), events.mResults.get(1));
        // Live view also posts a stream statistics report. Its JSON body is expected to name
        // "realplay" in the first dataList entry, with a positive streamTime.
        await(requested("/api/v1/open/basic/statistics/streamEvent", 1));
        JSONObject report = JSONObject.parseObject(requests("/api/v1/open/basic/statistics/streamEvent").get(0).getBody().readUtf8());
        assertEquals("realplay", report.getJSONArray("dataList").getJSONObject(0).getString("ety"));
        assertTrue(report.getJSONArray("dataList").getJSONObject(0).getJSONObject("biz").getLongValue("streamTime") > 0);
        component.stopRealPlay(results);
        await(events.hasType("onStopRealPlaySuccess"));

        // A device-info reply with code 20002 makes the next start fail, and that code is passed
        // on as errorCode in the failure event.
        answer("/api/lapp/device/info", "{\"code\":\"20002\",\"msg\":\"no device\"}");
        component.startRealPlay(results);
        await(events.hasType("onRealPlayFailed"));
        assertEquals(20002, ((JSONObject) events.last()).getJSONObject("data").getIntValue("errorCode"));
    }

    @Test
    public void playbackFormsSeekRateAndFinish() throws Exception {
        JsCallback events = new JsCallback();
        HikCloudVideoPlayerComponent component = player(events);
        JsCallback results = new JsCallback();
        // Start and stop are epoch seconds 600 s apart. The expected event order shows two size
        // changes before onBackPlaySuccess.
        component.startPlaybackFromCloud(JSONObject.parseObject("{\"fileId\":\"f1\",\"startTime\":1711584000,\"stopTime\":1711584600}"), results);
        await(events.hasType("onBackPlaySuccess"));
        assertEquals("[onPlayReady, onVideoSizeChanged, onVideoSizeChanged, onBackPlaySuccess]", events.types().toString());
        component.seekPlayback(1711584300L, results);
        component.setPlaybackRate(2, results);
        // idleFor advances the looper's simulated clock, not wall time. onBackPlayFinish must be
        // absent after 149 s and present 2 s later, as the fifth event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(149));
        assertFalse(events.types().contains("onBackPlayFinish"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("onBackPlayFinish", events.types().get(4));
        // Clearing events restarts the count, so has(6) below counts only events from device
        // playback onward.
        events.mResults.clear();
        component.startPlaybackFromDevice(JSONObject.parseObject("{\"startTime\":1711584000,\"stopTime\":1711584600}"), results);
        await(events.hasType("onBackPlaySuccess"));
        component.startPlayback(1711584000L, 1711584010L, results);
        await(events.has(6));
        component.stopPlayback(results);
        await(events.hasType("onStopBackPlaySuccess"));
        // Six true answers come from the cloud start, seek, rate, device start, startPlayback and
        // stopPlayback.
        assertEquals("[true, true, true, true, true, true]", results.types().toString());

        // The same device-info failure that breaks live view makes ranged playback report
        // onBackPlayFailed.
        answer("/api/lapp/device/info", "{\"code\":\"20002\",\"msg\":\"no device\"}");
        component.startPlayback(1711584000L, 1711584010L, results);
        await(events.hasType("onBackPlayFailed"));
    }

    @Test
    public void recordAndCapture() throws Exception {
        HikCloudVideoPlayerComponent bare = component();
        JsCallback results = new JsCallback();
        // A component with no player answers capturePicture with null.
        bare.capturePicture(results);
        assertNull(results.last());
        JsCallback events = new JsCallback();
        HikCloudVideoPlayerComponent component = player(events);
        component.startRealPlay(null);
        await(events.hasType("onRealPlaySuccess"));
        File file = new File(mActivity.getCacheDir(), "rec/live.mp4");
        // The path is under the Activity's cache dir; after stopLocalRecord the file is expected
        // to exist with content.
        component.startLocalRecordWithFile(file.getPath(), results);
        component.stopLocalRecord(results);
        assertTrue(file.length() > 0);
        component.capturePicture(results);
        // The first three results are the bare capture's null and the record start and stop trues.
        // The last result is the capture, a base64 PNG data URL.
        assertEquals("[null, true, true]", results.types().subList(0, 3).toString());
        assertTrue(((String) results.last()).startsWith("data:image/png;base64,iVBOR"));
    }

    @Test
    public void soundVoiceTalkAndVideoLevel() throws Exception {
        JsCallback events = new JsCallback();
        HikCloudVideoPlayerComponent component = player(events);
        component.startRealPlay(null);
        await(events.hasType("onRealPlaySuccess"));
        JsCallback results = new JsCallback();
        component.openSound(results);
        component.closeSound(results);
        component.setSpeakerphoneOn(true);
        component.startVoiceTalk(false, results);
        component.stopVoiceTalk(results);
        component.setVideoLevel(3, results);
        // Five results come from openSound, closeSound, startVoiceTalk, stopVoiceTalk and
        // setVideoLevel; setSpeakerphoneOn gives none.
        await(results.has(5));
        assertEquals("[true, true, true, true, true]", results.types().toString());
        // setVideoLevel sends the level and the device serial as form fields.
        String form = requests("/api/lapp/device/video/level/set").get(0).getBody().readUtf8();
        assertTrue(form, form.contains("videoLevel=3") && form.contains("deviceSerial=D1"));
    }

    @Test
    public void fullScreenMovesPlayerAndOverlayAndBack() throws Exception {
        HikCloudVideoPlayerComponent component = component();
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        ViewGroup container = (ViewGroup) component.getHostView().getChildAt(0);
        // Called twice to show a repeat call keeps the same end state. The player's container
        // moves under android.R.id.content, the overlay moves into it, and the Activity goes
        // landscape with the fullscreen window flag set.
        component.fullScreen();
        component.fullScreen();
        assertSame(content, container.getParent());
        assertSame(container, mOverlay.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mActivity.getRequestedOrientation());
        assertNotEquals(0, mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Quitting, also twice, returns the container to the host view and the overlay to its
        // container, restores portrait and clears the flag.
        component.quitFullScreen();
        component.quitFullScreen();
        assertSame(component.getHostView(), container.getParent());
        assertSame(mOverlayContainer, mOverlay.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
        assertEquals(0, mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Built on the Application context, so there is no Activity. fullScreen and quitFullScreen
        // then leave the container where it is.
        HikCloudVideoPlayerComponent noActivity = new HikCloudVideoPlayerComponent(
                new UniSDKInstance(RuntimeEnvironment.getApplication()), null, null);
        noActivity.createViewImpl();
        // Gives the host view a parent so it sits like a laid-out component.
        new FrameLayout(mActivity).addView(noActivity.getHostView());
        ViewGroup kept = (ViewGroup) noActivity.getHostView().getChildAt(0);
        noActivity.fullScreen();
        assertSame(noActivity.getHostView(), kept.getParent());
        noActivity.quitFullScreen();
        assertSame(noActivity.getHostView(), kept.getParent());
    }

    @Test
    public void destroyReleasesPlayer() throws Exception {
        JsCallback events = new JsCallback();
        HikCloudVideoPlayerComponent component = player(events);
        // After destroy, startRealPlay answers false. onActivityDestroy on a second component
        // likewise leaves openSound answering false.
        component.destroy();
        JsCallback results = new JsCallback();
        component.startRealPlay(results);
        HikCloudVideoPlayerComponent other = player(events);
        other.onActivityDestroy();
        other.openSound(results);
        assertEquals("[false, false]", results.types().toString());
    }
}
