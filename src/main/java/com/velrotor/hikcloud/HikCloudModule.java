/*
 * Exposes the cloud SDK to uni-app JS as a module. Each annotated method forwards its arguments to
 * CloudOpenSDK or its EZ SDK. Most methods report back through a UniJSCallback, via CallbackUtil
 * with an onSuccess or onFailed status. The getters marked uiThread = false return their value
 * directly. init and initWithAccountInfo pass the application stored by HikCloudAppProxy, so its
 * onCreate must have run first. Device lookups and record searches run on a new thread and hand
 * their result back to a handler or the activity's UI thread before calling JS.
 */
package com.velrotor.hikcloud;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.cloud.sdk.CloudOpenSDK;
import com.hikvision.cloud.sdk.core.OnCommonCallBack;
import com.hikvision.cloud.sdk.core.OnCommonCallBackV2;
import com.hikvision.cloud.sdk.core.TalkCallInfo;
import com.hikvision.cloud.sdk.core.ptz.PTZAction;
import com.hikvision.cloud.sdk.core.ptz.PTZCommand;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.velrotor.hikcloud.util.CallbackUtil;
import com.velrotor.hikcloud.util.PermissionUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.Calendar;
import java.util.List;

/**
 * Created by the uni-app engine under the module name HikCloud registered in HikCloudAppProxy. The
 * SDK instance fields inherited from UniModule supply the context used for permissions and record
 * searches.
 */
public class HikCloudModule extends UniModule {

