package com.lv.media.audio;

import android.annotation.TargetApi;
import android.media.AudioTrack;
import android.os.Build;

import java.nio.ByteBuffer;

/**
 * Sink for decoded audio. Each call returns the write result or a negative AudioTrack error code.
 * The overload taking a user tags the data with its sender's id.
 */
public interface OnAudioTrackerListener {
    /**
     * These mirror AudioTrack's write modes, so callers need not reference AudioTrack directly.
     */
    int WRITE_BLOCKING = AudioTrack.WRITE_BLOCKING;
    int WRITE_NON_BLOCKING = AudioTrack.WRITE_NON_BLOCKING;

    int onAudioTracker(byte[] audioData, int offsetInBytes, int sizeInBytes);

    int onAudioTracker(byte[] audioData, int offsetInBytes, int sizeInBytes,int user);

    int onAudioTracker(short[] audioData, int offsetInShorts, int sizeInShorts);

    int onAudioTracker(short[] audioData, int offsetInShorts, int sizeInShorts, int writeMode);

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    int onAudioTracker(float[] audioData, int offsetInFloats, int sizeInFloats, int writeMode);

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    int onAudioTracker(ByteBuffer audioData, int sizeInBytes, int writeMode);

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    int onAudioTracker(ByteBuffer audioData, int sizeInBytes, int writeMode, long timestamp);
}
