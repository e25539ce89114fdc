/*
 * Serializable holder that pairs a media packet and its stream context with the id of the user it
 * came from; PacketUtil.getPacket fills it and PacketReceiverImpl hands it to a PacketHandler.
 */
package com.gallatec.meeting.interactive;

import com.lv.media.packet.AVContext;
import com.lv.media.packet.AVPacket;

import java.io.Serializable;

public class Packet implements Serializable {

    private int id;
    private AVContext context;
    private AVPacket packet;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public AVContext getContext() {
        return context;
    }

    public void setContext(AVContext context) {
        this.context = context;
    }

    public AVPacket getPacket() {
        return packet;
    }

    public void setPacket(AVPacket packet) {
        this.packet = packet;
    }
}
