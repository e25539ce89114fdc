package com.lv.media.player.decoder;

import com.lv.media.packet.AVPacket;

import java.io.Serializable;

/**
 * **Decoder**
 * <p>
 * Common interface to manage the instance of the different decoders available and make sure you
 * can configure them in a common way.
 * <p>
 */
public interface Decoder extends Serializable {

    /**
     * Whether or not the decoder is playing.
     *
     * @return true if it's playing, false otherwise.
     */
    boolean isPlaying();

    /**
     * Both implementations return true only in their PAUSED state. In states such as PREPARED or
     * STOPPED, isPlaying() and isPaused() are both false, so callers cannot tell those states
     * apart through this interface.
     */
    boolean isPaused();

    /**
     * Prepare the decoder.
     *
     * @return true if prepared successfully, false otherwise.
     */
    boolean prepare();

    /**
     * Start the decoder.
     *
     * @return true if started successfully, false otherwise.
     */
    boolean start();

    /**
     * Pause the decoder.
     *
     * @return true if paused successfully, false otherwise.
     */
    boolean pause();

    /**
     * Resume the decoder,
     *
     * @return true if resumed successfully, false otherwise.
     */
    boolean resume();

    /**
     * Stop the decoder.
     *
     * @return true if stopped successfully, false otherwise.
     */
    boolean stop();

    /**
     * Release the decoder so it can be recycled.
     *
     * @return true if released successfully, false otherwise.
     */
    boolean release();

    /**
     * Decode the {@link AVPacket}.
     *
     * @param packet packet to decode.
     * @param user   extra value forwarded by the decoder implementation.
     */
    void decode(AVPacket packet, int user);
}
