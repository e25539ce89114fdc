/*
 * Numbers twelve audio codecs from 0 to 11 in declaration order; getCodec returns each constant's
 * code.
 */
package com.lv.media.codec;

public enum AudioCodec {
    // @formatter:off
    PCM(0),
    ADPCM(1),
    G711A(2),
    G711U(3),
    G722(4),
    G726(5),
    MP3(6),
    AAC(7),
    AMR(8),
    AMR_WB(9),
    G723(10),
    G729(11),
    // @formatter:on
    ;

    private int codec = 0;

    AudioCodec(int codec) {
        this.codec = codec;
    }

    public int getCodec() {
        return this.codec;
    }

}
