/*
 * Translates values between the JS side and the video SDK. Integer codes from JS become SDK enums
 * or a rectangle, and SDK record-file, device and camera beans become fastjson objects and arrays
 * that are handed back to JS callbacks. Every method is static and keeps no state. The bean
 * converters return an empty object or array rather than null when given null. The list converters
 * pass each element to the single-item converter, and the device converter nests the camera list
 * inside its result.
 */
package com.velrotor.hikcloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZHCNetDeviceSDK;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.widget.CustomRect;

import java.util.List;

/**
 * 参数类型转换（hik sdk <--> dcloud sdk）
 */
public class HikCloudConverter {

    // 海康萤石加密方式（1.green，2.blue，其他normal）
    public static EZHCNetDeviceSDK.EZEncryptType convertToEZEncryptType(int type) {
        if (type == 1) {
            return EZHCNetDeviceSDK.EZEncryptType.EZEncryptType_OEMGreen;
        } else if (type == 2) {
            return EZHCNetDeviceSDK.EZEncryptType.EZEncryptType_OEMBlue;
        }
        // Any other code, including 0 or a negative value, falls back to the normal type.
        return EZHCNetDeviceSDK.EZEncryptType.EZEncryptType_normal;
    }

    /**
     * Maps JS codes 1 to 10 onto playback rate constants in the order listed, so code 3 gives
     * RATE_2_1 and code 7 gives RATE_8_1. Any code outside 1 to 10 yields RATE_1, the same as code
     * 1.
     */
    public static EZConstants.EZPlaybackRate convertToEZPlaybackRate(int rate) {
        if (rate == 1) {
            return EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_1;
        } else if (rate == 2) {
            return EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_2;
        } else if (rate == 3) {
            return EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_2_1;
        } else if (rate == 4) {
            return EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_4;
        } else if (rate == 5) {
            return EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_4_1;
        } else if (rate == 6) {
            return EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_8;
        } else if (rate == 7) {
            return EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_8_1;
        } else if (rate == 8) {
            return EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_16;
        } else if (rate == 9) {
            return EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_16_1;
        } else if (rate == 10) {
            return EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_32;
        }
        return EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_1;
    }

    /**
     * Builds a rectangle from the left, top, right and bottom keys. A null object leaves the
     * rectangle as freshly constructed. getIntValue gives 0 for a missing key, so {left:10,
     * top:20} yields 10, 20, 0, 0.
     */
    public static CustomRect convertToCustomRect(JSONObject rectObj) {
        CustomRect rect = new CustomRect();
        if (rectObj != null) {
            rect.setValue(rectObj.getIntValue("left"),
                    rectObj.getIntValue("top"),
                    rectObj.getIntValue("right"),
                    rectObj.getIntValue("bottom"));

        }
        return rect;
    }

    // 对应云录像文件信息EZCloudRecordFile
    public static JSONObject convertEZCloudRecordFile(EZCloudRecordFile recordFile) {
        // Null input gives an empty object rather than null, so the caller can always add it to an
        // array.
        JSONObject recordFileObj = new JSONObject();

        // Epoch milliseconds are divided by 1000 as longs, so the sub-second part is dropped:
        // 12345678 ms becomes 12345 s.
        if (recordFile != null) {
            // 录像开始时间（单位：秒）
            recordFileObj.put("startTime", recordFile.getStartTime().getTimeInMillis() / 1000);
            // 录像结束时间（单位：秒）
            recordFileObj.put("stopTime", recordFile.getStopTime().getTimeInMillis() / 1000);
            recordFileObj.put("fileId", recordFile.getFileId());
            recordFileObj.put("coverPic", recordFile.getCoverPic());
            recordFileObj.put("downloadPath", recordFile.getDownloadPath());
            recordFileObj.put("encryption", recordFile.getEncryption());
            recordFileObj.put("deviceSerial", recordFile.getDeviceSerial());
            recordFileObj.put("cameraNo", recordFile.getCameraNo());
            // The key keeps the lowercase-i spelling of the getter it copies.
            recordFileObj.put("iStorageVersion", recordFile.getiStorageVersion());
            // 录像文件视频类型
            recordFileObj.put("videoType", recordFile.getVideoType());
        }
        return recordFileObj;
    }

    // 对应云录像文件信息EZCloudRecordFile（多个）列表
    public static JSONArray convertEZCloudRecordFiles(List<EZCloudRecordFile> recordFileList) {
        // Null or empty input gives an empty array. A null element still becomes an empty object
        // through convertEZCloudRecordFile.
        JSONArray recordFileArray = new JSONArray();
        if (recordFileList != null && recordFileList.size() > 0) {
            for (EZCloudRecordFile recordFile : recordFileList) {
                recordFileArray.add(convertEZCloudRecordFile(recordFile));
            }
        }
        return recordFileArray;
    }

    // 对应设备录像文件信息EZDeviceRecordFile
    public static JSONObject convertEZDeviceRecordFile(EZDeviceRecordFile recordFile) {
        JSONObject recordFileObj = new JSONObject();

        // Uses the same seconds conversion as the cloud record converter, but copies only the
        // times, type and cameraType.
        if (recordFile != null) {
            // 录像开始时间（单位：秒）
            recordFileObj.put("startTime", recordFile.getStartTime().getTimeInMillis() / 1000);
            // 录像结束时间（单位：秒）
            recordFileObj.put("stopTime", recordFile.getStopTime().getTimeInMillis() / 1000);
            // 录像类型
            recordFileObj.put("type", recordFile.getType());

            recordFileObj.put("cameraType", recordFile.getCameraType());
        }
        return recordFileObj;
    }

