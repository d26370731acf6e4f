/*
 * Adapts an OkHttp Callback into two typed handlers, onSuccess and onError, that subclasses
 * implement. onResponse runs onHandleResponse on the OkHttp callback thread to turn the raw
 * response into a ProcessedResponse, then posts the matching handler to HttpManager's main
 * executor. A 200 with a non-empty body is parsed from JSON into clazz, and other statuses map to
 * CloudErrorCode values. Network failures and exceptions during handling reach onError with a null
 * error code and the exception's message.
 */
package com.hikvision.cloud.sdk.http;

import android.text.TextUtils;

import com.ezviz.utils.JsonUtils;
import com.hikvision.cloud.sdk.CloudOpenSDK;
import com.hikvision.cloud.sdk.cst.enums.CloudErrorCode;
import com.hikvision.cloud.sdk.util.LogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Http请求回调基类
 * Service接口调用返回
 *
 * @param <T> 返回数据类型
 */
public abstract class HttpCallback<T> implements Callback {

    /**
     * Target class for JsonUtils.fromJson, needed because T is erased at runtime.
     */
    protected Class<T> clazz;

    public HttpCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * 网络请求成功回调,主线程执行
     */
    public abstract void onSuccess(int httpCode, T data);

    /**
     * 网络请求失败回调，主线程执行
     */
    public abstract void onError(int httpCode, String msg, CloudErrorCode errorInfo);

    @Override
    public void onFailure(Call call, IOException e) {
        // No response exists here, so onError gets httpCode -1 and a null error code.
        LogUtils.error(e.getMessage());
        sendHttpErrorInfo(-1, e.getMessage(), null);
    }

    /**
     * 网络请求响应回调,子线程执行
     */
    @Override
    public void onResponse(Call call, Response response) {
        // Declared outside the try so the catch can tell whether onHandleResponse itself threw
        // (still null, reported as -1) or a later step did (the real status is kept).
        ProcessedResponse<T> handleRes = null;
        try {
            handleRes = onHandleResponse(response);
            if (!handleRes.isSuccess()) {
                CloudErrorCode errInfo = handleRes.getErrorCode();
                sendHttpErrorInfo(handleRes.getHttpCode(), errInfo.getMsg(), errInfo);
            } else {
                sendHttpSuccessInfo(handleRes.getHttpCode(), handleRes.getData());
            }
        } catch (Exception e) {
            // This catch only covers the callback thread; exceptions thrown inside onSuccess or
            // onError happen later on the executor and are not caught here.
            if (handleRes == null) {
                sendHttpErrorInfo(-1, e.getMessage(), null);
            } else {
                sendHttpErrorInfo(handleRes.getHttpCode(), e.getMessage(), null);
            }
        }
    }

    /**
     * 切换到主线程执行
     *
     * @param data 请求成功数据
     */
    private void sendHttpSuccessInfo(int httpCode, T data) {
        HttpManager.getInstance().getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The Runnable captures httpCode and data, which Java allows because the
                // parameters are never reassigned.
                HttpCallback.this.onSuccess(httpCode, data);
            }
        });
    }

    /**
     * 切换到主线程执行
     *
     * @param msg 错误信息
     */
    private void sendHttpErrorInfo(int httpCode, String msg, CloudErrorCode errInfo) {
        HttpManager.getInstance().getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HttpCallback.this.onError(httpCode, msg, errInfo);
            }
        });
    }

    /**
     * 子类可复写此方法，想要自己处理返回请求，逻辑，这个方法在回调的子线程里执行
     *
     * @param response 原始返回数据
     * @return 处理后的数据
     */
    public ProcessedResponse<T> onHandleResponse(Response response) throws Exception {

        ProcessedResponse<T> resp = new ProcessedResponse<T>();

        int code = response.code();

        resp.setHttpCode(code);

        // Only exactly 200 counts; 201 or 204 go to the else branch and end in the final
        // SERVER_RETURN_DATA_ERROR case.
        if (code == 200) {
            // string() reads the whole body and closes it, so the body can be read only once.
            String body = response.body().string();
            // An empty body is a failure even with status 200; onError then receives httpCode 200
            // and SERVER_RETURN_DATA_ERROR.
            if (TextUtils.isEmpty(body)) {
                resp.setSuccess(false);
                resp.setErrorCode(CloudErrorCode.SERVER_RETURN_DATA_ERROR);
            } else {
                resp.setSuccess(true);
                // If parsing throws, onResponse's catch reports httpCode 200 with the exception's
                // message and a null error code.
                resp.setData(JsonUtils.fromJson(body, clazz));
            }
        } else {
            resp.setSuccess(false);
            // Only a 200 body is read; any other is closed here, so its connection goes back to
            // the pool.
            response.close();
            if (code == 401) {
                // What a 401 means depends on SDK state: after a successful init the token has
                // expired, before it the client credentials were refused; needAuthorization is set
                // in both cases.
                if (CloudOpenSDK.getInstance().isInitSuccess()) {
                    resp.setErrorCode(CloudErrorCode.SDK_TOKEN_EXPIRE_ERROR);
                } else {
                    resp.setErrorCode(CloudErrorCode.SDK_CLIENTID_OR_SECRET_ERROR);
                }
                resp.setNeedAuthorization(true);
            } else if (code == 429) {
                resp.setErrorCode(CloudErrorCode.SERVER_REQUEST_OVER_LIMIT);
            } else if (code >= 400 && code < 500) {
                resp.setErrorCode(CloudErrorCode.SERVER_REQUEST_ERROR);
            } else if (code >= 500) {
                resp.setErrorCode(CloudErrorCode.SERVER_STATUS_ERROR);
            } else {
                // Any other status, such as 204, carries no data to hand on.
                resp.setErrorCode(CloudErrorCode.SERVER_RETURN_DATA_ERROR);
            }
        }
        return resp;
    }
}
