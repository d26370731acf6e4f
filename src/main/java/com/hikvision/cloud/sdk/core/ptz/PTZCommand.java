/*
 * Maps each pan-tilt-zoom action to the integer direction code the API takes, running 0 through 11
 * in declaration order.
 */
package com.hikvision.cloud.sdk.core.ptz;

/**
 * @Description: 云台操作命令，getCommand()为接口的direction参数
 */
public enum PTZCommand {
    UP(0),
    DOWN(1),
    LEFT(2),
    RIGHT(3),
    LEFT_UP(4),
    LEFT_DOWN(5),
    RIGHT_UP(6),
    RIGHT_DOWN(7),
    ZOOMIN(8),
    ZOOMOUT(9),
    NEAR_FOCUS(10),
    FAR_FOCUS(11);

    private int mCommand;

    PTZCommand(int command) {
        mCommand = command;
    }

    /**
     * Gives the stored code; for example, ZOOMIN returns 8.
     */
    public int getCommand() {
        return mCommand;
    }
}
