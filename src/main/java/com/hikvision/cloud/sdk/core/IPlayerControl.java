/*
 * Declares the player operations that a caller drives: live view with a video level, recording to
 * a local file path, playback from a cloud file, a device file or a Calendar time range with seek
 * and rate, voice talk, snapshots, sound and release. Most methods return a boolean. setVideoLevel
 * alone declares BaseException, and setVoiceTalkStatus, setSpeakerphoneOn and release return
 * nothing.
 */
package com.hikvision.cloud.sdk.core;

import android.graphics.Bitmap;

import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.util.Calendar;

/**
 * 播放器操作接口
 */
public interface IPlayerControl {

    boolean startRealPlay();

    boolean stopRealPlay();

    boolean setVideoLevel(int level) throws BaseException;

    boolean startLocalRecordWithFile(String recordFilePath);

    boolean stopLocalRecord();

    boolean setPlaybackRate(EZConstants.EZPlaybackRate rate);

    boolean startPlayback(EZCloudRecordFile recording);

    boolean startPlayback(EZDeviceRecordFile recording);

    boolean startPlayback(Calendar calendarStart, Calendar calendarEnd);

    boolean seekPlayback(Calendar calendar);

    boolean stopPlayback();

    boolean startVoiceTalk();

    /**
     * Overload of the no-argument startVoiceTalk that also takes a force flag.
     */
    boolean startVoiceTalk(boolean force);

    void setVoiceTalkStatus(boolean enable);

    boolean stopVoiceTalk();

    Bitmap capturePicture();

    void setSpeakerphoneOn(boolean on);

    boolean openSound();

    boolean closeSound();

    void release();
}
