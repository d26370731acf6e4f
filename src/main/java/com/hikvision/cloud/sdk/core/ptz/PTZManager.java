/*
 * Sends a pan-tilt-zoom start or stop command for one device channel to the open platform and
 * reports the outcome through a common callback. controlPTZ forwards to requestCloudControl, which
 * checks its arguments, builds a form body holding the current EZOpenSDK access token, picks the
 * start or stop path from the action, and posts the request asynchronously with OkHttp. The reply
 * arrives on an HttpCallback, which turns a body code of "200" into success and anything else into
 * a failure through CallBackUtils.
 */
package com.hikvision.cloud.sdk.core.ptz;

import com.hikvision.cloud.sdk.core.OnCommonCallBack;
import com.hikvision.cloud.sdk.cst.ApiCst;
import com.hikvision.cloud.sdk.cst.HConfigCst.HttpParamsKey;
import com.hikvision.cloud.sdk.cst.enums.CloudErrorCode;
import com.hikvision.cloud.sdk.data.PTZResponse;
import com.hikvision.cloud.sdk.http.HttpCallback;
import com.hikvision.cloud.sdk.http.HttpManager;
import com.hikvision.cloud.sdk.util.CallBackUtils;
import com.videogo.openapi.EZOpenSDK;

import okhttp3.FormBody;
import okhttp3.Request;

public class PTZManager {

    /**
     * 控制云台
     */
    public static void controlPTZ(String deviceSerial, int channelNo, PTZCommand command, PTZAction action, int speed, OnCommonCallBack cb) {
        // Public entry point; all validation and the request itself live in requestCloudControl.
        requestCloudControl(deviceSerial, channelNo, command, action, speed, cb);
    }

    /**
     * 通过萤石开放平台接口开始/停止云台控制
     */
    private static void requestCloudControl(String deviceSerial, int channelNo, PTZCommand
            command, PTZAction action, int speed, OnCommonCallBack cb) {
        // Null arguments are reported through cb.onFailed rather than thrown, so cb must be
        // non-null. channelNo and speed are not range-checked and are sent as given.
        if (deviceSerial == null) {
            cb.onFailed(new NullPointerException("deviceSerial参数不能为空"));
            return;
        }
        if (command == null) {
            cb.onFailed(new NullPointerException("command参数不能为空"));
            return;
        }
        if (action == null) {
            cb.onFailed(new NullPointerException("action参数不能为空"));
            return;
        }
        // The command's numeric code goes out as the "direction" form field.
        int direction = command.getCommand();
        FormBody body = new FormBody.Builder()
                .add(HttpParamsKey.ACCESS_TOKEN, EZOpenSDK.getInstance().getEZAccessToken().getAccessToken())
                .add(HttpParamsKey.DEVICE_SERIAL, deviceSerial)
                .add(HttpParamsKey.CHANNEL_NO, String.valueOf(channelNo))
                .add(HttpParamsKey.DIRECTION, String.valueOf(direction))
                .add(HttpParamsKey.SPEED, String.valueOf(speed))
                .build();
        String requestUrl;
        // Only two constants exist, so every non-START action is STOP and posts to the stop path.
        if (action == PTZAction.START) {
            requestUrl = ApiCst.getEZRequestUrl(ApiCst.EZVIZ_CLOUD_CONTROL_START);
        } else {
            requestUrl = ApiCst.getEZRequestUrl(ApiCst.EZVIZ_CLOUD_CONTROL_STOP);
        }
        Request request = new Request.Builder()
                .url(requestUrl)
                .post(body)
                .build();
        // enqueue returns at once; the handlers below run later, posted by HttpCallback to
        // HttpManager's main executor.
        HttpManager.getInstance().getHttpClient().
                newCall(request).enqueue(new HttpCallback<PTZResponse>(PTZResponse.class) {
            @Override
            public void onSuccess(int httpCode, PTZResponse response) {
                // An HTTP 200 is not enough: the body's own code string must also equal "200".
                // Otherwise the body's message is reported under PTZ_OPERATE_ERROR's code.
                if ("200".equals(response.getCode())) {
                    CallBackUtils.onHandleCommonBackSuccess(cb);
                } else {
                    CallBackUtils.onHandleCommonBackFailed(CloudErrorCode.PTZ_OPERATE_ERROR.getCode(), response.getMsg(), cb);
                }
            }

            @Override
            public void onError(int httpCode, String errMsg, CloudErrorCode errInfo) {
                // errInfo is set when HttpCallback classified a non-200 status or an empty body.
                // It is null for network failures and handling exceptions, where the raw httpCode
                // (-1 when there was no response) and message are passed on.
                if (errInfo != null) {
                    CallBackUtils.onHandleCommonBackFailed(errInfo.getCode(), errInfo.getMsg(), cb);
                } else {
                    CallBackUtils.onHandleCommonBackFailed(httpCode, errMsg, cb);
                }
            }
        });
    }
}
