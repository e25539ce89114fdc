/*
 * Wraps a STREAM_MUSIC AudioTrack in streaming mode. init creates and starts it, playAudioTrack
 * writes PCM to it, and release stops and frees it, after which init may build a new one.
 */
package com.lv.media.codec;

import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * A streaming AudioTrack that plays the PCM handed to playAudioTrack at once.
 */
public class MyAudioTrack {

    private final int sampleRateInHz;
    private final int channelConfig;
    private final int audioFormat;
    private AudioTrack audioTrack;

    public MyAudioTrack(int sampleRateInHz, int channelConfig, int audioFormat) {
        this.sampleRateInHz = sampleRateInHz;
        this.channelConfig = channelConfig;
        this.audioFormat = audioFormat;
    }

    public void init() {
        // Uses the smallest buffer the format allows. An invalid rate, channel or format
        // combination makes this return a negative error code, and the constructor then throws.
        int bufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelConfig,
                audioFormat, bufferSize, AudioTrack.MODE_STREAM);
        audioTrack.play();
    }

    public void playAudioTrack(byte[] data, int offset, int length) {
        // Writes before init or after release, and empty writes, are dropped without error.
        if (audioTrack != null && data != null && length > 0) {
            // In streaming mode this write blocks until the bytes are handed to the track.
            audioTrack.write(data, offset, length);
        }
    }

    public void release() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            // Clearing the field makes a second release do nothing.
            audioTrack = null;
        }
    }
}
