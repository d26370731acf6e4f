/*
 * HttpCallback subclass whose onSuccess and onError do nothing, so a caller that fetched the
 * response itself gets its result only from onHandleResponse.
 */
package com.hikvision.cloud.sdk.http;

import com.hikvision.cloud.sdk.cst.enums.CloudErrorCode;

/**
 * 同步请求使用：只调用 onHandleResponse 处理自行获取的返回，两个回调不做任何处理
 *
 * @param <T> 返回数据类型
 */
public class SimpleHttpCallback<T> extends HttpCallback<T> {

    public SimpleHttpCallback(Class<T> clazz) {
        super(clazz);
    }

    /**
     * Empty on purpose for this use, as is onError below.
     */
    @Override
    public void onSuccess(int httpCode, T data) {
    }

    @Override
    public void onError(int httpCode, String msg, CloudErrorCode errorInfo) {
    }
}
