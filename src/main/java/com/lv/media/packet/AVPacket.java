/*
 * Carries one encoded media packet: its stream index, media and frame kind, presentation
 * timestamp, and payload bytes with a separate size. It is a plain serializable bean with no
 * validation, so keeping the fields consistent is up to the code that fills it.
 */
package com.lv.media.packet;

import com.lv.media.codec.FrameType;
import com.lv.media.codec.MediaType;

import java.io.Serializable;

/**
 * Description: 媒体码流数据包
 */
public class AVPacket implements Serializable {

    private int streamIndex; // 该Packet所属的码流索引
    private MediaType mediaType; // 该Packet所属帧，标志媒介类型，视频、音频、字幕等
    private FrameType frameType; // 帧类型
    private int pts; // 显示时间戳
    /**
     * Kept by reference, so later changes to the caller's array show through getData.
     */
    private byte[] data; // 码流数据
    /**
     * Never checked against data.length; PacketWriter writes the whole array whatever this value
     * is.
     */
    private int size; // 码流大小

    public int getStreamIndex() {
        return streamIndex;
    }

    public void setStreamIndex(int streamIndex) {
        this.streamIndex = streamIndex;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public FrameType getFrameType() {
        return frameType;
    }

    public void setFrameType(FrameType frameType) {
        this.frameType = frameType;
    }

    public int getPts() {
        return pts;
    }

    public void setPts(int pts) {
        this.pts = pts;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
