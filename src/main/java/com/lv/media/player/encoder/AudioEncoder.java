package com.lv.media.player.encoder;

import android.support.annotation.Nullable;

import com.lv.media.packet.AVAudioListener;

public interface AudioEncoder extends Encoder {
    /**
     * Read by prepare() for sample rate, sample bits, bit rate and channels.
     */
    void setAVAudioListener(@Nullable AVAudioListener listener);
}