    // 对应设备录像文件信息EZDeviceRecordFile（多个）列表
    public static JSONArray convertEZDeviceRecordFiles(List<EZDeviceRecordFile> recordFileList) {
        // Null or empty input gives an empty array, and each element goes through
        // convertEZDeviceRecordFile.
        JSONArray recordFileArray = new JSONArray();
        if (recordFileList != null && recordFileList.size() > 0) {
            for (EZDeviceRecordFile recordFile : recordFileList) {
                recordFileArray.add(convertEZDeviceRecordFile(recordFile));
            }
        }
        return recordFileArray;
    }

    // 对应设备对象EZDeviceInfo
    public static JSONObject convertEZDeviceInfo(EZDeviceInfo deviceInfo) {
        // Returns an empty object for null input. Otherwise it copies a fixed set of fields,
        // reducing supportTalk to its capability value so JS gets a plain value instead of an SDK
        // object.
        JSONObject deviceObj = new JSONObject();

        if (deviceInfo != null) {
            // 设备的创建时间（毫秒转换为秒）
            deviceObj.put("addTime", deviceInfo.getAddTime() / 1000);
            // The camera list goes through convertEZCameraInfos, so each entry carries videoLevel
            // as a plain value; a null list becomes an empty array.
            deviceObj.put("cameraInfoList", convertEZCameraInfos(deviceInfo.getCameraInfoList()));
            // 获取设备通道数量
            deviceObj.put("cameraNum", deviceInfo.getCameraNum());
            // 获取设备类型
            deviceObj.put("category", deviceInfo.getCategory());
            // 获取设备的布撤防状态
            deviceObj.put("defence", deviceInfo.getDefence());

            // Unlike the camera list, the detector list is serialised by fastjson's generic bean
            // conversion, with no field selection or overrides.
            deviceObj.put("detectorInfoList", JSON.toJSON(deviceInfo.getDetectorInfoList()));

            // 获取探测器数量
            deviceObj.put("detectorNum", deviceInfo.getDetectorNum());
            // 获取云端存储的设备封面图地址
            deviceObj.put("deviceCover", deviceInfo.getDeviceCover());
            // 获取设备名称
            deviceObj.put("deviceName", deviceInfo.getDeviceName());
            // 获取设备序列号
            deviceObj.put("deviceSerial", deviceInfo.getDeviceSerial());
            // 获取设备型号
            deviceObj.put("deviceType", deviceInfo.getDeviceType());
            // 获取设备的版本
            deviceObj.put("deviceVersion", deviceInfo.getDeviceVersion());
            // 获取设备视频加密状态
            deviceObj.put("isEncrypt", deviceInfo.getIsEncrypt());
            // 获取设备状态
            deviceObj.put("status", deviceInfo.getStatus());
            // 判断设备声音开关是否支持
            deviceObj.put("supportAudioOnOff", deviceInfo.isSupportAudioOnOff());
            // 判断设备是否支持布撤防
            deviceObj.put("supportDefence", deviceInfo.isSupportDefence());
            // 判断设备是否支持布撤防计划
            deviceObj.put("supportDefencePlan", deviceInfo.isSupportDefencePlan());
            // 判断设备是否支持镜像
            deviceObj.put("supportMirrorCenter", deviceInfo.isSupportMirrorCenter());
            // 判断设备是否支持云台
            deviceObj.put("supportPTZ", deviceInfo.isSupportPTZ());
            // 获取设备是否支持音波配网
            deviceObj.put("supportSoundWave", deviceInfo.isSupportSoundWave());
            // 获取设备是否支持双向语音
            deviceObj.put("supportTalk", deviceInfo.isSupportTalk().getCapability());
            // 判断设备是否支持升级
            deviceObj.put("supportUpgrade", deviceInfo.isSupportUpgrade());
            // 判断设备是否支持变焦
            deviceObj.put("supportZoom", deviceInfo.isSupportZoom());

        }
        return deviceObj;
    }

    // 对应设备通道对象EZCameraInfo（多个）列表
    public static JSONArray convertEZCameraInfos(List<EZCameraInfo> cameraInfoList) {
        // Null or empty input gives an empty array.
        JSONArray cameraArray = new JSONArray();
        if (cameraInfoList != null && cameraInfoList.size() > 0) {
            for (EZCameraInfo cameraInfo : cameraInfoList) {
                // Generic fastjson bean conversion copies the camera's readable properties; the
                // cast assumes a bean converts to a JSONObject.
                JSONObject cameraObj = (JSONObject) JSON.toJSON(cameraInfo);
                // Overwrites whatever bean conversion produced for videoLevel with the plain value
                // taken from the SDK's video level object.
                cameraObj.put("videoLevel", cameraInfo.getVideoLevel().getVideoLevel());
                cameraArray.add(cameraObj);
            }
        }
        return cameraArray;
    }

}
