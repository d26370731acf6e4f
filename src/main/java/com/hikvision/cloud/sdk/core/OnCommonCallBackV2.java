package com.hikvision.cloud.sdk.core;

/**
 * 带返回数据的通用回调
 *
 * @param <T> 返回数据类型
 */
public interface OnCommonCallBackV2<T> {

    void onSuccess(T result);

    void onFailed(Exception e);
}
