package com.lv.media.player.decoder;

import android.support.annotation.Nullable;
import android.view.SurfaceHolder;

import com.lv.media.packet.AVVideoListener;

public interface VideoDecoder extends Decoder {
    /**
     * The surface decoded frames are rendered to; set before prepare().
     */
    void setVideoSurface(@Nullable SurfaceHolder holder);

    void setAVVideoListener(@Nullable AVVideoListener listener);
}
