/*
 * Bean describing the runtime environment sent with reported events: SDK version, OS type and
 * version, device model, device id and app key. EventPickHelper.streamEventPick sets all six
 * fields from VersionInfo, HConfigCst, Build and CloudOpenSDK before attaching the record to a
 * stream event request.
 */
package com.hikvision.cloud.sdk.data;

/**
 * 事件上报时携带的运行环境信息
 */
public class EventEnvInfo {

    private String sdkVersion;
    private String osType;
    private String osVersion;
    private String deviceModel;
    /**
     * EventPickHelper fills this from CloudOpenSDK.getDeviceId().
     */
    private String deviceId;
    private String appKey;

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public String toString() {
        // Builds one line listing all six fields, each in single quotes; a null field prints as
        // the text null, for example appKey='null'.
        return "EventEnvInfo{" +
                "sdkVersion='" + sdkVersion + '\'' +
                ", osType='" + osType + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", appKey='" + appKey + '\'' +
                '}';
    }
}
