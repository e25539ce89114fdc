/*
 * Queue callbacks for accepted enqueues, dequeues and clears, run while StandardPacketQueue holds
 * its lock.
 */
package com.lv.media.packet;

import android.support.annotation.NonNull;

import java.io.Serializable;

public interface PacketQueueListener<Packet> extends Serializable {

    void onEnqueue(@NonNull Packet packet);

    void onDequeue(@NonNull Packet packet);

    void onReset();
}
