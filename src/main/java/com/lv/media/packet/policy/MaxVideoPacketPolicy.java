/*
 * Caps the number of queued video packets with hysteresis. The queue listener callbacks count
 * video packets in and out, as judged by the VideoPacketPolicyListener, and enqueue decides from
 * that count. Once the count exceeds the maximum, enqueue refuses packets until the count falls
 * back to the minimum, so the queue drains well below the cap before it accepts again.
 */
package com.lv.media.packet.policy;

import android.support.annotation.NonNull;

import com.lv.media.packet.PacketQueueListener;
import com.lv.media.packet.PacketQueuePolicy;

public class MaxVideoPacketPolicy<Packet> implements PacketQueuePolicy<Packet>,
        PacketQueueListener<Packet> {

    private static final int MAX_VIDEO_PACKETS = 120;
    private static final int MIN_AVAILABLE_VIDEO_PACKETS = 30;

    private final int maxVideoPackets;
    private final int minAvailableVideoPackets;

    private VideoPacketPolicyListener<Packet> policyListener;
    private int videoPackets;
    private boolean discarding;
    
    public MaxVideoPacketPolicy(@NonNull VideoPacketPolicyListener<Packet> policyListener) {
        this(MAX_VIDEO_PACKETS, MIN_AVAILABLE_VIDEO_PACKETS, policyListener);
    }

    public MaxVideoPacketPolicy(int maxVideoPackets, int minAvailableVideoPackets, @NonNull VideoPacketPolicyListener<Packet> policyListener) {
        this.maxVideoPackets = maxVideoPackets;
        this.minAvailableVideoPackets = minAvailableVideoPackets;
        this.policyListener = policyListener;
        this.discarding = false;
    }

    @Override
    public boolean enqueue(@NonNull Packet packet) {
        boolean enqueue;
        // Example with the defaults 120 and 30: at 121 queued video packets the packet is refused
        // and discarding starts; at 50 it is still refused; at 30 it is accepted and discarding
        // ends. The count decides, not the packet's type, so audio packets are refused in the same
        // way.
        if (videoPackets > maxVideoPackets) {
            enqueue = false;
            discarding = true;
        } else {
            if (discarding) {
                if (videoPackets <= minAvailableVideoPackets) {
                    discarding = false;
                    enqueue = true;
                } else {
                    enqueue = false;
                }
            } else {
                enqueue = true;
            }
        }

        return enqueue;
    }

    @Override
    public void onEnqueue(@NonNull Packet packet) {
        if (policyListener.isVideoPacket(packet)) {
            videoPackets++;
        }
    }

    @Override
    public void onDequeue(@NonNull Packet packet) {
        if (policyListener.isVideoPacket(packet)) {
            videoPackets--;
        }
    }

    @Override
    public void onReset() {
        videoPackets = 0;
    }
}
