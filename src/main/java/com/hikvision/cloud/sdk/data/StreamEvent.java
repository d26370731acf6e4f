/*
 * Measures how long one stream ran for a device channel and reports that duration. The caller
 * marks a start with updateParams or recordStreamStartTime, then calls
 * recordStreamEndTimeAndSubmit, which stamps the end and passes the duration and backPlay flag to
 * EventPickHelper. Both times start at -1 as an unset marker, and clear restores that state so the
 * same object can time the next stream.
 */
package com.hikvision.cloud.sdk.data;

import com.hikvision.cloud.sdk.cst.HConfigCst;
import com.hikvision.cloud.sdk.util.EventPickHelper;

/**
 * 取流事件，记录取流时长并上报
 */
public class StreamEvent {

    private boolean backPlay;
    private String deviceSerial;
    private int channelNo;

    /**
     * -1 means not recorded; submit needs both times above 0 before it reports.
     */
    private long streamStartTime = -1;
    private long streamEndTime = -1;

    public StreamEvent(String deviceSerial, int channelNo) {
        this.deviceSerial = deviceSerial;
        this.channelNo = channelNo;
    }

    public boolean isBackPlay() {
        return backPlay;
    }

    /**
     * backPlay is always replaced; the start is only stamped when recordStart is true, so false
     * keeps any earlier start time.
     */
    public void updateParams(boolean backPlay, boolean recordStart) {
        this.backPlay = backPlay;
        if (recordStart) {
            recordStreamStartTime();
        }
    }

    public long getStreamStartTime() {
        return streamStartTime;
    }

    public void setStreamStartTime(long streamStartTime) {
        this.streamStartTime = streamStartTime;
    }

    public void recordStreamStartTime() {
        this.streamStartTime = System.currentTimeMillis();
    }

    public long getStreamEndTime() {
        return streamEndTime;
    }

    public void setStreamEndTime(long streamEndTime) {
        this.streamEndTime = streamEndTime;
    }

    public void recordStreamEndTime() {
        this.streamEndTime = System.currentTimeMillis();
    }

    public void recordStreamEndTimeAndSubmit(boolean clearParams) {
        recordStreamEndTime();
        submit(clearParams);
    }

    /**
     * A raw difference with no unset check: with the end still -1 and a start of 1000 it returns
     * -1001, so callers check both times first, as submit does.
     */
    public long getStreamTime() {
        return streamEndTime - streamStartTime;
    }

    private void submit(boolean clearParams) {
        // In private-cloud mode nothing is reported, and the state is kept even when clearParams
        // is true.
        if (HConfigCst.Env.IS_PRIVATE) {
            return;
        }
        if (streamStartTime > 0 && streamEndTime > 0) {
            long streamTime = getStreamTime();
            // A zero or negative duration is not reported, and clear only runs after a report, so
            // a skipped submit leaves the recorded times in place.
            if (streamTime > 0) {
                EventPickHelper.getInstance().streamEventPick(deviceSerial, channelNo, backPlay, streamTime);
                if (clearParams) {
                    clear();
                }
            }
        }
    }

    /**
     * deviceSerial and channelNo are kept; only the per-stream state is reset.
     */
    public void clear() {
        backPlay = false;
        streamStartTime = -1;
        streamEndTime = -1;
    }

    @Override
    public String toString() {
        return "StreamEvent{" +
                "backPlay=" + backPlay +
                ", streamStartTime=" + streamStartTime +
                ", streamEndTime=" + streamEndTime +
                '}';
    }
}
