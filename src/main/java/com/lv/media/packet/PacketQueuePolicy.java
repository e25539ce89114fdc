/*
 * Decides for each packet whether the queue accepts it; false drops it.
 */
package com.lv.media.packet;

import android.support.annotation.NonNull;

import java.io.Serializable;

public interface PacketQueuePolicy<Packet> extends Serializable {

    boolean enqueue(@NonNull Packet packet);
}
