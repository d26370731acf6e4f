/*
 * Builds and posts a stream-duration event. streamEventPick packs device, channel, mode and
 * duration into one event body and attaches an environment record built from Build and
 * CloudOpenSDK. It wraps both in a request stamped with the current time, logs the request and
 * posts it as JSON through SDKInfoUtils.postReport with the SDK's authorization value. The
 * singleton holds no state besides its instance.
 */
package com.hikvision.cloud.sdk.util;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.hikvision.cloud.sdk.CloudOpenSDK;
import com.hikvision.cloud.sdk.VersionInfo;
import com.hikvision.cloud.sdk.cst.ApiCst;
import com.hikvision.cloud.sdk.cst.HConfigCst;
import com.hikvision.cloud.sdk.data.AnonymousEventReq;
import com.hikvision.cloud.sdk.data.EventEnvInfo;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;


/**
 * 事件收集与上报
 */
public class EventPickHelper {

    /** 取流事件*/
    public static final String EVENT_STREAM = "stream";

    private static EventPickHelper mInstance;

    public static EventPickHelper getInstance() {
        if (mInstance == null) {
            synchronized (EventPickHelper.class) {
                if (mInstance == null) {
                    mInstance = new EventPickHelper();
                }
            }
        }
        return mInstance;
    }

    private EventPickHelper() {
    }

    /**
     * 异步上报取流时长，失败只记录日志
     *
     * @param backPlay   true为回放，false为预览
     * @param streamTime 取流时长（毫秒）
     */
    public void streamEventPick(String deviceSerial, int channelNo, boolean backPlay, long streamTime) {
        // A single clock read serves as the report time, as the end used to derive the start time
        // and as the date string below.
        long now = System.currentTimeMillis();
        AnonymousEventReq.EventBody body = new AnonymousEventReq.EventBody();
        body.setLc(EVENT_STREAM);
        // The mode string is "playback" when backPlay is true and "realplay" otherwise.
        body.setEty(backPlay ? "playback" : "realplay");
        // The start is derived backwards: with now = 10000 and streamTime = 2500, et is 7500 and
        // rt is 10000.
        body.setEt(now - streamTime);
        body.setRt(now);
        Map<String, String> biz = new HashMap<>();
        // The duration is also sent as a decimal string in biz, for example "2500".
        biz.put("streamTime", String.valueOf(streamTime));
        body.setBiz(biz);
        body.setTermType(HConfigCst.OS_TYPE);
        body.setDeviceSerial(deviceSerial);
        // The channel number goes out as text, for example 1 becomes "1".
        body.setDeviceCameraNo(String.valueOf(channelNo));

        EventEnvInfo envInfo = new EventEnvInfo();
        envInfo.setSdkVersion(VersionInfo.getVersion());
        envInfo.setOsType(HConfigCst.OS_TYPE);
        envInfo.setOsVersion(Build.VERSION.RELEASE);
        envInfo.setDeviceModel(Build.MODEL);
        envInfo.setDeviceId(CloudOpenSDK.getInstance().getDeviceId());
        envInfo.setAppKey(CloudOpenSDK.getInstance().getAppKey());

        AnonymousEventReq req = new AnonymousEventReq();
        // The app key is used both as the client code and in the environment record.
        req.setClientCode(CloudOpenSDK.getInstance().getAppKey());
        req.setEnvInfo(envInfo);
        // The request holds exactly one event, and singletonList makes that list unmodifiable.
        req.setDataList(Collections.singletonList(body));
        // Formats the same instant in the device's default time zone with the China locale, for
        // example 2024-01-02 03:04:05.
        req.setDateStr(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(now)));
        LogUtils.deBug(req.toString());

        // Posts the JSON body with the SDK's current authorization value, plus a label string as
        // the last argument.
        SDKInfoUtils.postReport(ApiCst.STREAM_EVENT_COLL, JSON.toJSONString(req),
                CloudOpenSDK.getInstance().getAuthorizationVal(), "取流事件");
    }
}
