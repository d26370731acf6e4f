/*
 * Singleton entry point that configures endpoints and logging, initializes the SDK and caches its
 * credentials. Both init paths keep the persisted device id, wipe the SPHelper store, store the
 * OAuth token, and then fill in the app key and access token on a worker thread. Those two values
 * are either fetched from the OAuth token by EZAccountInfoTask or passed in directly.
 * isInitSuccess records the outcome and the caller's callback is told. setLogDebugMode and
 * setEZServerUrl only affect init if called before it; token getters fall back to the persisted
 * store when their static fields are empty, and the remaining methods delegate to player, PTZ and
 * intercom helpers with a bearer value built from the OAuth token.
 */
package com.hikvision.cloud.sdk;

import android.app.Application;
import android.text.TextUtils;

import com.hikvision.cloud.sdk.core.AccountInfoCallback;
import com.hikvision.cloud.sdk.core.CloudVideoPlayer;
import com.hikvision.cloud.sdk.core.EZAccountInfoTask;
import com.hikvision.cloud.sdk.core.LanVideoPlayer;
import com.hikvision.cloud.sdk.core.OnCommonCallBack;
import com.hikvision.cloud.sdk.core.OnCommonCallBackV2;
import com.hikvision.cloud.sdk.core.TalkCallInfo;
import com.hikvision.cloud.sdk.core.VideoIntercomCallManager;
import com.hikvision.cloud.sdk.core.ptz.PTZAction;
import com.hikvision.cloud.sdk.core.ptz.PTZCommand;
import com.hikvision.cloud.sdk.core.ptz.PTZManager;
import com.hikvision.cloud.sdk.cst.ApiCst;
import com.hikvision.cloud.sdk.cst.HConfigCst;
import com.hikvision.cloud.sdk.http.HttpManager;
import com.hikvision.cloud.sdk.util.CallBackUtils;
import com.hikvision.cloud.sdk.util.LogUtils;
import com.hikvision.cloud.sdk.util.SDKInfoUtils;
import com.hikvision.cloud.sdk.util.SHAUtils;
import com.hikvision.cloud.sdk.util.sp.SPHelper;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.UUID;

public class CloudOpenSDK {


    /**
     * Keys in the SPHelper store for the OAuth token, access token, app key and device id; init
     * and syncInitParams clear the store and rewrite these keys.
     */
    public static final String SP_SDK_OUATH_TOKEN_VAL = "_sdk_ouath_token_val";

    public static final String SP_SDK_EZ_ACCESS_TOKEN = "_sdk_ez_access_token";

    public static final String SP_SDK_EZ_APP_KEY = "_sdk_ez_app_key";

    public static final String SP_SDK_DEVICE_ID = "_sdk_device_id";

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static CloudOpenSDK mInstance;

    private Application mApplicationContext;

    /**
     * Written from worker threads and read on the main executor, hence volatile; each init resets
     * it to false first, so it stays false until the asynchronous step succeeds.
     */
    private volatile boolean isInitSuccess = false;

    /**
     * 自定义ezopen api接口地址
     */
    private String ezApiUrl;

    /**
     * 自定义ezopen auth认证地址
     */
    private String ezAuthUrl;

    /**
     * The credentials are static, so they are shared across instances, and their getters reload
     * them from the store when they are empty.
     */
    private static volatile String mOauthToken;

    private static volatile String mAppKey;

    private static volatile String mAccessToken;

    /**
     * Kept across init calls; makeDeviceId creates a new one only when none is stored.
     */
    private String mDeviceId;

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists.
     */
    public static CloudOpenSDK getInstance() {
        if (mInstance == null) {
            synchronized (CloudOpenSDK.class) {
                if (mInstance == null) {
                    mInstance = new CloudOpenSDK();
                }
            }
        }
        return mInstance;
    }

    /**
     * 设置是否在控制台打印运行日志,开发阶段可以开启
     *
     * @param isDebug
     * @return
     */
    public CloudOpenSDK setLogDebugMode(boolean isDebug) {
        // init passes LogUtils.isDebugMode() to SPHelper.init, so this must be called before init
        // for the store to see the flag.
        LogUtils.setDebugMode(isDebug);
        EZOpenSDK.showSDKLog(isDebug);
        return this;
    }

