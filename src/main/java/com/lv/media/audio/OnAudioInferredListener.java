/*
 * Receives a stream's inferred PCM format so the listener can build its output, and reports the
 * buffer size it would use.
 */
package com.lv.media.audio;

public interface OnAudioInferredListener {
    void onAudioInferred(int sampleRateInHz, int sampleBits, int channelCount, int audioFormat);

    void onAudioInferred(int sampleRateInHz, int sampleBits, int channelCount, int audioFormat, int audioSessionId);

    int getMinBufferSize(int sampleRateInHz, int channelCount, int audioFormat);
}
