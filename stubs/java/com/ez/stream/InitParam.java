/** Stand-in for the device SDK: the parameters of a LAN stream. */
package com.ez.stream;

/**
 * Which LAN stream to play.
 */
public class InitParam {

    /** The LAN login's user id; negative when not logged in. */
    public int iNetSDKUserId;
    public int iNetSDKChannelNumber;
    /** 0 main stream (1920x1080), else sub stream (640x480). */
    public int iStreamType;
    /** In milliseconds. */
    public int iStreamTimeOut;
}
