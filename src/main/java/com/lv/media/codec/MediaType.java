/*
 * Enumerates media stream kinds, each holding a fixed integer code from zero to five.
 */
package com.lv.media.codec;

public enum MediaType {

    UNKNOWN(0),
    VIDEO(1),
    AUDIO(2),
    DATA(3),
    SUBTITLE(4),
    ATTACHMENT(5);

    private int type;

    MediaType(int mt) {
        type = mt;
    }

    public int getType() {
        return type;
    }

}
