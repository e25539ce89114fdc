/*
 * Implements PacketQueue as a lock-guarded linked list in first-in, first-out order. enqueue asks
 * the policy before adding and then notifies each listener. obtain removes the head and reports
 * it, and clear empties the list and signals a reset. Every listener call runs inside the lock,
 * and instances come from PacketQueueBuilder.
 */
package com.lv.media.packet;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

final class StandardPacketQueue<Packet> implements PacketQueue<Packet> {

    private final List<PacketQueueListener<Packet>> mListeners; // 回调
    private final Object mLock = new Object(); // 线程锁
    private final PacketQueuePolicy<Packet> mPolicy; // 策略
    private List<Packet> mPackets; // 数据集合队列

    /**
     * One stateless accept-everything policy shared by every instance created without a policy.
     */
    private final static PacketQueuePolicy DEFAULT_PACKET_QUEUE_POLICY = new DefaultPacketQueuePolicy<>();

    public StandardPacketQueue(
            List<PacketQueueListener<Packet>> listeners,
            PacketQueuePolicy<Packet> policy) {
        // Null arguments fall back to an empty list and the default policy, so the later loops
        // need no null checks on these fields.
        mListeners = listeners == null ? Collections.<PacketQueueListener<Packet>>emptyList() : listeners;
        mPolicy = policy == null ? DEFAULT_PACKET_QUEUE_POLICY : policy;
        mPackets = new LinkedList<>();
    }

    @Override
    public void enqueue(@Nullable Packet packet) {
        // Null packets are ignored before locking, so they never reach the policy or the
        // listeners.
        if (packet != null) {
            synchronized (mLock) {
                // The policy runs inside the lock, so its decision and the add are atomic with
                // respect to other queue calls; false drops the packet with no callback.
                if (mPolicy.enqueue(packet)) {
                    mPackets.add(packet);
                    for (PacketQueueListener<Packet> listener : mListeners) {
                        if (listener != null) {
                            listener.onEnqueue(packet);
                        }
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public Packet obtain() {
        Packet packet = null;
        synchronized (mLock) {
            // Because enqueue never stores null, a null result here always means the queue was
            // empty.
            if (mPackets.size() > 0) {
                packet = mPackets.get(0);
                // Removing the head of a LinkedList takes constant time.
                mPackets.remove(0);
                if (null != packet) {
                    for (PacketQueueListener<Packet> listener : mListeners) {
                        if (listener != null) {
                            listener.onDequeue(packet);
                        }
                    }
                }
            }
        }
        return packet;
    }

    @Override
    public void clear() {
        synchronized (mLock) {
            mPackets.clear();
            // onReset fires even on an already empty queue, and discarded packets get no
            // onDequeue.
            for (PacketQueueListener<Packet> listener : mListeners) {
                if (listener != null) {
                    listener.onReset();
                }
            }
        }
    }

    @Override
    public int size() {
        // Locked so the count is consistent with concurrent enqueue and obtain calls.
        synchronized (mLock) {
            return mPackets.size();
        }
    }

    private static class DefaultPacketQueuePolicy<Packet> implements PacketQueuePolicy<Packet> {

        @Override
        public boolean enqueue(@NonNull Packet packet) {
            return true;
        }
    }
}
