/*
 * Carries the outcome of one request after HttpCallback.onHandleResponse has processed it: the
 * HTTP status, a success flag, the typed data, an error code on failure and whether a 401 requires
 * authorization again.
 */
package com.hikvision.cloud.sdk.http;

import com.hikvision.cloud.sdk.cst.enums.CloudErrorCode;

/**
 * HttpCallback.onHandleResponse 处理后的返回结果
 *
 * @param <T> 返回数据类型
 */
public class ProcessedResponse<T> {

    private int httpCode;

    /**
     * Defaults to false, so a response that is never marked successful reads as failed.
     */
    private boolean success;

    /** 失败时的错误码*/
    private CloudErrorCode errorCode;

    /**
     * Null until setData is called.
     */
    private T data;

    /** 返回401时为true，需要重新认证*/
    private boolean needAuthorization;

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public CloudErrorCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(CloudErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * True together with an httpCode of 401, according to the field comment.
     */
    public boolean isNeedAuthorization() {
        return needAuthorization;
    }

    public void setNeedAuthorization(boolean needAuthorization) {
        this.needAuthorization = needAuthorization;
    }
}
