/*
 * Routes each incoming packet to the single handler registered under that packet's id. Handlers
 * are kept in a ConcurrentHashMap, so registration changes and dispatch can happen at the same
 * time without external locking.
 */
package com.gallatec.interactive.ui.adapter.room;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gallatec.meeting.interactive.Packet;
import com.gallatec.meeting.interactive.PacketHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RoomPacketHandlerProcessor implements PacketHandler, PacketHandlerProcessor {

    /**
     * Holds at most one handler per packet id; a later registration under the same id overwrites
     * the earlier one.
     */
    private Map<Integer, PacketHandler> packetHandlerMap = new ConcurrentHashMap<>();

    @Override
    public void onPacket(@NonNull Packet packet) {
        // A packet whose id has no registered handler is dropped without any error.
        PacketHandler handler = packetHandlerMap.get(packet.getId());
        if (handler != null) {
            handler.onPacket(packet);
        }
    }

    @Override
    public void addPacketHandler(int packetId, @Nullable PacketHandler packetHandler) {
        // Replaces any handler already registered for this id; a null handler leaves none.
        if (packetHandler == null) {
            packetHandlerMap.remove(packetId);
        } else {
            packetHandlerMap.put(packetId, packetHandler);
        }
    }

    @Override
    public void removePacketHandler(int packetId) {
        packetHandlerMap.remove(packetId);
    }

    /**
     * Removes by identity (==), not equals, and drops only the first id found for that instance,
     * so a handler registered under ids 5 and 9 remains under one of them after a single call.
     */
    @Override
    public void removePacketHandler(@Nullable PacketHandler packetHandler) {
        if (packetHandler == null) {
            return;
        }
        Integer toBeRemoved = null;
        for (Map.Entry<Integer, PacketHandler> entry : packetHandlerMap.entrySet()) {
            if (null != entry && null != entry.getValue()) {
                if (packetHandler == entry.getValue()) {
                    toBeRemoved = entry.getKey();
                    break;
                }
            }
        }
        // The removal happens after the scan ends rather than inside the entry loop.
        if (null != toBeRemoved) {
            packetHandlerMap.remove(toBeRemoved);
        }
    }
}
