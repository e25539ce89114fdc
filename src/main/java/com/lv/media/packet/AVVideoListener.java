/*
 * Supplies the current video stream context, which may be null.
 */
package com.lv.media.packet;

import android.support.annotation.Nullable;

import java.io.Serializable;

public interface AVVideoListener extends Serializable {

    /**
     * 获取视频帧编码信息
     */
    @Nullable
    AVVideo getAVVideo();
}
