package com.lv.media.packet;

import java.io.Serializable;

/**
 * Description: 媒体流上下文类型，例如音频流上下文、视频流上下文
 */
public interface AVContext extends Serializable {
}
