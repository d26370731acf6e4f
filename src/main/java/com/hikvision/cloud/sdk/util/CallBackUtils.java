/*
 * Helpers that call an OnCommonCallBack or OnCommonCallBackV2 only if one is given; every method
 * does nothing when the callback is null. A failure given as a code and a message is wrapped in a
 * BaseException before it is delivered.
 */
package com.hikvision.cloud.sdk.util;

import com.hikvision.cloud.sdk.core.OnCommonCallBack;
import com.hikvision.cloud.sdk.core.OnCommonCallBackV2;
import com.videogo.exception.BaseException;

/**
 * 回调处理工具，回调为null时不处理
 */
public class CallBackUtils {

    public static void onHandleCommonBackSuccess(OnCommonCallBack callBack) {
        if (callBack != null) {
            callBack.onSuccess();
        }
    }

    public static void onHandleCommonBackFailed(Exception e, OnCommonCallBack callBack) {
        if (callBack != null) {
            callBack.onFailed(e);
        }
    }

    /**
     * 失败信息以 BaseException(errMsg, errCode) 回调
     */
    public static void onHandleCommonBackFailed(int errCode, String errMsg, OnCommonCallBack callBack) {
        // Builds the exception even when callBack is null, and the delegate then drops it. The
        // message comes first and the code second: (300800, msg) becomes new BaseException(msg,
        // 300800).
        onHandleCommonBackFailed(new BaseException(errMsg, errCode), callBack);
    }

    public static <T> void onHandleCommonBackV2Success(T result, OnCommonCallBackV2<T> callBack) {
        if (callBack != null) {
            callBack.onSuccess(result);
        }
    }

    /**
     * Uses the same wrapping as the OnCommonCallBack variant, but builds the exception only when a
     * callback exists.
     */
    public static <T> void onHandleCommonBackV2Failed(int errCode, String errMsg, OnCommonCallBackV2<T> callBack) {
        if (callBack != null) {
            callBack.onFailed(new BaseException(errMsg, errCode));
        }
    }
}
