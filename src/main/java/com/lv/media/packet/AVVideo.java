/*
 * Parameters of one video stream: codec, size, frame rate, bitrate and duration.
 * VideoHardDecoder.prepare reads the width and height through AVVideoListener.getAVVideo. Being
 * Serializable, it can be stored or passed with Java serialization.
 */
package com.lv.media.packet;

import com.lv.media.codec.VideoCodec;

import java.io.Serializable;

/**
 * Description: 视频流上下文
 */
public class AVVideo implements AVContext, Serializable {

    /**
     * Plain mutable holder with no checks, like AVAudio.
     */
    private VideoCodec videoCodec;
    /**
     * An AVVideo whose size was never set gives the decoder 0 here. The 640x480 default applies
     * only when there is no AVVideo at all.
     */
    private int width;
    private int height;
    private int frameRate;
    private int bitrate;
    private long duration;

    public VideoCodec getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(VideoCodec videoCodec) {
        this.videoCodec = videoCodec;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        // Lists all six fields, e.g. AVVideo{videoCodec=..., width=1280, height=720, frameRate=25,
        // bitrate=1024, duration=0}.
        return "AVVideo{" +
                "videoCodec=" + videoCodec +
                ", width=" + width +
                ", height=" + height +
                ", frameRate=" + frameRate +
                ", bitrate=" + bitrate +
                ", duration=" + duration +
                '}';
    }
}
