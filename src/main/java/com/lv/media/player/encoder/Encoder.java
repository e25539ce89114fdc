package com.lv.media.player.encoder;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lv.media.packet.AVPacket;

import java.io.Serializable;

/**
 * **Encoder**
 * <p>
 * Common interface of the audio and video encoders, with the same lifecycle as the decoders.
 * Encoded packets go to every listener added.
 */
public interface Encoder extends Serializable {

    boolean isPlaying();

    boolean isPaused();

    boolean prepare();

    boolean start();

    boolean pause();

    boolean resume();

    boolean stop();

    boolean release();

    /**
     * Encode one raw frame: NV12/NV21 for video, 16-bit PCM for audio.
     */
    void encode(byte[] data);

    void addEncoderListener(@Nullable EncoderListener listener);

    interface EncoderListener {
        void onEncode(@NonNull AVPacket packet);
    }
}
