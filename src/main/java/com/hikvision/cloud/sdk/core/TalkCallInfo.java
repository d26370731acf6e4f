/*
 * Bean holding one video intercom call: device serial, room number, call id, the building location
 * split into period, building, unit and floor numbers, a device index and a unit type. Every field
 * is a String with a plain getter and setter and no checks, so each one reads as null until it is
 * set.
 */
package com.hikvision.cloud.sdk.core;

/**
 * 可视对讲呼叫信息
 */
public class TalkCallInfo {

    /** 设备序列号*/
    private String deviceSerial;
    /** 房间号*/
    private String roomNum;
    /** 呼叫ID*/
    private String callId;
    /** 期号*/
    private String periodNumber;
    /** 楼号*/
    private String buildingNumber;
    /** 单元号*/
    private String unitNumber;
    /** 层号*/
    private String floorNumber;
    /** 设备序号*/
    private String devIndex;
    /** 单元类型，参考 HConfigCst.UnitType*/
    private String unitType;

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getRoomNum() {
        return roomNum;
    }

    public void setRoomNum(String roomNum) {
        this.roomNum = roomNum;
    }

    /**
     * Stored and returned exactly as given; no format is enforced on the call id.
     */
    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getPeriodNumber() {
        return periodNumber;
    }

    public void setPeriodNumber(String periodNumber) {
        this.periodNumber = periodNumber;
    }

    public String getBuildingNumber() {
        return buildingNumber;
    }

    public void setBuildingNumber(String buildingNumber) {
        this.buildingNumber = buildingNumber;
    }

    public String getUnitNumber() {
        return unitNumber;
    }

    public void setUnitNumber(String unitNumber) {
        this.unitNumber = unitNumber;
    }

    public String getFloorNumber() {
        return floorNumber;
    }

    public void setFloorNumber(String floorNumber) {
        this.floorNumber = floorNumber;
    }

    /**
     * The device index is kept as a String, so numeric indexes arrive as text, for example "1".
     */
    public String getDevIndex() {
        return devIndex;
    }

    public void setDevIndex(String devIndex) {
        this.devIndex = devIndex;
    }

    /**
     * Returns the string as set; nothing in this class checks it against HConfigCst.UnitType.
     */
    public String getUnitType() {
        return unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }
}
