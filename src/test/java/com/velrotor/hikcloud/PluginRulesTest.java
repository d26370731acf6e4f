/*
 * Checks plug-in rules that need little or no network. It covers how PermissionUtil reports a
 * permission result, how PTZ codes turn into start and stop requests, how playback-rate and
 * encryption codes fall back, what the converters return for null or empty input, and that a
 * component without a player answers false. Where the component keeps a private converter,
 * reflection reaches it and its results are compared with HikCloudConverter for the same codes.
 */
package com.velrotor.hikcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.FrameLayout;

import com.velrotor.hikcloud.util.PermissionUtil;
import com.velrotor.hikcloud.videoplayer.HikCloudVideoPlayerComponent;
import com.videogo.openapi.EZConstants.EZPlaybackRate;
import com.videogo.openapi.EZHCNetDeviceSDK.EZEncryptType;
import com.videogo.widget.CustomRect;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.taobao.weex.ui.action.BasicComponentData;
import io.dcloud.feature.uniapp.UniSDKInstance;

/**
 * The plug-in's rules: permission results, the JS code maps and their fall-backs, the converters'
 * empty cases, and the component before a player exists.
 */
public class PluginRulesTest extends HikCloudTestBase {

    @Test
    public void permissionResultReportsFirstDenialAndIgnoresOtherRequests() {
        final List<String> results = new ArrayList<>();
        // The listener is registered first; results are then fed by hand as the Activity would
        // pass them on.
        PermissionUtil.getInstance().requestPermissions(mActivity, new PermissionUtil.OnPermissionListener() {
            @Override
            public void onCompleted(boolean success, String msg) {
                results.add(success + ":" + msg);
            }
        });
        String[] asked = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Both permissions are denied, but only one message is reported, the one for the first
        // permission asked. A second result with request code 39 adds nothing.
        PermissionUtil.getInstance().onRequestPermissionsResult(40, asked, denied);
        PermissionUtil.getInstance().onRequestPermissionsResult(39, asked, denied);
        assertEquals("[false:麦克风权限被禁止啦！]", results.toString());
    }

    @Test
    public void ptzCodesMapToCommandAndAction() throws Exception {
        initSdk();
        HikCloudModule module = module("HikCloud");
        HikCloudVideoPlayerComponent component = new HikCloudVideoPlayerComponent(new UniSDKInstance(mActivity), null,
                new BasicComponentData(Collections.<String, Object>emptyMap()));
        JsCallback cb = new JsCallback();
        // Two calls go through the module and two through a component that has no player, with
        // differing codes and actions. Four results are awaited before reading the requests.
        module.controlPTZ("D1", 1, 11, 1, 1, cb);
        module.controlPTZ("D1", 1, 12, 2, 1, cb);
        component.controlPTZ("D1", 1, 0, 1, 1, cb);
        component.controlPTZ("D1", 1, 10, 0, 1, cb);
        await(cb.has(4));
        List<String> start = new ArrayList<>();
        for (okhttp3.mockwebserver.RecordedRequest request : requests("/api/lapp/device/ptz/start")) {
            // The direction form field is pulled from each body. The sorted lists are compared
            // because arrival order can vary; no request carries 12, so codes are mapped rather
            // than passed through.
            start.add(request.getBody().readUtf8().replaceAll(".*direction=(\\d+).*", "$1"));
        }
        List<String> stop = new ArrayList<>();
        for (okhttp3.mockwebserver.RecordedRequest request : requests("/api/lapp/device/ptz/stop")) {
            stop.add(request.getBody().readUtf8().replaceAll(".*direction=(\\d+).*", "$1"));
        }
        Collections.sort(start);
        Collections.sort(stop);
        assertEquals("[0, 11]", start.toString());
        assertEquals("[0, 10]", stop.toString());
    }

