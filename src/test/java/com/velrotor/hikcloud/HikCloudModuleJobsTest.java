/*
 * Calls the main module and the voice-talk module the way a JS page would, after looking them up
 * by name, and checks what reaches the JS callbacks and what requests the server records. A
 * JsCallback gathers each result so await can wait on a count, and the last result or the result
 * types can then be compared with expected objects. Most tests first run initSdk, so the SDK holds
 * the tokens oauth1, at1 and key1 that later requests and getters show. The tests cover
 * registration, permission results, the debug flag with an encrypted cache, init, tokens, device
 * info, record search, PTZ and intercom calls.
 */
package com.velrotor.hikcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.cloud.sdk.CloudOpenSDK;
import com.hikvision.cloud.sdk.util.LogUtils;
import com.velrotor.hikcloud.videoplayer.HikCloudVideoPlayerComponent;
import com.velrotor.hikcloud.voicetalk.HikCloudVoiceTalkModule;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import io.dcloud.feature.uniapp.UniSDKEngine;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * J1 to J12: the HikCloud module as a JS page reaches it through the host's registry.
 */
public class HikCloudModuleJobsTest extends HikCloudTestBase {

    @Test
    public void startRegistersModulesAndComponent() {
        // The names a JS page uses must resolve to exactly these classes.
        assertEquals(HikCloudModule.class, UniSDKEngine.getModuleClass("HikCloud"));
        assertEquals(HikCloudVoiceTalkModule.class, UniSDKEngine.getModuleClass("HikCloud-VoiceTalk"));
        assertEquals(HikCloudVideoPlayerComponent.class, UniSDKEngine.getComponentClass("hikcloud_video_palyer"));
    }

    @Test
    public void checkPermissionsReportsGrantAndDenial() throws Exception {
        HikCloudModule module = module("HikCloud");
        JsCallback cb = new JsCallback();
        // With permissions missing, checkPermissions asks for them, RECORD_AUDIO first, and
        // answers only once the request result comes back.
        module.checkPermissions(cb);
        String[] asked = shadowOf(mActivity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
        // A result with the second permission denied yields result false with the denial message.
        module.onRequestPermissionsResult(39, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(JSONObject.parseObject("{\"result\":false,\"msg\":\"存储卡写权限被禁止啦！\"}"), cb.last());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Once the app holds all of them, checkPermissions answers at once with result true and an
        // empty message.
        module.checkPermissions(cb);
        assertEquals(JSONObject.parseObject("{\"result\":true,\"msg\":\"\"}"), cb.last());
    }

    @Test
    public void debugModeAndEncryptedCacheStillReadBack() throws Exception {
        HikCloudModule module = module("HikCloud");
        module.setLogDebugMode(true);
        assertTrue(LogUtils.isDebugMode());
        // Encryption is turned on before initSdk, so the tokens written during init are stored
        // encrypted.
        module.setDataCacheEncrypt(true, "secret");
        initSdk();
        // Reads the raw preferences file, bypassing SPHelper, to see what is actually stored.
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("hik_cloud_open_sdk", Context.MODE_PRIVATE)
                .getAll().toString();
        assertFalse(stored.contains("oauth1"));
        assertFalse(stored.contains("at1"));
        String deviceId = CloudOpenSDK.getInstance().getDeviceId();
        // Clearing the in-memory fields by reflection means the getters can only succeed by
        // reading and decrypting the stored values.
        for (String name : new String[]{"mOauthToken", "mAccessToken", "mAppKey"}) {
            Field field = CloudOpenSDK.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        assertEquals("oauth1", module.getOauthToken());
        assertEquals("at1", module.getAccessToken());
        assertEquals("key1", module.getAppKey());
        // The device id is stored under a key containing _sdk_device_id, and its value is
        // encrypted too.
        assertTrue(stored.contains("_sdk_device_id") && !stored.contains(deviceId));
        // Restores the shared flags so later tests start with plain storage and quiet logging.
        module.setDataCacheEncrypt(false, null);
        module.setLogDebugMode(false);
    }

    @Test
    public void initFetchesAccountThenReportsVersion() throws Exception {
        HikCloudModule module = module("HikCloud");
        JsCallback cb = new JsCallback();
        // init first fetches account info with the bearer header and only then sends the SDK info
        // report, whose body carries the app key from that fetch.
        module.init("oauth1", cb);
        await(cb.has(1));
        assertEquals("onSuccess", cb.types().get(0));
        assertTrue(module.isInitSuccess());
        assertEquals("bearer oauth1", requests("/v1/ezviz/account/info").get(0).getHeader("Authorization"));
        await(requested("/api/v1/open/basic/statistics/sdkInfo", 1));
        RecordedRequest report = requests("/api/v1/open/basic/statistics/sdkInfo").get(0);
        JSONObject body = JSONObject.parseObject(report.getBody().readUtf8());
        assertEquals("v1.4.0.20240328", body.getString("sdkVersion"));
        assertEquals("key1", body.getString("appKey"));

        // A 401 on account info during init maps to the client id or secret message and leaves
        // init marked failed.
        mAnswers.put("/v1/ezviz/account/info", new MockResponse().setResponseCode(401));
        JsCallback refused = new JsCallback();
        module.init("bad", refused);
        await(refused.has(1));
        assertEquals(js("onFailed", "client_id或client_secret错误"), refused.last());
        assertFalse(module.isInitSuccess());
    }

    @Test
    public void initWithAccountInfoInitsDirectly() throws Exception {
        HikCloudModule module = module("HikCloud");
        JsCallback cb = new JsCallback();
        // With app key, access token and OAuth token given, init succeeds without any account-info
        // request.
        module.initWithAccountInfo("key2", "at2", "oauth2", cb);
        await(cb.has(1));
        assertEquals("onSuccess", cb.types().get(0));
        assertEquals("at2", module.getAccessToken());
        assertEquals("key2", module.getAppKey());
        assertTrue(requests("/v1/ezviz/account/info").isEmpty());
    }

    @Test
    public void refreshTokenKeepsNewTokenAndFetchesAccount() throws Exception {
        initSdk();
        final HikCloudModule module = module("HikCloud");
        answer("/v1/ezviz/account/info", "{\"code\":200,\"data\":{\"appKey\":\"key3\",\"token\":\"at3\"}}");
        JsCallback cb = new JsCallback();
        // refreshToken keeps the new OAuth token and fetches account info with it; index 1 is used
        // because initSdk made the first request.
        module.refreshToken("oauth3", cb);
        await(cb.has(1));
        assertEquals("onSuccess", cb.types().get(0));
        assertEquals("oauth3", module.getOauthToken());
        assertEquals("at3", module.getAccessToken());
        assertEquals("bearer oauth3", requests("/v1/ezviz/account/info").get(1).getHeader("Authorization"));

        answer("/v1/ezviz/account/info", "{\"code\":200,\"data\":{\"appKey\":\"key4\",\"token\":\"at4\"}}");
        // The SDK's own refreshToken reuses the stored token, and its fetch is asynchronous, so
        // the test polls until the module getters show the new values.
        CloudOpenSDK.getInstance().refreshToken();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "at4".equals(module.getAccessToken()) && "key4".equals(module.getAppKey());
            }
        });
    }

