package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the JS app host: a JS function passed to a native method. invoke is a one-shot
 * answer; invokeAndKeepAlive keeps the function usable for later calls.
 */
public interface UniJSCallback {

    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
