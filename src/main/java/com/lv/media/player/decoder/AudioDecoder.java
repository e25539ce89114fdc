/*
 * Audio decoder contract: a Decoder that also accepts an optional, nullable AVAudioListener.
 */
package com.lv.media.player.decoder;

import android.support.annotation.Nullable;

import com.lv.media.packet.AVAudioListener;

public interface AudioDecoder extends Decoder {
    void setAVAudioListener(@Nullable AVAudioListener listener);
}
