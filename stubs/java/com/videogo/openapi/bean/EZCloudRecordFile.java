/** Stand-in for the device SDK: a record stored in the cloud. */
package com.videogo.openapi.bean;

import java.util.Calendar;

/**
 * A cloud record. fastjson fills it from the device API's answer or from a JS map; times in milliseconds
 * become the Calendars.
 */
public class EZCloudRecordFile {

    private String mFileId;
    private String mCoverPic;
    private String mDownloadPath;
    private String mEncryption;
    private String mDeviceSerial;
    private int mCameraNo;
    private int mStorageVersion;
    private int mVideoType;
    private Calendar mStartTime;
    private Calendar mStopTime;

    public String getFileId() {
        return mFileId;
    }

    public void setFileId(String fileId) {
        mFileId = fileId;
    }

    public String getCoverPic() {
        return mCoverPic;
    }

    public void setCoverPic(String coverPic) {
        mCoverPic = coverPic;
    }

    public String getDownloadPath() {
        return mDownloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        mDownloadPath = downloadPath;
    }

    public String getEncryption() {
        return mEncryption;
    }

    public void setEncryption(String encryption) {
        mEncryption = encryption;
    }

    public String getDeviceSerial() {
        return mDeviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        mDeviceSerial = deviceSerial;
    }

    public int getCameraNo() {
        return mCameraNo;
    }

    public void setCameraNo(int cameraNo) {
        mCameraNo = cameraNo;
    }

    public int getiStorageVersion() {
        return mStorageVersion;
    }

    public void setiStorageVersion(int storageVersion) {
        mStorageVersion = storageVersion;
    }

    public int getVideoType() {
        return mVideoType;
    }

    public void setVideoType(int videoType) {
        mVideoType = videoType;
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
