/*
 * Groups the constants used by the HTTP layer as nested classes of one interface: form and header
 * keys, fixed parameter values, and the string codes for intercom call commands, call states and
 * unit types. Interface fields are implicitly public static final, but fields inside the nested
 * classes are only what they declare, so Env.IS_PRIVATE is a mutable flag that StreamEvent checks
 * before reporting.
 */
package com.hikvision.cloud.sdk.cst;

/**
 * Http接口配置相关常量
 *
 */
public interface HConfigCst {

    /**
     * Implicitly public static final as an interface field.
     */
    String OS_TYPE = "Android";

    class Env {
        /** SDK是否以私有云模式运行*/
        public static boolean IS_PRIVATE = false;
    }

    class HttpHeader {
        public static final String AUTHORIZATION = "Authorization";
    }

    /**
     * Form field names; PTZManager sends DEVICE_SERIAL, CHANNEL_NO, DIRECTION, SPEED and
     * ACCESS_TOKEN under these keys.
     */
    class HttpParamsKey {
        public static final String CLIENT_ID = "client_id";
        public static final String CLIENT_SECRET = "client_secret";
        public static final String GRANT_TYPE = "grant_type";

        public static final String DEVICE_SERIAL = "deviceSerial";
        public static final String CHANNEL_NO = "channelNo";
        public static final String DIRECTION = "direction";
        public static final String SPEED = "speed";
        public static final String ACCESS_TOKEN = "accessToken";

        public static final String GROUP_ID = "groupId";
        public static final String VALIDATE_CODE = "validateCode";
    }

    class HttpParamsVal {
        /**
         * The value that pairs with the HttpParamsKey.GRANT_TYPE key.
         */
        public static final String GRANT_TYPE = "client_credentials";
    }

    /** 可视对讲结束通话命令 */
    public class CallCommand {
        /**主动呼叫端取消了本次呼叫*/
        public static final String BELL_TIMEOUT = "bellTimeout";
        /**对方接通本次的呼叫*/
        public static final String CALL_ANSWER = "answer";
        /**本次呼叫对方已接听时，主动挂断*/
        public static final String CALL_HANGUP = "hangUp";
        /**本次呼叫对方未接听，被拒绝*/
        public static final String CALL_REJECT = "reject";
    }

    /**可视对讲当前状态*/
    public class CallStatus {
        /**idle(初始状态：未接通|已接听|已挂断)*/
        public static final String IDLE = "idle";
        /**onCall(接听)*/
        public static final String ONCALL = "onCall";
        /**ring(振铃中/响铃中)*/
        public static final String RING = "ring";
    }

    /** 单元类型*/
    public class UnitType {
        /**门口机*/
        public static final String OUTDOOR = "outdoor";
        /**室内机*/
        public static final String WALL = "wall";
    }
}
