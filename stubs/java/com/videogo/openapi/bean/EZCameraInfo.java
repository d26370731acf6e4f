/** Stand-in for the device SDK: one camera (channel) of a device. */
package com.videogo.openapi.bean;

import com.videogo.openapi.EZConstants;

/**
 * A camera of a device.
 */
public class EZCameraInfo {

    private int mCameraNo;
    private String mCameraName;
    private String mDeviceSerial;
    private EZConstants.EZVideoLevel mVideoLevel;

    public int getCameraNo() {
        return mCameraNo;
    }

    public void setCameraNo(int cameraNo) {
        mCameraNo = cameraNo;
    }

    public String getCameraName() {
        return mCameraName;
    }

    public void setCameraName(String cameraName) {
        mCameraName = cameraName;
    }

    public String getDeviceSerial() {
        return mDeviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        mDeviceSerial = deviceSerial;
    }

    public EZConstants.EZVideoLevel getVideoLevel() {
        return mVideoLevel;
    }

    public void setVideoLevel(EZConstants.EZVideoLevel videoLevel) {
        mVideoLevel = videoLevel;
    }
}
