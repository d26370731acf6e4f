/** Stand-in for the device SDK: the LAN device part, of which only the encryption types are used. */
package com.videogo.openapi;

/**
 * The LAN device part of the SDK.
 */
public class EZHCNetDeviceSDK {

    /**
     * How a LAN device's stream is encrypted.
     */
    public enum EZEncryptType {
        EZEncryptType_normal,
        EZEncryptType_OEMGreen,
        EZEncryptType_OEMBlue
    }
}
