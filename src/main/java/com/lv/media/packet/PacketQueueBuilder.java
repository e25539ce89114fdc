/*
 * Collects queue listeners and an optional policy, then builds a StandardPacketQueue that uses
 * them.
 */
package com.lv.media.packet;

import java.util.ArrayList;
import java.util.List;

public final class PacketQueueBuilder {

    private List<PacketQueueListener> mListeners; // PacketQueue回调
    private PacketQueuePolicy mPolicy; // PacketQueue策略

    public PacketQueueBuilder() {
        mListeners = new ArrayList<>();
        mPolicy = null;
    }

    /**
     * 设置回调
     */
    public PacketQueueBuilder addPacketQueueListener(PacketQueueListener listener) {
        // Null listeners are dropped here, so the queue never receives one from this builder.
        if (listener != null) {
            mListeners.add(listener);
        }
        return this;
    }

    /**
     * 设置策略
     */
    public PacketQueueBuilder setPacketQueuePolicy(PacketQueuePolicy policy) {
        mPolicy = policy;
        return this;
    }

    /**
     * 构造实例
     */
    public <Packet> PacketQueue<Packet> build() {
        // The listener list is passed without copying, so listeners added after build also reach
        // queues already built; a null policy makes the queue accept every packet.
        return new StandardPacketQueue<Packet>((List) mListeners, mPolicy);
    }
}
