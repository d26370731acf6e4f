/** Stand-in for the device SDK: its entry point, which asks the device API (the cloud server stand-in) over HTTP. */
package com.videogo.openapi;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.util.LogUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The SDK's entry point. The device calls post a form (with the access token) to API_URL + a device API path
 * on the calling thread, and throw BaseException before initLib (code -1), on an I/O failure (code -2) and
 * when the answer's code is not "200" (the answer's msg and code).
 */
public class EZOpenSDK {

    /** Base address of the device API, e.g. "http://127.0.0.1:8080"; set before the device calls. */
    public static String API_URL;
    /** Base address of the web pages; only kept. */
    public static String WEB_URL;

    private static EZOpenSDK mInstance;
    /** The app key of initLib; null before it. */
    private static volatile String mAppKey;

    private final OkHttpClient mClient = new OkHttpClient();
    private volatile EZAccessToken mAccessToken = new EZAccessToken(null);

    public static void initLib(Application application, String appKey) {
        EzvizAPI.mApplication = application;
        mAppKey = appKey;
    }

    /**
     * The one instance; usable before initLib, but its device calls then throw.
     */
    public static synchronized EZOpenSDK getInstance() {
        if (mInstance == null) {
            mInstance = new EZOpenSDK();
        }
        return mInstance;
    }

    public static void showSDKLog(boolean show) {
        LogUtil.mShowLog = show;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = new EZAccessToken(accessToken);
    }

    public EZAccessToken getEZAccessToken() {
        return mAccessToken;
    }

    public EZDeviceInfo getDeviceInfo(String deviceSerial) throws BaseException {
        FormBody.Builder form = new FormBody.Builder().add("deviceSerial", deviceSerial);
        return new EZDeviceInfo(post("/api/lapp/device/info", form).getJSONObject("data"));
    }

    public List<EZCloudRecordFile> searchRecordFileFromCloud(String deviceSerial, int channelNo, Calendar start,
                                                             Calendar end) throws BaseException {
        return searchRecords(deviceSerial, channelNo, start, end, "1").toJavaList(EZCloudRecordFile.class);
    }

    public List<EZDeviceRecordFile> searchRecordFileFromDevice(String deviceSerial, int channelNo, Calendar start,
                                                               Calendar end) throws BaseException {
        return searchRecords(deviceSerial, channelNo, start, end, "2").toJavaList(EZDeviceRecordFile.class);
    }

    /**
     * Stores the camera's new level (0..3) on the device API; true once it answered "200".
     */
    public boolean setVideoLevel(String deviceSerial, int channelNo, int videoLevel) throws BaseException {
        post("/api/lapp/device/video/level/set", new FormBody.Builder()
                .add("deviceSerial", deviceSerial)
                .add("channelNo", String.valueOf(channelNo))
                .add("videoLevel", String.valueOf(videoLevel)));
        return true;
    }

    public EZPlayer createPlayer(String deviceSerial, int channelNo) {
        return new EZPlayer(deviceSerial, channelNo);
    }

    /**
     * The records of the channel that overlap [start, end]; recType "1" cloud, "2" device.
     */
    private JSONArray searchRecords(String deviceSerial, int channelNo, Calendar start, Calendar end,
                                    String recType) throws BaseException {
        return post("/api/lapp/video/by/time", new FormBody.Builder()
                .add("deviceSerial", deviceSerial)
                .add("channelNo", String.valueOf(channelNo))
                .add("startTime", String.valueOf(start.getTimeInMillis()))
                .add("endTime", String.valueOf(end.getTimeInMillis()))
                .add("recType", recType)).getJSONArray("data");
    }

    /**
     * Posts the form plus the access token and answers the parsed body, whose code is "200".
     */
    private JSONObject post(String path, FormBody.Builder form) throws BaseException {
        if (mAppKey == null) {
            throw new BaseException("EZOpenSDK is not initialised", -1);
        }
        String token = mAccessToken.getAccessToken();
        String body;
        try {
            Request request = new Request.Builder().url(API_URL + path)
                    .post(form.add("accessToken", token == null ? "" : token).build()).build();
            Response response = mClient.newCall(request).execute();
            try {
                body = response.body().string();
            } finally {
                response.close();
            }
        } catch (IOException | IllegalArgumentException e) {
            throw new BaseException("request failed: " + e.getMessage(), -2);
        }
        JSONObject answer = JSON.parseObject(body);
        String code = answer.getString("code");
        if (!"200".equals(code)) {
            throw new BaseException(answer.getString("msg"), Integer.parseInt(code));
        }
        return answer;
    }
}
