package com.hikvision.cloud.sdk.util;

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

    static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * 异步上报SDK版本、系统类型、设备ID与appKey，失败只记录日志
     */
    public static void uploadVersionInfo(String oauthToken) {
        JSONObject info = new JSONObject();
        info.put("sdkVersion", VersionInfo.getVersion());
        info.put("osType", HConfigCst.OS_TYPE);
        info.put("deviceId", CloudOpenSDK.getInstance().getDeviceId());
        info.put("appKey", CloudOpenSDK.getInstance().getAppKey());
        Request request = new Request.Builder()
                .url(ApiCst.getCloudRequestUrl(ApiCst.SDK_VERSION_INFO_COLL))
                .addHeader(HConfigCst.HttpHeader.AUTHORIZATION, String.format("bearer %s", oauthToken))
                .post(RequestBody.create(info.toJSONString(), JSON_TYPE))
                .build();
        HttpManager.getInstance().getHttpClient().newCall(request).enqueue(new HttpCallback<BaseResponse>(BaseResponse.class) {
            @Override
            public void onSuccess(int httpCode, BaseResponse data) {
                LogUtils.deBug("SDK信息上报成功");
            }

            @Override
            public void onError(int httpCode, String msg, CloudErrorCode errorInfo) {
                LogUtils.error("SDK信息上报失败: " + httpCode + "," + msg);
            }
        });
    }
}
