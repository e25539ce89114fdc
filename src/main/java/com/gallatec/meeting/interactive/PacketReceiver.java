/*
 * Callbacks native code makes for each received audio or video packet. Each carries the stream
 * parameters along with the packet's index, type, frame and pts. Any implementation must be
 * Serializable, since the interface extends it.
 */
package com.gallatec.meeting.interactive;

import android.support.annotation.Nullable;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.bramenix.annotation.jni.CalledByNative;

/**
 * Native code hands received audio and video packets here, either as a byte array or through the
 * shared direct buffer from getByteBuffer.
 */
interface PacketReceiver extends Serializable {

    /**
     * Nullable, so an implementation may offer no buffer at all.
     */
    @Nullable
    @CalledByNative
    ByteBuffer getByteBuffer();

    /**
     * Packet bytes arrive in data, of which size bytes are used.
     */
    @CalledByNative
    void onVideoCallback(int userID, char roomID, int codec, int width, int height,
                         int frameRate, int bitRate, long duration, int index, int type,
                         int frame, int pts, byte[] data, int size);

    /**
     * Same packet as above, but with no array: only the size is passed, so the bytes are read from
     * the buffer getByteBuffer returned.
     */
    @CalledByNative
    void onVideoCallback(int userID, char roomID, int codec, int width, int height,
                         int frameRate, int bitRate, long duration, int index, int type,
                         int frame, int pts, int size);

    @CalledByNative
    void onAudioCallback(int userID, char roomID, int codec, int sampleRate, int sampleBits,
                         int kBitRate, int channels, long duration, int index, int type,
                         int frame, int pts, byte[] data, int size);

    /**
     * Audio counterpart of the second video overload, with the bytes in the shared buffer.
     */
    @CalledByNative
    void onAudioCallback(int userID, char roomID, int codec, int sampleRate, int sampleBits,
                         int kBitRate, int channels, long duration, int index, int type,
                         int frame, int pts, int size);
}
