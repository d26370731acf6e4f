/** Stand-in for the device SDK: a device as the device API describes it. */
package com.videogo.openapi.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.videogo.openapi.EZConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * A device, read from the data of the device API's /api/lapp/device/info. What that data doesn't carry
 * (cover, detectors, the other supports) reads as none.
 */
public class EZDeviceInfo {

    private final String mDeviceSerial;
    private final String mDeviceName;
    private final String mDeviceType;
    private final String mDeviceVersion;
    private final String mCategory;
    private final int mStatus;
    private final int mIsEncrypt;
    private final int mDefence;
    private final boolean mSupportPTZ;
    private final boolean mSupportZoom;
    private final long mAddTime;
    private EZConstants.EZTalkCapability mSupportTalk = EZConstants.EZTalkCapability.EZTalkNoSupport;
    private final List<EZCameraInfo> mCameraInfoList = new ArrayList<EZCameraInfo>();

    /**
     * @param data the device object of the answer, e.g. {"deviceSerial": "C10000001", "status": 1,
     *             "supportTalk": 1, "cameraInfoList": [{"cameraNo": 1, "cameraName": "Door", "videoLevel": 2}], ...}
     */
    public EZDeviceInfo(JSONObject data) {
        mDeviceSerial = data.getString("deviceSerial");
        mDeviceName = data.getString("deviceName");
        mDeviceType = data.getString("deviceType");
        mDeviceVersion = data.getString("deviceVersion");
        mCategory = data.getString("category");
        mStatus = data.getIntValue("status");
        mIsEncrypt = data.getIntValue("isEncrypt");
        mDefence = data.getIntValue("defence");
        mSupportPTZ = data.getBooleanValue("supportPTZ");
        mSupportZoom = data.getBooleanValue("supportZoom");
        mAddTime = data.getLongValue("addTime");
        for (EZConstants.EZTalkCapability capability : EZConstants.EZTalkCapability.values()) {
            if (capability.getCapability() == data.getIntValue("supportTalk")) {
                mSupportTalk = capability;
            }
        }
        JSONArray cameras = data.getJSONArray("cameraInfoList");
        for (int i = 0; cameras != null && i < cameras.size(); i++) {
            JSONObject camera = cameras.getJSONObject(i);
            EZCameraInfo cameraInfo = new EZCameraInfo();
            cameraInfo.setCameraNo(camera.getIntValue("cameraNo"));
            cameraInfo.setCameraName(camera.getString("cameraName"));
            cameraInfo.setDeviceSerial(mDeviceSerial);
            cameraInfo.setVideoLevel(EZConstants.EZVideoLevel.values()[camera.getIntValue("videoLevel")]);
            mCameraInfoList.add(cameraInfo);
        }
    }

    public String getDeviceSerial() {
        return mDeviceSerial;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getDeviceVersion() {
        return mDeviceVersion;
    }

    public String getCategory() {
        return mCategory;
    }

    /** 1 online, 0 offline. */
    public int getStatus() {
        return mStatus;
    }

    /** 1 when the stream is encrypted (a verify code is needed). */
    public int getIsEncrypt() {
        return mIsEncrypt;
    }

    public int getDefence() {
        return mDefence;
    }

    /** In milliseconds. */
    public long getAddTime() {
        return mAddTime;
    }

    /**
     * A fixed empty string in this stub, whereas the SDK's EZDeviceInfo gives the address of the
     * device's cover picture.
     */
    public String getDeviceCover() {
        return "";
    }

    public List<EZCameraInfo> getCameraInfoList() {
        return mCameraInfoList;
    }

    public int getCameraNum() {
        return mCameraInfoList.size();
    }

    /**
     * An empty list here and a count of 0 below in this stub, whatever the device has, whereas the
     * SDK reports the detectors linked to the device.
     */
    public List<Object> getDetectorInfoList() {
        return new ArrayList<Object>();
    }

    public int getDetectorNum() {
        return 0;
    }

    public EZConstants.EZTalkCapability isSupportTalk() {
        return mSupportTalk;
    }

    public boolean isSupportPTZ() {
        return mSupportPTZ;
    }

    public boolean isSupportZoom() {
        return mSupportZoom;
    }

    /**
     * This and the five support checks below always answer false in this stub, whereas the SDK
     * reads each from the device's capabilities.
     */
    public boolean isSupportAudioOnOff() {
        return false;
    }

    public boolean isSupportDefence() {
        return false;
    }

    public boolean isSupportDefencePlan() {
        return false;
    }

    public boolean isSupportMirrorCenter() {
        return false;
    }

    public boolean isSupportSoundWave() {
        return false;
    }

    public boolean isSupportUpgrade() {
        return false;
    }
}