    @Test
    public void syncGetters() throws Exception {
        initSdk();
        HikCloudModule module = module("HikCloud");
        assertEquals("oauth1", module.getOauthToken());
        assertEquals("at1", module.getAccessToken());
        assertEquals("key1", module.getAppKey());
        assertEquals("bearer oauth1", module.getAuthorizationVal());
        assertTrue(module.isInitSuccess());
        assertEquals("v1.4.0.20240328", module.getVersion());
    }

    @Test
    public void deviceInfoAsJson() throws Exception {
        initSdk();
        JsCallback cb = new JsCallback();
        this.<HikCloudModule>module("HikCloud").getEZDeviceInfo("D1", cb);
        await(cb.has(1));
        JSONObject device = (JSONObject) cb.last();
        // Device info reaches JS as JSON with numeric fields kept as numbers, and the request form
        // carries the stored access token.
        assertEquals(1700000000L, device.getLongValue("addTime"));
        assertEquals(2, device.getJSONArray("cameraInfoList").getJSONObject(0).get("videoLevel"));
        assertEquals(1, device.get("supportTalk"));
        assertEquals("Door", device.getString("deviceName"));
        assertTrue(requests("/api/lapp/device/info").get(0).getBody().readUtf8().contains("accessToken=at1"));

        // An API error code reaches JS as onFailed carrying the server's msg.
        answer("/api/lapp/device/info", "{\"code\":\"20002\",\"msg\":\"no such device\"}");
        JsCallback failed = new JsCallback();
        this.<HikCloudModule>module("HikCloud").getEZDeviceInfo("D9", failed);
        await(failed.has(1));
        assertEquals(js("onFailed", "no such device"), failed.last());
    }

