/*
 * Contract for a packet queue shared between threads: enqueue accepts null, obtain may return
 * null, and size and clear report on and empty the queue.
 */
package com.lv.media.packet;

import android.support.annotation.Nullable;

import java.io.Serializable;

/**
 * Description: Packet同步队列
 */
public interface PacketQueue<Packet> extends Serializable {

    void enqueue(@Nullable Packet packet); // in: Packet

    @Nullable
    Packet obtain(); // out: Packet

    int size();

    void clear();
}
