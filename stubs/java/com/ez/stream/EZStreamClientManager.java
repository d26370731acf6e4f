/** Stand-in for the device SDK: the LAN stream client manager that a LAN player is built on. */
package com.ez.stream;

import android.content.Context;

/**
 * The stream clients of the app; the stand-in keeps nothing.
 */
public class EZStreamClientManager {

    public static EZStreamClientManager create(Context context) {
        return new EZStreamClientManager();
    }
}
