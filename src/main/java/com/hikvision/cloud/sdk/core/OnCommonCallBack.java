/*
 * Reports a bare success, or failure with the exception that caused it.
 */
package com.hikvision.cloud.sdk.core;

/**
 * 通用回调：操作成功或失败
 */
public interface OnCommonCallBack {

    void onSuccess();

    void onFailed(Exception e);
}
