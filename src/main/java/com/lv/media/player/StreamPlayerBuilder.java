package com.lv.media.player;

import android.support.annotation.NonNull;

import com.lv.media.packet.AVPacketListener;

/**
 * **StreamPlayerBuilder**
 * <p>
 * Stream Player Builder used to manage the creation of a {@link StreamPlayer}. It leverages
 * the builder pattern.
 * <p>
 */
public final class StreamPlayerBuilder {

    private AVPacketListener listener;

    /**
     * Required. build() throws NullPointerException if this was never called.
     */
    public StreamPlayerBuilder setAVPacketListener(@NonNull AVPacketListener listener) {
        this.listener = listener;
        return this;
    }
    
    /**
     * Every call returns a new player in INITIALIZED state using the same listener.
     */
    public StreamPlayer build() {
        if (listener == null) {
            throw new NullPointerException("AVPacketListener can not be null");
        }
        
        return new DefaultStreamPlayer(listener);
    }
    
}
