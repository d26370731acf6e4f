package com.velrotor.hikcloud.util;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * Hands results and events to JS as a JSONObject {"type": ..., "data": ...}. "data" is left out
 * when there is none, and a null callback is skipped.
 */
public class CallbackUtil {

    /**
     * A one-shot result: the host drops the JS callback after this call.
     */
    public static void onCallback(String type, Object data, UniJSCallback callback) {
        if (callback != null) {
            callback.invoke(makeResult(type, data));
        }
    }

    /**
     * An event: the JS callback stays usable, so the next event can reach it too.
     */
    public static void onKeepAliveCallback(String type, Object data, UniJSCallback callback) {
        if (callback != null) {
            callback.invokeAndKeepAlive(makeResult(type, data));
        }
    }

    private static JSONObject makeResult(String type, Object data) {
        JSONObject object = new JSONObject();
        object.put("type", type);
        if (data != null) {
            object.put("data", data);
        }
        return object;
    }
}
