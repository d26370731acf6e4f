/*
 * Holds the host addresses and request paths for the cloud platform and the open platform; the two
 * helpers build a full URL by appending a path to its host. Most fields are public static but not
 * final, so hosts and paths can be reassigned at runtime, and the helpers read whatever values are
 * current at each call.
 */
package com.hikvision.cloud.sdk.cst;

public class ApiCst {

    /** 云平台API地址*/
    public static String CLOUD_API_HOST_ADDR ="https://api2.hik-cloud.com";

    /** 获取Token*/
    public static String CLOUD_OAUTH_TOKEN = "/oauth/token";

    /** 返回分组列表 */
    public static final String GET_GROUPS_LIST = "/v1/groups/list";

    /** 绑定设备*/
    public static String DEVICE_ADD = "/v1/devices/add";

    /** 获取萤石账号信息*/
    public static String EZVIZ_ACCOUNT_INFO = "/v1/ezviz/account/info";

    /** 上报SDK统计信息*/
    public static final String SDK_VERSION_INFO_COLL = "/api/v1/open/basic/statistics/sdkInfo";

    /** 上报取流时长统计*/
    public static final String STREAM_EVENT_COLL = "/api/v1/open/basic/statistics/streamEvent";

    /** 萤石API地址*/
    public static String EZVIZ_API_HOST_ADDR = "https://open.ys7.com";

    /** 开始云台控制*/
    public static String EZVIZ_CLOUD_CONTROL_START = "/api/lapp/device/ptz/start";
    /** 停止云台控制*/
    public static String EZVIZ_CLOUD_CONTROL_STOP = "/api/lapp/device/ptz/stop";

    /** 发送可视对讲请求通话 */
    public static String SEND_VIDEO_INTERCOMCALL_SIGNAL = "/api/v1/community/visualintercom/actions/sendVideoIntercomCallSignal";
    /**
     * 获取可视对讲呼叫当前状态
     * 请求通话| 响铃| 已接听|已挂断:idle(初始状态：未接通|已接听|已挂断)|onCall(接听)|ring(振铃中/响铃中)
     * */
    public static String GET_VIDEO_INTERCOMCALL_STATUS="/api/v1/community/visualintercom/actions/getVideoIntercomCallStatus";

    /**
     * Plain concatenation with no separator added: the paths here begin with "/", so the host must
     * not end with one, or the URL gets a double slash.
     */
    public static String getCloudRequestUrl(String url) {
        return CLOUD_API_HOST_ADDR+url;
    }

    /**
     * Same concatenation against the open-platform host; PTZManager uses it for the start and stop
     * paths.
     */
    public static String getEZRequestUrl(String url) {
        return EZVIZ_API_HOST_ADDR+url;
    }

}
