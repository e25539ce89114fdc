package com.lv.media.packet;

import android.support.annotation.Nullable;

import java.io.Serializable;

/**
 * Description: 获取音频帧上下文
 */
public interface AVAudioListener extends Serializable {

    /**
     * 获取音频帧编码信息
     */
    @Nullable
    AVAudio getAVAudio();
}
