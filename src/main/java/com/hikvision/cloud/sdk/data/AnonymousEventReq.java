/*
 * A plain data holder for an event-collection request: a client code, an environment-info object,
 * a list of EventBody entries and a date string, each read and written through its own getter and
 * setter. EventBody is a static nested holder for one entry, with the fields lc, ety, rt and et, a
 * string-to-string map biz, and terminal-type, device-serial and camera-number strings. No method
 * checks or copies its input: setters store the references they are given, and unset fields stay
 * null, or 0 for the longs.
 */
package com.hikvision.cloud.sdk.data;

import java.util.List;
import java.util.Map;

/**
 * 用户行为收集时需要携带的新事件格式
 */
public class AnonymousEventReq extends BaseBean {

    private String clientCode;
    private EventEnvInfo envInfo;
    /**
     * Stored by reference, so later changes by the caller to the same list show up here; it is
     * null until set.
     */
    private List<EventBody> dataList;
    private String dateStr;

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public EventEnvInfo getEnvInfo() {
        return envInfo;
    }

    public void setEnvInfo(EventEnvInfo envInfo) {
        this.envInfo = envInfo;
    }

    public List<EventBody> getDataList() {
        return dataList;
    }

    public void setDataList(List<EventBody> dataList) {
        this.dataList = dataList;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    @Override
    public String toString() {
        // Strings are quoted and other fields printed raw; envInfo and dataList print through
        // their own toString, so a null shows as null.
        return "AnonymousEventReq{" +
                "clientCode='" + clientCode + '\'' +
                ", envInfo=" + envInfo +
                ", dataList=" + dataList +
                ", dateStr='" + dateStr + '\'' +
                '}';
    }

    /**
     * Static, so an entry can be built without an outer AnonymousEventReq instance.
     */
    public static class EventBody {

        private String lc;
        private String ety;
        /**
         * rt and et are primitive longs: never null, and 0 when never set.
         */
        private long rt;
        private long et;
        /**
         * biz is kept by reference like dataList, so the caller's map and this one are the same
         * object.
         */
        private Map<String, String> biz;

        private String termType;
        private String deviceSerial;
        private String deviceCameraNo;

        public String getLc() {
            return lc;
        }

        public void setLc(String lc) {
            this.lc = lc;
        }

        public String getEty() {
            return ety;
        }

        public void setEty(String ety) {
            this.ety = ety;
        }

        public long getRt() {
            return rt;
        }

        public void setRt(long rt) {
            this.rt = rt;
        }

        public long getEt() {
            return et;
        }

        public void setEt(long et) {
            this.et = et;
        }

        public Map<String, String> getBiz() {
            return biz;
        }

        public void setBiz(Map<String, String> biz) {
            this.biz = biz;
        }

        public String getTermType() {
            return termType;
        }

        public void setTermType(String termType) {
            this.termType = termType;
        }

        public String getDeviceSerial() {
            return deviceSerial;
        }

        public void setDeviceSerial(String deviceSerial) {
            this.deviceSerial = deviceSerial;
        }

        public String getDeviceCameraNo() {
            return deviceCameraNo;
        }

        public void setDeviceCameraNo(String deviceCameraNo) {
            this.deviceCameraNo = deviceCameraNo;
        }

        @Override
        public String toString() {
            // The string fields are quoted; rt, et and the biz map are printed unquoted.
            return "EventBody{" +
                    "lc='" + lc + '\'' +
                    ", ety='" + ety + '\'' +
                    ", rt=" + rt +
                    ", et=" + et +
                    ", biz=" + biz +
                    ", termType='" + termType + '\'' +
                    ", deviceSerial='" + deviceSerial + '\'' +
                    ", deviceCameraNo='" + deviceCameraNo + '\'' +
                    '}';
        }
    }
}
