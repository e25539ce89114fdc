package com.lv.media.player.encoder;

import android.support.annotation.Nullable;

import com.lv.media.packet.AVVideoListener;

public interface VideoEncoder extends Encoder {
    /**
     * Read by prepare() for width, height, frame rate and bit rate.
     */
    void setAVVideoListener(@Nullable AVVideoListener listener);
}
