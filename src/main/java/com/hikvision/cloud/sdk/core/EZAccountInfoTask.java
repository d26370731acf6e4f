/*
 * Fetches account credentials over HTTP with an OAuth bearer token and uses them to set up
 * EZOpenSDK. run makes a blocking call, so it has to run off the main thread. It checks the HTTP
 * result first, then the response code and data, then the token and app key. Only after all three
 * checks pass does it set the SDK endpoints, initialise the library and set the access token. Each
 * outcome is posted to the main executor as one success or one failure call on the callback.
 */
package com.hikvision.cloud.sdk.core;

import android.text.TextUtils;

import com.hikvision.cloud.sdk.CloudOpenSDK;
import com.hikvision.cloud.sdk.cst.ApiCst;
import com.hikvision.cloud.sdk.cst.enums.CloudErrorCode;
import com.hikvision.cloud.sdk.data.EZAccountInfoResponse;
import com.hikvision.cloud.sdk.http.HttpManager;
import com.hikvision.cloud.sdk.http.ProcessedResponse;
import com.hikvision.cloud.sdk.http.SimpleHttpCallback;
import com.hikvision.cloud.sdk.util.LogUtils;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;

import okhttp3.Request;
import okhttp3.Response;

/**
 * All fields are final and set once in the constructor, so running an instance again repeats the
 * whole flow.
 */
public class EZAccountInfoTask implements Runnable {

    final String mOauthToken;
    final String ezApiUrl;
    final String ezAuthUrl;
    final AccountInfoCallback mAccountInfoCallback;


    public EZAccountInfoTask(String oauthToken, String ezApiUrl, String ezAuthUrl, AccountInfoCallback accountInfoCallback) {
        this.mOauthToken = oauthToken;
        this.ezApiUrl = ezApiUrl;
        this.ezAuthUrl = ezAuthUrl;
        this.mAccountInfoCallback = accountInfoCallback;
    }

    @Override
    public void run() {
        // The token is sent as "bearer <token>"; a null token is formatted as the text null.
        Request request = new Request.Builder().url(ApiCst.getCloudRequestUrl(ApiCst.EZVIZ_ACCOUNT_INFO))
                .addHeader("Authorization", String.format("bearer %s", mOauthToken))
                .get().build();

        try {
            // execute() blocks until the response arrives. Network errors throw and reach the
            // outer catch, which passes the exception itself to the callback.
            Response response = HttpManager.getInstance().getHttpClient().newCall(request).execute();

            SimpleHttpCallback<EZAccountInfoResponse> callback = new SimpleHttpCallback<>(EZAccountInfoResponse.class);
            ProcessedResponse<EZAccountInfoResponse> processedResponse = callback.onHandleResponse(response);
            // HTTP-level failures are reported with the error code chosen by the response handler.
            if (!processedResponse.isSuccess()) {
                onCallbackFailed(processedResponse.getErrorCode().getCode(), processedResponse.getErrorCode().getMsg());
                return;
            }
            EZAccountInfoResponse accountInfoResponse = processedResponse.getData();
            // Accepts only code 0 or 200 with non-null data. Example: code 401 with message
            // "expired" yields the SDK_INIT_ERROR text followed by ",expired".
            if (accountInfoResponse.getCode() == null || !(accountInfoResponse.getCode() == 0 || accountInfoResponse.getCode() == 200) ||
                    accountInfoResponse.getData() == null) {
                String errorMsg = CloudErrorCode.SDK_INIT_ERROR.getMsg();
                if (accountInfoResponse.getMessage() != null) {
                    errorMsg += ("," + accountInfoResponse.getMessage());
                }
                onCallbackFailed(CloudErrorCode.SDK_INIT_ERROR.getCode(), errorMsg);
                return;
            }


            String accessToken = accountInfoResponse.getData().getToken();
            String appKey = accountInfoResponse.getData().getAppKey();
            if (accessToken == null || appKey == null) {
                onCallbackFailed(CloudErrorCode.SDK_INIT_ERROR.getCode(), "accessToken or appKey is null");
                return;
            }
            try {
                // The endpoints are overridden only when an API URL is given. The auth URL is set
                // alongside it without its own check. Both are static, so they affect every later
                // SDK use, and both are set before initLib.
                if(!TextUtils.isEmpty(ezApiUrl)){
                    EZOpenSDK.API_URL = ezApiUrl;
                    EZOpenSDK.WEB_URL = ezAuthUrl;
                }
                EZOpenSDK.initLib(CloudOpenSDK.getInstance().getApplicationContext(), appKey);
                // The token is set only after initLib. Any exception from either call is reported
                // as SDK_INIT_ERROR with its message, not through the outer catch.
                EZOpenSDK.getInstance().setAccessToken(accessToken);
                onCallbackSuccess(appKey, accessToken);
            } catch (Exception e) {
                onCallbackFailed(CloudErrorCode.SDK_INIT_ERROR.getCode(), e.getMessage());
            }
        } catch (Exception e) {
            LogUtils.error(String.format("method:%s,\nerror:%s", "SDK.init", e.getMessage()));
            onCallbackFailed(e);
        }
    }

    private void onCallbackSuccess(final String appKey,final String accessToken) {
        // Callbacks are delivered on the main executor rather than the worker thread, and a null
        // callback is ignored.
        HttpManager.getInstance().getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (mAccountInfoCallback != null) {
                    mAccountInfoCallback.onSuccess(appKey,accessToken);
                }
            }
        });
    }

     private void onCallbackFailed(final int errCode, final String errMsg) {
        HttpManager.getInstance().getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (mAccountInfoCallback != null) {
                    mAccountInfoCallback.onFailed(new BaseException(errMsg, errCode));
                }
            }
        });
    }

    private void onCallbackFailed(final Exception e) {
        HttpManager.getInstance().getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (mAccountInfoCallback != null) {
                    mAccountInfoCallback.onFailed(e);
                }
            }
        });
    }
}
