/** Stand-in for the device SDK: the LAN media player built on a stream client manager. */
package com.videogo.openapi;

import com.ez.player.EZMediaPlayer;
import com.ez.stream.EZStreamClientManager;
import com.ez.stream.InitParam;

/**
 * A LAN player of the stream that initParam names.
 */
public class EZMediaPlayerEx extends EZMediaPlayer {

    private ConfigLoader.PlayConfig mPlayConfig;

    public EZMediaPlayerEx(EZStreamClientManager manager, InitParam initParam) {
        super(initParam);
    }

    public void setPlayConfig(ConfigLoader.PlayConfig playConfig) {
        mPlayConfig = playConfig;
    }
}
