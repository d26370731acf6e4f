/** Stand-in for the device SDK: its JSON helper, handed on to fastjson. */
package com.ezviz.utils;

import com.alibaba.fastjson.JSON;

/**
 * JSON text to objects.
 */
public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
