/*
 * Callback that receives each assembled Packet from the receiver.
 */
package com.gallatec.meeting.interactive;

import android.support.annotation.NonNull;

import java.io.Serializable;

public interface PacketHandler extends Serializable {

    void onPacket(@NonNull Packet packet);
}
