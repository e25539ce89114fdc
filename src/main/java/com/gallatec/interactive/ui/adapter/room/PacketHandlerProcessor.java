/*
 * Declares the registration contract for packet handlers keyed by packet id: register or replace,
 * remove by id, or remove by handler instance.
 */
package com.gallatec.interactive.ui.adapter.room;

import android.support.annotation.Nullable;

import com.gallatec.meeting.interactive.PacketHandler;

public interface PacketHandlerProcessor {

    public void addPacketHandler(int packetId, @Nullable PacketHandler packetHandler);

    public void removePacketHandler(int packetId);

    public void removePacketHandler(@Nullable PacketHandler packetHandler);
}
