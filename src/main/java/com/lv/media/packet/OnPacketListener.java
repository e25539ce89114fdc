/*
 * Callback that hands out produced packets of a caller-chosen type, one per call.
 */
package com.lv.media.packet;

import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * Description: 码流写出监听器
 */
public interface OnPacketListener<Packet> extends Serializable {

    void onPacket(@NonNull Packet packet); // out: Packet
}
