/** Stand-in for the device SDK: the player configuration. */
package com.videogo.openapi;

/**
 * Holds the player configuration.
 */
public class ConfigLoader {

    /**
     * The settings of a LAN player; the stand-in has none.
     */
    public static class PlayConfig {
    }
}
