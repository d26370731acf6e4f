/*
 * Lazily created singleton that owns one shared OkHttpClient, a cached thread pool for background
 * work and an executor that posts to the main thread. init has to run before getHttpClient returns
 * a client; until then it returns null.
 */
package com.hikvision.cloud.sdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 网络请求管理：OkHttpClient、子线程执行器与主线程执行器
 */
public class HttpManager {

    private static HttpManager mInstance;

    private OkHttpClient mHttpClient;

    /**
     * A cached pool creates threads on demand and reuses idle ones.
     */
    private final ExecutorService mWorkExecutor = Executors.newCachedThreadPool();

    /**
     * 每次切换都投递到当前的主线程Looper
     */
    private final Executor mMainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Builds a new Handler on the main looper for each task, so tasks can be posted from
            // any thread.
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    /**
     * Double-checked: the lock is taken only while no instance exists yet.
     */
    public static HttpManager getInstance() {
        if (mInstance == null) {
            synchronized (HttpManager.class) {
                if (mInstance == null) {
                    mInstance = new HttpManager();
                }
            }
        }
        return mInstance;
    }

    private HttpManager() {
    }

    /**
     * 创建OkHttpClient，重复调用沿用已创建的客户端
     */
    public synchronized void init(Context context) {
        // The context argument is not read. A second call keeps the first client, with its
        // 10-second connect and read timeouts.
        if (mHttpClient == null) {
            mHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
    }

    public OkHttpClient getHttpClient() {
        return mHttpClient;
    }

    /**
     * 子线程执行器
     */
    public ExecutorService getWorkExecutor() {
        return mWorkExecutor;
    }

    /**
     * 主线程执行器
     */
    public Executor getMainExecutor() {
        return mMainExecutor;
    }
}
