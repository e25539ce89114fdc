package com.lv.media.player;

import android.support.annotation.Nullable;
import android.view.SurfaceHolder;

import com.lv.media.packet.AVPacket;

import java.io.Serializable;

/**
 * **StreamPlayer**
 * <p>
 * Output stream player instance of a data stream.
 * <p>
 */
public interface StreamPlayer extends Serializable {

    /**
     * Whether or not the player is playing.
     *
     * @return true if it's playing, false otherwise.
     */
    boolean isPlaying();
    
    /**
     * Prepare the {@link StreamPlayer} to start.
     */
    void prepare();

    /**
     * Start the {@link StreamPlayer}.
     */
    void start();

    /**
     * Pause the {@link StreamPlayer}.
     */
    void pause();

    /**
     * Resume the {@link StreamPlayer}.
     */
    void resume();

    /**
     * Stop the {@link StreamPlayer}.
     */
    void stop();

    /**
     * Release the {@link StreamPlayer} to be recycled.
     */
    void release();

    /**
     * Decode the input packet as soon as possible.
     *
     * @param packet input packet to decode as soon as it's possible.
     */
    void decode(@Nullable AVPacket packet);

    /**
     * DefaultStreamPlayer reads this surface only in prepare(), so a surface set afterwards is not
     * used.
     */
    void setVideoSurface(SurfaceHolder holder);
}
