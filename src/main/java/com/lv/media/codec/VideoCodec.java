/*
 * Enumerates video codecs, each holding a fixed integer code exposed through getCodec.
 */
package com.lv.media.codec;

public enum VideoCodec {

    JPEG(0),
    MJPEG(1),
    MPEG1(2),
    MPEG2(3),
    MPEG4(4),
    H264(5),
    H263(6);

    private int codec;

    VideoCodec(int vc) {
        codec = vc;
    }

    public int getCodec() {
        return codec;
    }
}
