/*
 * Holds the parameters of one audio stream: codec, sample rate, sample bits, bit rate, channel
 * count and duration. It is a mutable, serializable bean that other code fills through setters and
 * reads through getters, and it serves as the audio-side AVContext.
 */
package com.lv.media.packet;

import com.lv.media.codec.AudioCodec;

import java.io.Serializable;

/**
 * Description: 音频流上下文
 */
public class AVAudio implements AVContext, Serializable {

    private AudioCodec audioCodec;
    /**
     * Numeric fields stay zero and the codec stays null until a setter is called; no range is
     * checked, so zero or negative values are stored as given.
     */
    private int sampleRate;
    private int sampleBits;
    private int bitRate;
    private int channels;
    private long duration;

    public AudioCodec getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(AudioCodec audioCodec) {
        this.audioCodec = audioCodec;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getSampleBits() {
        return sampleBits;
    }

    public void setSampleBits(int sampleBits) {
        this.sampleBits = sampleBits;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, so a new field must be added here to appear in
        // logs.
        return "AVAudio{" +
                "audioCodec=" + audioCodec +
                ", sampleRate=" + sampleRate +
                ", sampleBits=" + sampleBits +
                ", bitRate=" + bitRate +
                ", channels=" + channels +
                ", duration=" + duration +
                '}';
    }
}