    @Test
    public void recordSearchInSecondsOrEmptyOnFailure() throws Exception {
        initSdk();
        HikCloudModule module = module("HikCloud");
        answer("/api/lapp/video/by/time", "{\"code\":\"200\",\"data\":[{\"fileId\":\"f1\",\"cameraNo\":1,"
                + "\"startTime\":1711584000000,\"stopTime\":1711584600000,\"type\":1}]}");
        JsCallback cloud = new JsCallback();
        // Times go in as seconds and the form carries milliseconds, so 1711555200 becomes
        // 1711555200000; record times come back divided by 1000, so 1711584000000 becomes
        // 1711584000.
        module.searchRecordFileFromCloud("D1", 1, 1711555200L, 1711641599L, cloud);
        await(cloud.has(1));
        JSONObject record = ((JSONArray) cloud.last()).getJSONObject(0);
        assertEquals(1711584000L, record.getLongValue("startTime"));
        assertEquals("f1", record.getString("fileId"));
        String form = requests("/api/lapp/video/by/time").get(0).getBody().readUtf8();
        assertTrue(form, form.contains("startTime=1711555200000") && form.contains("recType=1"));

        JsCallback device = new JsCallback();
        // Device search is answered from the same endpoint and converts stopTime the same way.
        module.searchRecordFileFromDevice("D1", 1, 1711555200L, 1711641599L, device);
        await(device.has(1));
        assertEquals(1711584600L, ((JSONArray) device.last()).getJSONObject(0).getLongValue("stopTime"));

        answer("/api/lapp/video/by/time", "{\"code\":\"20002\",\"msg\":\"no device\"}");
        JsCallback failed = new JsCallback();
        module.searchRecordFileFromCloud("X", 1, 0L, 1L, failed);
        await(failed.has(1));
        // A failed search gives an empty array rather than onFailed.
        assertEquals("[]", failed.last().toString());
    }

    @Test
    public void controlPtzSucceedsOrReportsServerMessage() throws Exception {
        initSdk();
        HikCloudModule module = module("HikCloud");
        JsCallback cb = new JsCallback();
        // Action 1 sends to ptz/start, and the form lists the access token, serial, channel,
        // direction and speed in that order.
        module.controlPTZ("D1", 1, 3, 1, 2, cb);
        await(cb.has(1));
        assertEquals("onSuccess", cb.types().get(0));
        assertEquals("accessToken=at1&deviceSerial=D1&channelNo=1&direction=3&speed=2",
                requests("/api/lapp/device/ptz/start").get(0).getBody().readUtf8());

        answer("/api/lapp/device/ptz/stop", "{\"code\":\"60000\",\"msg\":\"no ptz\"}");
        JsCallback failed = new JsCallback();
        // Action 0 sends to ptz/stop, and its API error reaches JS as onFailed with the server's
        // msg.
        module.controlPTZ("D1", 1, 3, 0, 2, failed);
        await(failed.has(1));
        assertEquals(js("onFailed", "no ptz"), failed.last());
    }

    @Test
    public void callStatusFromBothModulesAndSync() throws Exception {
        initSdk();
        HikCloudModule module = module("HikCloud");
        JsCallback cb = new JsCallback();
        // Both modules answer with the same onSuccess result carrying the status, and the sync
        // getter returns the bare status.
        module.getVideoIntercomCallStatus("D1", cb);
        HikCloudVoiceTalkModule voice = module("HikCloud-VoiceTalk");
        voice.getVideoIntercomCallStatus("D1", cb);
        await(cb.has(2));
        assertEquals(Arrays.asList(js("onSuccess", "ring"), js("onSuccess", "ring")), cb.mResults);
        assertEquals("ring", module.getVideoIntercomCallStatus2("D1"));
        assertEquals("bearer oauth1", requests("/api/v1/community/visualintercom/actions/getVideoIntercomCallStatus")
                .get(0).getHeader("Authorization"));

        answer("/api/v1/community/visualintercom/actions/getVideoIntercomCallStatus", "{\"code\":70001,\"message\":\"no device\"}");
        JsCallback failed = new JsCallback();
        module.getVideoIntercomCallStatus("X", failed);
        await(failed.has(1));
        // The async failure is a fixed prefix, a comma and the server message, while the sync form
        // gives null.
        assertEquals(js("onFailed", "获取可视对讲呼叫状态失败,no device"), failed.last());
        assertNull(module.getVideoIntercomCallStatus2("X"));
    }

    @Test
    public void callSignalReachesCloud() throws Exception {
        initSdk();
        JsCallback cb = new JsCallback();
        JSONObject info = JSONObject.parseObject("{\"deviceSerial\":\"D1\",\"roomNum\":\"101\",\"callId\":\"c1\","
                + "\"periodNumber\":\"1\",\"buildingNumber\":\"2\",\"unitNumber\":\"3\",\"floorNumber\":\"4\",\"devIndex\":\"5\",\"unitType\":\"outdoor\"}");
        // Each field of the info object and the command type end up in the form, in the fixed
        // order shown, with cmdType right after roomNum.
        this.<HikCloudModule>module("HikCloud").sendVideoIntercomCallSignal(info, "answer", cb);
        await(cb.has(1));
        assertEquals("onSuccess", cb.types().get(0));
        String form = requests("/api/v1/community/visualintercom/actions/sendVideoIntercomCallSignal").get(0).getBody().readUtf8();
        assertEquals("deviceSerial=D1&roomNum=101&cmdType=answer&callId=c1&periodNumber=1&buildingNumber=2"
                + "&unitNumber=3&floorNumber=4&devIndex=5&unitType=outdoor", form);
    }
}