    @Test
    public void playbackRateAndEncryptCodesFallBack() throws Exception {
        // The component's private rate converter is reached by reflection. For every code it must
        // return the same constant as HikCloudConverter.
        Method componentRate = HikCloudVideoPlayerComponent.class.getDeclaredMethod("convertToEZPlaybackRate", int.class);
        componentRate.setAccessible(true);
        HikCloudVideoPlayerComponent component = new HikCloudVideoPlayerComponent(new UniSDKInstance(mActivity), null, null);
        // Codes 1, 3, 9 and 10 map to distinct rates. The out-of-range codes 0 and 11 fall back to
        // normal speed.
        int[] codes = {0, 1, 3, 9, 10, 11};
        EZPlaybackRate[] rates = {EZPlaybackRate.EZ_PLAYBACK_RATE_1, EZPlaybackRate.EZ_PLAYBACK_RATE_1, EZPlaybackRate.EZ_PLAYBACK_RATE_2_1,
                EZPlaybackRate.EZ_PLAYBACK_RATE_16_1, EZPlaybackRate.EZ_PLAYBACK_RATE_32, EZPlaybackRate.EZ_PLAYBACK_RATE_1};
        for (int i = 0; i < codes.length; i++) {
            assertSame(rates[i], HikCloudConverter.convertToEZPlaybackRate(codes[i]));
            assertSame(rates[i], componentRate.invoke(component, codes[i]));
        }
        // Code 2 maps to OEMBlue, while 0 and the unmapped 3 both give normal.
        assertSame(EZEncryptType.EZEncryptType_OEMBlue, HikCloudConverter.convertToEZEncryptType(2));
        assertSame(EZEncryptType.EZEncryptType_normal, HikCloudConverter.convertToEZEncryptType(0));
        assertSame(EZEncryptType.EZEncryptType_normal, HikCloudConverter.convertToEZEncryptType(3));
    }

    @Test
    public void convertersGiveEmptyResultsForNothing() {
        // A null list yields an empty array, and a list holding one null yields one empty object.
        // Null device info gives an empty object, and a null rect gives sides summing to 0.
        assertEquals("[]", HikCloudConverter.convertEZCloudRecordFiles(null).toString());
        assertEquals("[]", HikCloudConverter.convertEZDeviceRecordFiles(new ArrayList<com.videogo.openapi.bean.EZDeviceRecordFile>()).toString());
        assertEquals("[{}]", HikCloudConverter.convertEZCloudRecordFiles(Collections.<com.videogo.openapi.bean.EZCloudRecordFile>singletonList(null)).toString());
        assertEquals("{}", HikCloudConverter.convertEZDeviceInfo(null).toString());
        CustomRect rect = HikCloudConverter.convertToCustomRect(null);
        assertEquals(0, rect.getLeft() + rect.getTop() + rect.getRight() + rect.getBottom());
    }

    @Test
    public void componentWithoutPlayerAnswersFalseAndQuitDoesNothing() throws Exception {
        // Built with null component data and no player, then given a parent. Every call after this
        // should answer false.
        HikCloudVideoPlayerComponent component = new HikCloudVideoPlayerComponent(new UniSDKInstance(mActivity), null, null);
        component.createViewImpl();
        FrameLayout page = new FrameLayout(mActivity);
        page.addView(component.getHostView());
        JsCallback cb = new JsCallback();
        component.stopRealPlay(cb);
        component.setPlaybackRate(1, cb);
        component.startPlaybackFromCloud(new com.alibaba.fastjson.JSONObject(), cb);
        component.startPlaybackFromDevice(new com.alibaba.fastjson.JSONObject(), cb);
        component.startPlayback(0, 1, cb);
        component.seekPlayback(0, cb);
        component.stopPlayback(cb);
        component.startLocalRecordWithFile("x", cb);
        component.stopLocalRecord(cb);
        component.openSound(cb);
        component.closeSound(cb);
        component.startVoiceTalk(true, cb);
        component.stopVoiceTalk(cb);
        component.setVideoLevel(1, cb);
        component.setPlayVerifyCode("x");
        component.setSpeakerphoneOn(true);
        // settle lets any answer posted to the looper arrive before the list is compared.
        // setPlayVerifyCode and setSpeakerphoneOn take no callback.
        settle();
        assertEquals(Collections.nCopies(13, false), cb.mResults);
        // quitFullScreen without a prior fullScreen must leave the container under the host view.
        component.quitFullScreen();
        assertSame(component.getHostView(), component.getHostView().getChildAt(0).getParent());
    }
}
