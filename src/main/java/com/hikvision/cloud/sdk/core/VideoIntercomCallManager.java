/*
 * Wraps two cloud endpoints for video intercom: fetching a device's call status and pushing a call
 * signal. Each method builds a form-encoded POST against ApiCst.getCloudRequestUrl and sends it
 * through the shared OkHttp client from HttpManager. The status query comes in a blocking form
 * that returns the status or throws BaseException, and in an enqueued form that reports through
 * OnCommonCallBackV2. The signal call is only enqueued and reports through OnCommonCallBack. Every
 * path treats a body code of 0 or 200 as success, and the status calls also need a non-null data
 * part; any other outcome maps to a fixed CloudErrorCode.
 */
package com.hikvision.cloud.sdk.core;

import com.hikvision.cloud.sdk.cst.ApiCst;
import com.hikvision.cloud.sdk.cst.enums.CloudErrorCode;
import com.hikvision.cloud.sdk.data.BaseResponse;
import com.hikvision.cloud.sdk.data.CallStatusResponse;
import com.hikvision.cloud.sdk.http.HttpCallback;
import com.hikvision.cloud.sdk.http.HttpManager;
import com.hikvision.cloud.sdk.http.ProcessedResponse;
import com.hikvision.cloud.sdk.http.SimpleHttpCallback;
import com.hikvision.cloud.sdk.util.CallBackUtils;
import com.videogo.exception.BaseException;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Static helpers that POST form data to cloud endpoints with the authorization value as the
 * Authorization header. FormBody.Builder.add rejects null values, so every value passed must be
 * non-null. This is why the signal call turns a null callId or devIndex into an empty string.
 */
public class VideoIntercomCallManager {
    /**
     * 同步获取对讲状态
     *
     * @param authorization 用户凭证
     * @param deviceSerial  设备序列号
     * @return 对讲状态
     */
    public static String getVideoIntercomCallStatus(String authorization, String deviceSerial) throws BaseException {

        // 请求参数
        FormBody requestBody = new FormBody.Builder()
                .add("deviceSerial", deviceSerial)
                .build();

        // 云平台请求
        Request request = new Request.Builder()
                .url(ApiCst.getCloudRequestUrl(ApiCst.GET_VIDEO_INTERCOMCALL_STATUS))
                .addHeader("Authorization", authorization)
                .post(requestBody)
                .build();

        // execute() blocks until the server answers, so callers should use a background thread.
        try {
            // 同步调用
            Response response = HttpManager.getInstance().getHttpClient()
                    .newCall(request).execute();
            // SimpleHttpCallback is used here only to convert the raw Response into a
            // ProcessedResponse; nothing is enqueued.
            SimpleHttpCallback<CallStatusResponse> callback
                    = new SimpleHttpCallback<>(CallStatusResponse.class);
            ProcessedResponse<CallStatusResponse> processedResponse = callback.onHandleResponse(response);
            // Failures found while processing the HTTP response are rethrown with the error code
            // that processing chose.
            if (!processedResponse.isSuccess()) {
                throw new BaseException(processedResponse.getErrorCode().getMsg(),
                        processedResponse.getErrorCode().getCode());
            }

            // 返回结果处理
            CallStatusResponse callStatusResponse = processedResponse.getData();
            // Body-level check: the code must be non-null and equal to 0 or 200, and data must be
            // present. For example, a code of 500 throws GET_INTERCOMCALLSTATUS_ERROR with the
            // server message appended after a comma.
            if (null == callStatusResponse.getCode()
                    || (callStatusResponse.getCode().intValue() != 0
                    && callStatusResponse.getCode().intValue() != 200)
                    || null == callStatusResponse.getData()) {
                String errorMsg = CloudErrorCode.GET_INTERCOMCALLSTATUS_ERROR.getMsg();
                if (callStatusResponse.getMessage() != null) {
                    errorMsg += "," + callStatusResponse.getMessage();
                }
                throw new BaseException(errorMsg,
                        CloudErrorCode.GET_INTERCOMCALLSTATUS_ERROR.getCode());
            }

            // The returned value is the status string as sent by the server and is not interpreted
            // here.
            return callStatusResponse.getData().getCallStatus();
        } catch (BaseException e) {
            // Rethrown as-is so the specific codes chosen above are not replaced by the generic
            // one below.
            throw e;
        } catch (Exception e) {
            // Any other failure, such as an IOException from execute() or a parse error, collapses
            // to the generic status error code and message.
            throw new BaseException(CloudErrorCode.GET_INTERCOMCALLSTATUS_ERROR.getMsg(),
                    CloudErrorCode.GET_INTERCOMCALLSTATUS_ERROR.getCode());
        }
    }