    /**
     * Forwards grant results to PermissionUtil so the listener registered in checkPermissions
     * receives them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 检查权限
     */
    @UniJSMethod
    public void checkPermissions(final UniJSCallback jsCallback) {
        // Runs only when the instance context is an Activity; otherwise nothing is requested and
        // jsCallback is never invoked.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mWXSDKInstance.getContext();

            PermissionUtil.getInstance().requestPermissions(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onCompleted(boolean success, String errorMessage) {
                    if (jsCallback != null) {
                        // JS receives {result, msg}: result is the success flag and msg is the
                        // text PermissionUtil supplies.
                        JSONObject object = new JSONObject();
                        object.put("result", success);
                        object.put("msg", errorMessage);
                        jsCallback.invoke(object);
                    }
                }
            });
        }
    }

    /**
     * log开关
     * @param debug 开启debug模式
     */
    @UniJSMethod
    public void setLogDebugMode(boolean debug) {
        CloudOpenSDK.getInstance().setLogDebugMode(debug);
    }

    /**
     * 本地缓存数据加密
     * @param open 是否开启本地缓存数据加密
     * @param secretKey 密钥
     */
    @UniJSMethod
    public void setDataCacheEncrypt(boolean open, String secretKey) {
        CloudOpenSDK.getInstance().setDataCacheEncrypt(open, secretKey);
    }

    /**
     * 初始化
     * @param oauthToken 云平台token
     */
    @UniJSMethod
    public void init(String oauthToken, final UniJSCallback jsCallback) {
        // Needs HikCloudAppProxy.sApplication to be set already.
        CloudOpenSDK.getInstance().init(HikCloudAppProxy.sApplication, oauthToken, new OnCommonCallBack() {
            @Override
            public void onSuccess() {
                // No data accompanies success, since the SDK callback carries none; failure sends
                // the exception message as data.
                CallbackUtil.onCallback("onSuccess", null, jsCallback);
            }

            @Override
            public void onFailed(Exception e) {
                CallbackUtil.onCallback("onFailed", e.getMessage(), jsCallback);
            }
        });
    }

    /**
     * 初始化（第三方账号方式）
     * @param appKey AppKey
     * @param accessToken 萤石accessToken
     * @param oauthToken 云平台token
     */
    @UniJSMethod
    public void initWithAccountInfo(String appKey, String accessToken, String oauthToken, final UniJSCallback jsCallback) {
        // Reports through the same callback shape as init, but the caller supplies the app key and
        // access token as well.
        CloudOpenSDK.getInstance().initWithAccountInfo(HikCloudAppProxy.sApplication, appKey, accessToken, oauthToken, new OnCommonCallBack() {
            @Override
            public void onSuccess() {
                CallbackUtil.onCallback("onSuccess", null, jsCallback);
            }

            @Override
            public void onFailed(Exception e) {
                CallbackUtil.onCallback("onFailed", e.getMessage(), jsCallback);
            }
        });
    }

    /**
     * 获取EZDeviceInfo
     * @param deviceSerial 设备序列号
     */
    @UniJSMethod
    public void getEZDeviceInfo(String deviceSerial, final UniJSCallback jsCallback) {

        // The no-argument Handler binds to the looper of the thread calling this method.
        // handleMessage and the failure post therefore run there, not on the worker thread. A null
        // device info still reaches JS, converted to an empty object.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                EZDeviceInfo deviceInfo = (EZDeviceInfo) msg.obj;

                if (jsCallback != null) {
                    jsCallback.invoke(HikCloudConverter.convertEZDeviceInfo(deviceInfo));
                }
            }
        };
        // The static getEZDeviceInfo call runs on a new thread, and its result crosses back to the
        // handler as msg.obj.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EZDeviceInfo deviceInfo = CloudOpenSDK.getEZDeviceInfo(deviceSerial);

                    // Only obj is set on the message; handleMessage reads nothing else.
                    Message msg = Message.obtain();
                    msg.obj = deviceInfo;
                    handler.sendMessage(msg);

                } catch (final BaseException e) {
                    e.printStackTrace();
                    // A failed lookup still answers JS, on the handler's thread as a result does.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CallbackUtil.onCallback("onFailed", e.getMessage(), jsCallback);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 刷新token
     * @param oauthToken 云平台token
     */
    @UniJSMethod
    public void refreshToken(String oauthToken, final UniJSCallback jsCallback) {
        // Reported as onSuccess or onFailed, in the same way as init.
        CloudOpenSDK.getInstance().refreshToken(oauthToken, new OnCommonCallBack() {
            @Override
            public void onSuccess() {
                CallbackUtil.onCallback("onSuccess", null, jsCallback);
            }

            @Override
            public void onFailed(Exception e) {
                CallbackUtil.onCallback("onFailed", e.getMessage(), jsCallback);
            }
        });
    }

    /**
     * Marked uiThread = false so the string returns to JS directly; the other getters below use
     * the same pattern.
     */
    @UniJSMethod(uiThread = false)
    public String getOauthToken() {
        return CloudOpenSDK.getInstance().getOauthToken();
    }

    @UniJSMethod(uiThread = false)
    public String getAccessToken() {
        return CloudOpenSDK.getInstance().getAccessToken();
    }

    @UniJSMethod(uiThread = false)
    public String getAppKey() {
        return CloudOpenSDK.getInstance().getAppKey();
    }

    @UniJSMethod(uiThread = false)
    public String getAuthorizationVal() {
        return CloudOpenSDK.getInstance().getAuthorizationVal();
    }

    @UniJSMethod
    public void controlPTZ(String deviceSerial, int channelNo, int command, int action, int speed, final UniJSCallback jsCallback) {
        // command and action are JS integer codes mapped through convertToPTZCommand and
        // convertToPTZAction, while speed is passed on unchanged. For example, command 0 with
        // action 1 starts an UP move.
        CloudOpenSDK.getInstance().controlPTZ(deviceSerial, channelNo, convertToPTZCommand(command), convertToPTZAction(action), speed, new OnCommonCallBack() {
            @Override
            public void onSuccess() {
                CallbackUtil.onCallback("onSuccess", null, jsCallback);
            }

            @Override
            public void onFailed(Exception e) {
                CallbackUtil.onCallback("onFailed", e.getMessage(), jsCallback);
            }
        });
    }

    /**
     * （门口机对讲）获取对讲呼叫状态（同步）
     * @param deviceSerial 设备序列号
     */
    @UniJSMethod(uiThread = false)
    public String getVideoIntercomCallStatus2(String deviceSerial) {
        // Synchronous variant: any exception is printed, and JS receives null instead of a status
        // string.
        try {
            return CloudOpenSDK.getInstance().getVideoIntercomCallStatus(deviceSerial);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * （门口机对讲）获取对讲呼叫状态
     * @param deviceSerial 设备序列号
     */
    @UniJSMethod
    public void getVideoIntercomCallStatus(String deviceSerial, final UniJSCallback jsCallback) {
        // Callback variant: the status string arrives as the data of onSuccess.
        CloudOpenSDK.getInstance().getVideoIntercomCallStatus(deviceSerial, new OnCommonCallBackV2<String>() {
            @Override
            public void onSuccess(String result) {
                CallbackUtil.onCallback("onSuccess", result, jsCallback);
            }

            @Override
            public void onFailed(Exception e) {
                CallbackUtil.onCallback("onFailed", e.getMessage(), jsCallback);
            }
        });
    }

    /**
     * （门口机对讲）发送呼叫信号
     * @param talkCallInfo 对讲信息
     * @param commandType 指令
     */
    @UniJSMethod
    public void sendVideoIntercomCallSignal(JSONObject talkCallInfo, String commandType, final UniJSCallback jsCallback) {
        // fastjson binds the JS object's keys onto TalkCallInfo by matching property name before
        // the signal is sent.
        TalkCallInfo info = JSON.toJavaObject(talkCallInfo, TalkCallInfo.class);
        CloudOpenSDK.getInstance().sendVideoIntercomCallSignal(info, commandType, new OnCommonCallBack() {
            @Override
            public void onSuccess() {
                CallbackUtil.onCallback("onSuccess", null, jsCallback);
            }

            @Override
            public void onFailed(Exception e) {
                CallbackUtil.onCallback("onFailed", e.getMessage(), jsCallback);
            }
        });
    }

    /**
     * 初始化是否成功
     * @return true 表示初始化成功，false 表示初始化失败
     */
    @UniJSMethod(uiThread = false)
    public boolean isInitSuccess() {
        return CloudOpenSDK.getInstance().isInitSuccess();
    }

    /**
     * SDK版本
     */
    @UniJSMethod(uiThread = false)
    public String getVersion() {
        return CloudOpenSDK.getInstance().getVersion();
    }

    /**
     * 查询云存储录像文件列表
     * @param deviceSerial 设备序列号
     * @param channelNo 通道号
     * @param startTime 查询录像的开始时间（单位：秒）
     * @param endTime 查询录像的结束时间（单位：秒）
     */
    @UniJSMethod
    public void searchRecordFileFromCloud(String deviceSerial, int channelNo, long startTime, long endTime, final UniJSCallback jsCallback) {
        // Runs only when the context is an Activity, because the result is delivered through
        // runOnUiThread. Otherwise no search happens and jsCallback is never invoked.
        if (mUniSDKInstance.getContext() instanceof Activity) {
            final Activity activity = (Activity) mUniSDKInstance.getContext();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<EZCloudRecordFile> recordFileList = null;
                    try {
                        // 秒转换为毫秒
                        Calendar startCalendar = Calendar.getInstance();
                        // JS passes seconds, and the long multiplication avoids int overflow:
                        // 1600000000 s becomes 1600000000000 ms.
                        startCalendar.setTimeInMillis(startTime * 1000);
                        Calendar endCalendar = Calendar.getInstance();
                        endCalendar.setTimeInMillis(endTime * 1000);

                        recordFileList = CloudOpenSDK.getEZOpenSDK().searchRecordFileFromCloud(deviceSerial, channelNo, startCalendar, endCalendar);

                    } catch (BaseException e) {
                        // On a BaseException the list stays null, so JS still receives an empty
                        // array from the converter.
                        e.printStackTrace();
                    }

                    if (jsCallback != null) {
                        // Conversion happens on the worker thread; only the invoke is moved to the
                        // UI thread.
                        final JSONArray ret = HikCloudConverter.convertEZCloudRecordFiles(recordFileList);

                        // Posted from the worker thread, so JS is called on the UI thread after
                        // the search finishes.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                jsCallback.invoke(ret);
                            }
                        });
                    }

                }
            }).start();

        }
    }

    /**
     * 查询设备上的录像文件列表
     * @param deviceSerial 设备序列号
     * @param channelNo 通道号
     * @param startTime 查询录像的开始时间（单位：秒）
     * @param endTime 查询录像的结束时间（单位：秒）
     */
    @UniJSMethod
    public void searchRecordFileFromDevice(String deviceSerial, int channelNo, long startTime, long endTime, final UniJSCallback jsCallback) {
        // Follows the same flow as searchRecordFileFromCloud but queries the device's own storage.
        // Its entries carry type and cameraType rather than file and download details.
        if (mUniSDKInstance.getContext() instanceof Activity) {
            final Activity activity = (Activity) mUniSDKInstance.getContext();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<EZDeviceRecordFile> recordFileList = null;
                    try {
                        // 秒转换为毫秒
                        Calendar startCalendar = Calendar.getInstance();
                        startCalendar.setTimeInMillis(startTime * 1000);
                        Calendar endCalendar = Calendar.getInstance();
                        endCalendar.setTimeInMillis(endTime * 1000);

                        recordFileList = CloudOpenSDK.getEZOpenSDK().searchRecordFileFromDevice(deviceSerial, channelNo, startCalendar, endCalendar);

                    } catch (BaseException e) {
                        // A failed query leaves the list null, which converts to an empty array
                        // for JS.
                        e.printStackTrace();
                    }

                    if (jsCallback != null) {
                        final JSONArray ret = HikCloudConverter.convertEZDeviceRecordFiles(recordFileList);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                jsCallback.invoke(ret);
                            }
                        });
                    }

                }
            }).start();

        }
    }

    // 对应JS PTZCommand
    private PTZCommand convertToPTZCommand(int direction) {
        // JS codes 1 to 11 map to directions, zoom and focus. 0 and any unlisted code fall through
        // to UP, so 4 gives LEFT_UP and 12 gives UP.
        if (direction == 1) {
            return PTZCommand.DOWN;
        } else if (direction == 2) {
            return PTZCommand.LEFT;
        } else if (direction == 3) {
            return PTZCommand.RIGHT;
        } else if (direction == 4) {
            return PTZCommand.LEFT_UP;
        } else if (direction == 5) {
            return PTZCommand.LEFT_DOWN;
        } else if (direction == 6) {
            return PTZCommand.RIGHT_UP;
        } else if (direction == 7) {
            return PTZCommand.RIGHT_DOWN;
        } else if (direction == 8) {
            return PTZCommand.ZOOMIN;
        } else if (direction == 9) {
            return PTZCommand.ZOOMOUT;
        } else if (direction == 10) {
            return PTZCommand.NEAR_FOCUS;
        } else if (direction == 11) {
            return PTZCommand.FAR_FOCUS;
        }
        return PTZCommand.UP;
    }

    // 对应JS PTZAction
    private PTZAction convertToPTZAction(int action) {
        // Only 1 starts the movement; every other code, including 0, maps to STOP, so the JS side
        // halts a move by sending any non-1 action.
        if (action == 1) {
            return PTZAction.START;
        }
        return PTZAction.STOP;
    }


}
