/*
 * Pairs each SDK error with a six-digit code and a message. The server-side codes put 300 before
 * the HTTP status they mirror, for example 300429 for a 429 reply. 300402 splits 401 by whether
 * initialization had already succeeded, and 300501 marks empty data. Codes from 300600 cover
 * initialization and timeouts, intercom calls and pan-tilt-zoom.
 */
package com.hikvision.cloud.sdk.cst.enums;

/**
 * SDK错误码
 */
public enum CloudErrorCode {
    /** 请求参数或请求方式错误（4xx）*/
    SERVER_REQUEST_ERROR(300400, "请求错误"),
    /** 初始化前返回401*/
    SDK_CLIENTID_OR_SECRET_ERROR(300401, "client_id或client_secret错误"),
    /** 初始化成功后返回401*/
    SDK_TOKEN_EXPIRE_ERROR(300402, "token已过期"),
    /** 返回429*/
    SERVER_REQUEST_OVER_LIMIT(300429, "请求次数超出限制"),
    /** 返回5xx*/
    SERVER_STATUS_ERROR(300500, "服务器异常"),
    /** 返回数据为空*/
    SERVER_RETURN_DATA_ERROR(300501, "服务器返回数据异常"),
    SDK_INIT_ERROR(300600, "SDK初始化失败"),
    OPERATION_TIME_OUT(300601, "操作超时"),
    GET_INTERCOMCALLSTATUS_ERROR(300700, "获取可视对讲呼叫状态失败"),
    SYNCHRO_SIGNAL_ERROR(300701, "发送可视对讲呼叫信令失败"),
    PTZ_OPERATE_ERROR(300800, "云台操作失败");

    private int mCode;

    private String mMsg;

    CloudErrorCode(int code, String msg) {
        mCode = code;
        mMsg = msg;
    }

    /**
     * Returns the numeric code, for example 300800 for PTZ_OPERATE_ERROR.
     */
    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }
}