    /**
     * 异步获取对讲状态
     *
     * @param authorization 用户凭证
     * @param deviceSerial 设备序列号
     * @param callBack    回调方法
     */
    public static void getVideoIntercomCallStatus(String authorization, String deviceSerial, final OnCommonCallBackV2<String> callBack) {
        // 请求参数
        FormBody requestBody = new FormBody.Builder()
                .add("deviceSerial", deviceSerial)
                .build();

        // 云平台请求
        Request request = new Request.Builder()
                .url(ApiCst.getCloudRequestUrl(ApiCst.GET_VIDEO_INTERCOMCALL_STATUS))
                .addHeader("Authorization", authorization)
                .post(requestBody)
                .build();

        // 异步请求
        HttpManager.getInstance().getHttpClient()
                .newCall(request).enqueue(new HttpCallback<CallStatusResponse>(CallStatusResponse.class) {
            @Override
            public void onSuccess(int code, CallStatusResponse response) {
                // Same acceptance rule as the blocking overload: code 0 or 200 with non-null data.
                // Anything else becomes a V2 failure, with the server message appended when
                // present.
                if (null == response.getCode()
                        || (response.getCode() != 0 && response.getCode() != 200)
                        || response.getData() == null) {
                    String errorMsg = CloudErrorCode.GET_INTERCOMCALLSTATUS_ERROR.getMsg();
                    if (null != response.getMessage()) {
                        errorMsg += "," + response.getMessage();
                    }
                    CallBackUtils.onHandleCommonBackV2Failed(CloudErrorCode.GET_INTERCOMCALLSTATUS_ERROR.getCode(),
                            errorMsg, callBack);
                    // The return keeps the success callback from also firing after the failure
                    // callback.
                    return;
                }
                // Only the call status string is handed to the callback; the rest of the response
                // is dropped.
                CallBackUtils.onHandleCommonBackV2Success(response.getData().getCallStatus(), callBack);
            }

            @Override
            public void onError(int code, String errorMsg, CloudErrorCode cloudErrorCode) {
                // When the HTTP layer classified the error, its CloudErrorCode code and message
                // win; otherwise the raw HTTP code and message are passed on.
                if (null != cloudErrorCode) {
                    CallBackUtils.onHandleCommonBackV2Failed(cloudErrorCode.getCode(),
                            cloudErrorCode.getMsg(), callBack);
                } else {
                    CallBackUtils.onHandleCommonBackV2Failed(code, errorMsg, callBack);
                }
            }
        });
    }


    /**
     * 推送对讲呼叫信令
     *
     * @param authorization  用户凭证
     * @param inviteCallInfo 对讲呼叫信息
     * @param commandType    指令
     * @param callBack       回调方法
     */
    public static void sendVideoIntercomCallSignal(String authorization, final TalkCallInfo inviteCallInfo,
                                                   final String commandType, final OnCommonCallBack callBack) {
        // 请求参数
        FormBody requestBody = new FormBody.Builder()
                .add("deviceSerial", inviteCallInfo.getDeviceSerial())
                .add("roomNum", inviteCallInfo.getRoomNum())
                .add("cmdType", commandType)
                .add("callId", inviteCallInfo.getCallId() == null ? "" : inviteCallInfo.getCallId())
                .add("periodNumber", inviteCallInfo.getPeriodNumber())
                .add("buildingNumber", inviteCallInfo.getBuildingNumber())
                .add("unitNumber", inviteCallInfo.getUnitNumber())
                .add("floorNumber", inviteCallInfo.getFloorNumber())
                .add("devIndex", inviteCallInfo.getDevIndex() == null ? "" : inviteCallInfo.getDevIndex())
                .add("unitType", inviteCallInfo.getUnitType())
                .build();

        // 云平台请求
        Request request = new Request.Builder()
                .url(ApiCst.getCloudRequestUrl(ApiCst.SEND_VIDEO_INTERCOMCALL_SIGNAL))
                .addHeader("Authorization", authorization)
                .post(requestBody)
                .build();

        // 异步请求
        HttpManager.getInstance().getHttpClient()
                .newCall(request).enqueue(new HttpCallback<BaseResponse>(BaseResponse.class) {
            // The signal response carries no data to read, so success depends on the code alone.
            @Override
            public void onSuccess(int code, BaseResponse response) {
                // Code 0 or 200 succeeds; null or any other code becomes SYNCHRO_SIGNAL_ERROR. For
                // example, code 403 with message "x" gives the signal error text followed by ",x".
                if (null == response.getCode() || (response.getCode() != 0 && response.getCode() != 200)) {
                    String errorMsg = CloudErrorCode.SYNCHRO_SIGNAL_ERROR.getMsg();
                    if (null != response.getMessage()) {
                        errorMsg += "," + response.getMessage();
                    }
                    CallBackUtils.onHandleCommonBackFailed(CloudErrorCode.SYNCHRO_SIGNAL_ERROR.getCode(),
                            errorMsg, callBack);
                    return;
                }
                // Success carries no value; the non-V2 helper only signals completion.
                CallBackUtils.onHandleCommonBackSuccess(callBack);
            }

            @Override
            public void onError(int code, String errorMsg, CloudErrorCode cloudErrorCode) {
                // Same precedence as the status query: a CloudErrorCode from the HTTP layer is
                // preferred over the raw code and text.
                if (null != cloudErrorCode) {
                    CallBackUtils.onHandleCommonBackFailed(cloudErrorCode.getCode(),
                            cloudErrorCode.getMsg(), callBack);
                } else {
                    CallBackUtils.onHandleCommonBackFailed(code, errorMsg, callBack);
                }
            }
        });
    }
}
