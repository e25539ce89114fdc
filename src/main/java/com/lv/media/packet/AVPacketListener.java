package com.lv.media.packet;

/**
 * Description: 获取音频帧/视频帧上下文
 */
public interface AVPacketListener extends AVAudioListener, AVVideoListener {
}
