/*
 * Receives an app key and access token on success, otherwise the exception that caused failure.
 */
package com.hikvision.cloud.sdk.core;

/**
 * 获取萤石账号信息（appKey与accessToken）的回调
 */
public interface AccountInfoCallback {

    void onSuccess(String appKey, String accessToken);

    void onFailed(Exception e);
}
