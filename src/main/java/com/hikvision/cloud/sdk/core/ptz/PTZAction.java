/*
 * Names the two phases of a pan-tilt-zoom move, each carrying its string form.
 */
package com.hikvision.cloud.sdk.core.ptz;

/**
 * @Description: 方向操作
 */
public enum PTZAction {
    START("START"),
    STOP("STOP");

    private String mAction;

    PTZAction(String action) {
        mAction = action;
    }

    public String getAction() {
        return mAction;
    }
}
