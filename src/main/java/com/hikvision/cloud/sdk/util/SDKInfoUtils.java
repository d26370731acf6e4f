/*
 * Sends the SDK's version, OS type, device id and app key to the cloud as a JSON POST.
 * uploadVersionInfo builds the JSON body and a bearer header from the given OAuth token, then
 * passes both to postReport. postReport builds the request, queues it on the shared HTTP client
 * and only logs the outcome, so no caller ever learns whether the report arrived.
 */
package com.hikvision.cloud.sdk.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.cloud.sdk.CloudOpenSDK;
import com.hikvision.cloud.sdk.VersionInfo;
import com.hikvision.cloud.sdk.cst.ApiCst;
import com.hikvision.cloud.sdk.cst.HConfigCst;
import com.hikvision.cloud.sdk.cst.enums.CloudErrorCode;
import com.hikvision.cloud.sdk.data.BaseResponse;
import com.hikvision.cloud.sdk.http.HttpCallback;
import com.hikvision.cloud.sdk.http.HttpManager;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * SDK信息上报
 */
public class SDKInfoUtils {

    /**
     * Content type of every report body: JSON text encoded as UTF-8.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * 异步上报SDK版本、系统类型、设备ID与appKey，失败只记录日志
     */
    public static void uploadVersionInfo(String oauthToken) {
        JSONObject info = new JSONObject();
        info.put("sdkVersion", VersionInfo.getVersion());
        info.put("osType", HConfigCst.OS_TYPE);
        // Device id and app key are read from the SDK singleton when this runs, so the report
        // carries whatever the singleton holds at that moment.
        info.put("deviceId", CloudOpenSDK.getInstance().getDeviceId());
        info.put("appKey", CloudOpenSDK.getInstance().getAppKey());
        // The header is "bearer " plus the token, e.g. "oauth1" gives "bearer oauth1"; a null
        // token becomes "bearer null", which is not empty, so the header is still sent.
        postReport(ApiCst.SDK_VERSION_INFO_COLL, info.toJSONString(), String.format("bearer %s", oauthToken), "SDK信息");
    }

    /**
     * 异步POST一份JSON上报到云平台，失败只记录日志
     *
     * @param authorization Authorization请求头，为空时不带
     * @param name          日志中的上报名称
     */
    static void postReport(String path, String json, String authorization, final String name) {
        Request.Builder builder = new Request.Builder()
                .url(ApiCst.getCloudRequestUrl(path))
                .post(RequestBody.create(json, JSON_TYPE));
        // A null or empty value leaves out the Authorization header, so a report can also go out
        // without one.
        if (!TextUtils.isEmpty(authorization)) {
            builder.addHeader(HConfigCst.HttpHeader.AUTHORIZATION, authorization);
        }
        // enqueue returns at once and runs the call in the background; its callbacks only write to
        // the log.
        HttpManager.getInstance().getHttpClient().newCall(builder.build()).enqueue(new HttpCallback<BaseResponse>(BaseResponse.class) {
            @Override
            public void onSuccess(int httpCode, BaseResponse data) {
                LogUtils.deBug(name + "上报成功");
            }

            @Override
            public void onError(int httpCode, String msg, CloudErrorCode errorInfo) {
                LogUtils.error(name + "上报失败: " + httpCode + "," + msg);
            }
        });
    }
}
