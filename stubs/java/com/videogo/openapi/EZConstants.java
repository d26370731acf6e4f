/** Stand-in for the device SDK: its constants (playback rates, video levels, talk capabilities). */
package com.videogo.openapi;

/**
 * The SDK's enums.
 */
public class EZConstants {

    /**
     * Playback speeds; the "_1" forms play at the same speed as the rate they follow.
     */
    public enum EZPlaybackRate {
        EZ_PLAYBACK_RATE_1(1),
        EZ_PLAYBACK_RATE_2(2),
        EZ_PLAYBACK_RATE_2_1(2),
        EZ_PLAYBACK_RATE_4(4),
        EZ_PLAYBACK_RATE_4_1(4),
        EZ_PLAYBACK_RATE_8(8),
        EZ_PLAYBACK_RATE_8_1(8),
        EZ_PLAYBACK_RATE_16(16),
        EZ_PLAYBACK_RATE_16_1(16),
        EZ_PLAYBACK_RATE_32(32);

        /** How many times faster than real time; EZPlayer divides the played span by it. */
        final int mSpeed;

        EZPlaybackRate(int speed) {
            mSpeed = speed;
        }
    }

    /**
     * A camera's video level; the ordinal is the level (0..3).
     */
    public enum EZVideoLevel {
        VIDEO_LEVEL_LOW(0),
        VIDEO_LEVEL_BALANCED(1),
        VIDEO_LEVEL_HD(2),
        VIDEO_LEVEL_SUPER_HD(3);

        private final int mVideoLevel;

        EZVideoLevel(int videoLevel) {
            mVideoLevel = videoLevel;
        }

        public int getVideoLevel() {
            return mVideoLevel;
        }
    }

    /**
     * A device's voice talk support, as the device API's supportTalk number.
     */
    public enum EZTalkCapability {
        EZTalkNoSupport(0),
        EZTalkFullDuplex(1),
        EZTalkHalfDuplex(3);

        private final int mCapability;

        EZTalkCapability(int capability) {
            mCapability = capability;
        }

        public int getCapability() {
            return mCapability;
        }
    }
}
