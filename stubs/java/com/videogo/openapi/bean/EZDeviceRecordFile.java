/** Stand-in for the device SDK: a record stored on the device. */
package com.videogo.openapi.bean;

import java.util.Calendar;

/**
 * A device record. fastjson fills it from the device API's answer or from a JS map; times in milliseconds
 * become the Calendars.
 */
public class EZDeviceRecordFile {

    private int mType;
    private String mCameraType;
    private Calendar mStartTime;
    private Calendar mStopTime;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getCameraType() {
        return mCameraType;
    }

    public void setCameraType(String cameraType) {
        mCameraType = cameraType;
    }

    public Calendar getStartTime() {
        return mStartTime;
    }

    public void setStartTime(Calendar startTime) {
        mStartTime = startTime;
    }

    public Calendar getStopTime() {
        return mStopTime;
    }

    public void setStopTime(Calendar stopTime) {
        mStopTime = stopTime;
    }
}
