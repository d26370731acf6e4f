/*
 * Extends the base reply with a nested data object that carries a single call status string.
 */
package com.hikvision.cloud.sdk.data;

/**
 * 可视对讲呼叫状态返回：data.callStatus
 */
public class CallStatusResponse extends BaseResponse {

    private CallStatusData data;

    /**
     * Returns null when the reply had no data object, so read callStatus only after checking.
     */
    public CallStatusData getData() {
        return data;
    }

    public void setData(CallStatusData data) {
        this.data = data;
    }

    public static class CallStatusData {

        /** 参考 HConfigCst.CallStatus*/
        private String callStatus;

        public String getCallStatus() {
            return callStatus;
        }

        public void setCallStatus(String callStatus) {
            this.callStatus = callStatus;
        }
    }
}