    /**
     * 设置数据库持久化数据是否加密保存
     *
     * @param isEncrypt 是否进行加密，true:加密，false:不加密
     * @param key       加解密的key
     * @return
     */
    public CloudOpenSDK setDataCacheEncrypt(boolean isEncrypt, String key) {
        SPHelper.getInstance().setEncrypt(isEncrypt, key);
        return this;
    }

    /**
     * 开启私有云模式
     *
     * @return
     */
    public CloudOpenSDK openPrivateMode() {
        // Sets a global static flag; nothing here sets it back to false.
        HConfigCst.Env.IS_PRIVATE = true;
        return this;
    }

    /**
     * 设置自定义域名地址
     *
     * @param cloudBaseUrl
     * @return
     */
    public CloudOpenSDK setCloudServerUrl(String cloudBaseUrl) {
        // Overwrites the shared host value in ApiCst for later code that reads it.
        ApiCst.CLOUD_API_HOST_ADDR = cloudBaseUrl;
        return this;
    }

    /**
     * 设置ez开放平台地址
     *
     * @param ezBaseUrl
     * @param ezWebUrl
     * @return
     */
    public CloudOpenSDK setEZServerUrl(String ezBaseUrl, String ezWebUrl) {
        // Both URLs are read when init runs: requestEZAccountInfo hands them to EZAccountInfoTask,
        // while initWithAccountInfo copies them into EZOpenSDK only when ezBaseUrl is non-empty.
        this.ezApiUrl = ezBaseUrl;
        this.ezAuthUrl = ezWebUrl;
        ApiCst.EZVIZ_API_HOST_ADDR = ezBaseUrl;
        return this;
    }

    /**
     * SDK初始化接口
     *
     * @param application
     * @param oauthToken
     * @param callBack
     * @return
     */
    public CloudOpenSDK init(Application application, String oauthToken, OnCommonCallBack callBack) {
        // Nothing here is wrapped in try, unlike initWithAccountInfo, so an exception from the
        // synchronous setup reaches the caller rather than callBack.
        this.mApplicationContext = application;
        this.isInitSuccess = false;
        CloudOpenSDK.mOauthToken = oauthToken;
        // The store must be initialized before the device id is read; the id is taken out before
        // clearSharedPreferences wipes every key and is written back afterwards, so it survives
        // re-initialization while old tokens do not.
        SPHelper.getInstance().init(mApplicationContext, LogUtils.isDebugMode());
        mDeviceId = SPHelper.getInstance().getString(SP_SDK_DEVICE_ID);
        SPHelper.getInstance().clearSharedPreferences();
        SPHelper.getInstance().putString(SP_SDK_OUATH_TOKEN_VAL, mOauthToken);
        // An empty stored id means none was saved, so a fresh one is generated and persisted.
        if (!TextUtils.isEmpty(mDeviceId)) {
            SPHelper.getInstance().putString(SP_SDK_DEVICE_ID, mDeviceId);
        } else {
            makeDeviceId();
        }
        HttpManager.getInstance().init(mApplicationContext);
        LogUtils.deBug("开始初始化SDK");
        // Returns at once; the result arrives through callBack after EZAccountInfoTask finishes on
        // the work executor.
        requestEZAccountInfo(callBack);
        return this;
    }

