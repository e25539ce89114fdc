/*
 * Enumerates packet frame kinds, each holding a fixed integer code returned by getType.
 */
package com.lv.media.codec;

public enum FrameType {

    UNKNOWN(-1),
    VIDEO_P(0),
    VIDEO_B(1),
    VIDEO_I(2),
    AUDIO(3),
    DATA(4),
    HEAD(5);

    private int type;

    FrameType(int ft) {
        type = ft;
    }

    public int getType() {
        return type;
    }

}
