package com.lv.media.packet.policy;

import android.support.annotation.NonNull;

/**
 * Interface leveraged by the {@link MaxVideoPacketPolicy} in order to know if an instance of
 * {@link Packet} is a video one or not.
 *
 */
public interface VideoPacketPolicyListener<Packet> {

    /**
     * Only packets reported true here change the count the policy compares against.
     */
    boolean isVideoPacket(@NonNull Packet packet);

}