    /**
     * 初始化接口(直接传入ez平台的accessToken与appKey)
     *
     * @param application
     * @param appKey
     * @param accessToken
     * @param oauthToken
     * @param callBack
     * @return
     */
    public CloudOpenSDK initWithAccountInfo(Application application, final String appKey, final String accessToken, String oauthToken, final OnCommonCallBack callBack) {
        this.mApplicationContext = application;
        this.isInitSuccess = false;
        CloudOpenSDK.mOauthToken = oauthToken;
        // Credentials are set synchronously, so the getters see them immediately, before the
        // worker persists them.
        CloudOpenSDK.mAppKey = appKey;
        CloudOpenSDK.mAccessToken = accessToken;
        try {
            SPHelper.getInstance().init(mApplicationContext, LogUtils.isDebugMode());
            mDeviceId = SPHelper.getInstance().getString(SP_SDK_DEVICE_ID);
            SPHelper.getInstance().clearSharedPreferences();
            SPHelper.getInstance().putString(SP_SDK_OUATH_TOKEN_VAL, mOauthToken);
            if (!TextUtils.isEmpty(mDeviceId)) {
                SPHelper.getInstance().putString(SP_SDK_DEVICE_ID, mDeviceId);
            } else {
                makeDeviceId();
            }
            HttpManager.getInstance().init(mApplicationContext);
            // EZOpenSDK setup runs on the work executor; any exception is captured and handed to
            // the main executor, which picks success or failure from isInitSuccess.
            HttpManager.getInstance().getWorkExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    Exception finalE = null;
                    try {
                        LogUtils.deBug("开始初始化SDK");
                        SPHelper.getInstance().putString(SP_SDK_EZ_ACCESS_TOKEN, mAccessToken);
                        SPHelper.getInstance().putString(SP_SDK_EZ_APP_KEY, mAppKey);
                        //设置萤石的地址
                        if (!TextUtils.isEmpty(ezApiUrl)) {
                            // Assigned before initLib runs; skipped when no custom API URL was
                            // given, leaving the library's own addresses.
                            EZOpenSDK.API_URL = ezApiUrl;
                            EZOpenSDK.WEB_URL = ezAuthUrl;
                        }
                        EZOpenSDK.initLib(mApplicationContext, mAppKey);
                        EZOpenSDK.getInstance().setAccessToken(mAccessToken);
                        // Set only after both library calls return, so a throw leaves it false and
                        // the failure branch runs.
                        isInitSuccess = true;
                        LogUtils.deBug("SDK初始化成功");
                    } catch (Exception e) {
                        finalE = e;
                    }
                    // The anonymous Runnable can only capture an effectively final variable, hence
                    // this copy.
                    final Exception finalE1 = finalE;
                    HttpManager.getInstance().getMainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (isInitSuccess) {
                                CallBackUtils.onHandleCommonBackSuccess(callBack);
                            } else {
                                CallBackUtils.onHandleCommonBackFailed(finalE1, callBack);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Failures of the synchronous setup are reported directly on the calling thread.
            CallBackUtils.onHandleCommonBackFailed(e, callBack);
        }
        return this;
    }


    /**
     * 获取萤石开放平台相关操作入口对象
     *
     * @return
     */
    public static EZOpenSDK getEZOpenSDK() {
        return EZOpenSDK.getInstance();
    }

    /**
     * 获取萤石设备信息
     *
     * @param deviceSerial 设备序列号
     * @return
     * @throws BaseException
     */
    public static EZDeviceInfo getEZDeviceInfo(String deviceSerial) throws BaseException {
        return getEZOpenSDK().getDeviceInfo(deviceSerial);
    }


    /**
     * 重新获取token与appkey信息
     *
     * @param callBack
     */
    public void refreshToken(OnCommonCallBack callBack) {
        // Checks only for null; an empty token is passed on to the request.
        if (mOauthToken == null) {
            throw new NullPointerException("OauthToken参数不能为空");
        }
        requestEZAccountInfo(callBack);
    }

    public void refreshToken(String oauthToken, OnCommonCallBack callBack) {
        if (oauthToken == null) {
            throw new NullPointerException("OauthToken参数不能为空");
        }
        // The new token replaces the shared one and is persisted before the request, so it stays
        // stored even if the refresh fails.
        CloudOpenSDK.mOauthToken = oauthToken;
        SPHelper.getInstance().putString(SP_SDK_OUATH_TOKEN_VAL, mOauthToken);
        requestEZAccountInfo(callBack);
    }


    /**
     * 内部方法，用于获取appkey与access_token
     */
    private void requestEZAccountInfo(final OnCommonCallBack cb) {
        // The success and failure handlers change state whether or not a callback is supplied; a
        // null callback is only not told.
        EZAccountInfoTask accountInfoTask = new EZAccountInfoTask(mOauthToken, ezApiUrl, ezAuthUrl, new AccountInfoCallback() {
            @Override
            public void onSuccess(String appKey, String accessToken) {
                // Success marks init complete even when reached through refreshToken, and caches
                // the credentials both in memory and in the store.
                isInitSuccess = true;
                CloudOpenSDK.mAppKey = appKey;
                CloudOpenSDK.mAccessToken = accessToken;
                SPHelper.getInstance().putString(SP_SDK_EZ_ACCESS_TOKEN, accessToken);
                SPHelper.getInstance().putString(SP_SDK_EZ_APP_KEY, appKey);
                CallBackUtils.onHandleCommonBackSuccess(cb);
                LogUtils.deBug("SDK初始化成功");
                //有新的app key，access token之后才去上传版本信息
                SDKInfoUtils.uploadVersionInfo(mOauthToken);
            }

            @Override
            public void onFailed(Exception e) {
                // A failed request, including a refresh, clears isInitSuccess, but credentials
                // cached earlier stay in memory and in the store.
                isInitSuccess = false;
                CallBackUtils.onHandleCommonBackFailed(e, cb);
                LogUtils.deBug("SDK初始化失败");
            }
        });
        // Runs the task asynchronously; this method returns before either handler fires.
        HttpManager.getInstance().getWorkExecutor().execute(accountInfoTask);
    }

    /**
     * 获取应用运行时的context
     *
     * @return
     */
    public Application getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * Reloads the token from the store when the static field is null or empty, for instance after
     * the process restarted and the statics were reset.
     */
    public String getOauthToken() {
        if (TextUtils.isEmpty(mOauthToken)) {
            mOauthToken = SPHelper.getInstance().getString(SP_SDK_OUATH_TOKEN_VAL);
        }
        return mOauthToken;
    }

    /**
     * Same lazy fallback to the store as getOauthToken.
     */
    public String getAccessToken() {
        if (TextUtils.isEmpty(mAccessToken)) {
            mAccessToken = SPHelper.getInstance().getString(SP_SDK_EZ_ACCESS_TOKEN);
        }
        return mAccessToken;
    }

    /**
     * Same lazy fallback to the store as getOauthToken.
     */
    public String getAppKey() {
        if (TextUtils.isEmpty(mAppKey)) {
            mAppKey = SPHelper.getInstance().getString(SP_SDK_EZ_APP_KEY);
        }
        return mAppKey;
    }

    /**
     * Builds the header value: token abc gives "bearer abc"; with no token in memory or in the
     * store it returns null, and the intercom methods below pass that null on.
     */
    public String getAuthorizationVal() {
        String oauthToken = getOauthToken();
        String authorizationValue = null;
        if (!TextUtils.isEmpty(oauthToken)) {
            authorizationValue = String.format("bearer %s", oauthToken);
        }
        return authorizationValue;
    }

    public void refreshToken() {
        // With one null argument this resolves to refreshToken(OnCommonCallBack), so it refreshes
        // without a callback and throws NullPointerException when no OAuth token is set.
        refreshToken(null);
    }

    /**
     * 设备一体机云台操作
     *
     * @param deviceSerial 设备序列号
     * @param channelNo    通道号
     * @param ptzCommand   参考 PtzCommand
     * @param ptzAction    参考 PtzAction
     * @param speed        速度
     * @param callBack
     */
    public void controlPTZ(String deviceSerial, final int channelNo, final PTZCommand ptzCommand,
                           final PTZAction ptzAction, final int speed, final OnCommonCallBack callBack) {
        PTZManager.controlPTZ(deviceSerial, channelNo, ptzCommand, ptzAction, speed, callBack);
    }


    /**
     * 获取可视对讲设备的呼叫状态
     *
     * @param deviceSerial 设备序列号
     * @return
     * @throws BaseException
     */
    public String getVideoIntercomCallStatus(String deviceSerial) throws BaseException {
        return VideoIntercomCallManager.getVideoIntercomCallStatus(getAuthorizationVal(), deviceSerial);
    }

    /**
     * 获取可视对讲设备的呼叫状态
     *
     * @param deviceSerial 设备序列号
     * @param callBack
     */
    public void getVideoIntercomCallStatus(String deviceSerial, OnCommonCallBackV2<String> callBack) {
        VideoIntercomCallManager.getVideoIntercomCallStatus(getAuthorizationVal(), deviceSerial, callBack);
    }

    /**
     * 访客对可视对讲机的呼叫动作
     *
     * @param talkCallInfo
     * @param commandType
     * @param callBack
     */
    public void sendVideoIntercomCallSignal(TalkCallInfo talkCallInfo, String commandType, OnCommonCallBack callBack) {
        VideoIntercomCallManager.sendVideoIntercomCallSignal(getAuthorizationVal(), talkCallInfo, commandType, callBack);
    }


    /**
     * 创建录像机/一体机播放器
     *
     * @param deviceSerial
     * @param channelNo
     * @return
     */
    public CloudVideoPlayer createPlayer(String deviceSerial, int channelNo) {
        return new CloudVideoPlayer(deviceSerial, channelNo);
    }

    /**
     * 创建局域网设备的播放器
     *
     * @param localIp
     * @param localPort
     * @param localUserName
     * @return
     */
    public LanVideoPlayer createLanPlayer(int localIp, int localPort, int localUserName) {
        return new LanVideoPlayer(localIp, localPort, localUserName);
    }


    /**
     * 同步初始化参数接口
     *
     * @param isInitSuccess
     * @param oauthToken
     * @param appKey
     * @param accessToken
     */
    public void syncInitParams(boolean isInitSuccess, String oauthToken, String appKey, String accessToken) {
        // Overwrites the state without any network call; the success flag is taken as given.
        this.isInitSuccess = isInitSuccess;
        CloudOpenSDK.mOauthToken = oauthToken;
        CloudOpenSDK.mAppKey = appKey;
        CloudOpenSDK.mAccessToken = accessToken;
        // The device id is read before the wipe and written back, as init does.
        String deviceId = getDeviceId();
        //清除持久化数据
        SPHelper.getInstance().clearSharedPreferences();
        //持久化参数
        SPHelper.getInstance().putString(SP_SDK_OUATH_TOKEN_VAL, mOauthToken);
        SPHelper.getInstance().putString(SP_SDK_EZ_ACCESS_TOKEN, mAccessToken);
        SPHelper.getInstance().putString(SP_SDK_EZ_APP_KEY, mAppKey);
        // deviceId is whatever getDeviceId found, possibly empty, because no new id is generated
        // here.
        SPHelper.getInstance().putString(SP_SDK_DEVICE_ID, deviceId);
    }


    /**
     * 判断是否初始化成功
     */
    public boolean isInitSuccess() {
        return isInitSuccess;
    }

    private void makeDeviceId() {
        // The raw id is a random UUID joined with "#" to the current time in milliseconds, then
        // hashed with SHA-256 and lowercased, so each generation gives a different value.
        UUID randomUUID = UUID.randomUUID();
        long timestamp = System.currentTimeMillis();
        String rawId = String.format("%s#%d", randomUUID.toString(), timestamp);
        String deviceId = SHAUtils.sha256(rawId).toLowerCase();
        LogUtils.deBug("deviceId: " + deviceId);
        mDeviceId = deviceId;
        // Persisted only when hashing produced a non-empty value.
        if (!TextUtils.isEmpty(mDeviceId)) {
            SPHelper.getInstance().putString(SP_SDK_DEVICE_ID, mDeviceId);
        }
    }

    /**
     * Falls back to the stored id when the field is empty; it never generates one.
     */
    public String getDeviceId() {
        if (TextUtils.isEmpty(mDeviceId)) {
            mDeviceId = SPHelper.getInstance().getString(SP_SDK_DEVICE_ID);
        }
        return mDeviceId;
    }

    /**
     * 获取当前SDK版本号
     *
     * @return
     */
    public String getVersion() {
        // Delegates to the fixed constant in VersionInfo.
        return VersionInfo.getVersion();
    }
}
