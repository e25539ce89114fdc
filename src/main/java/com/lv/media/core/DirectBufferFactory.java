package com.lv.media.core;

import android.support.annotation.Nullable;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * Description: 直接缓存Buffer工厂
 */
public interface DirectBufferFactory extends Serializable {

    /**
     * 获取ByteBuffer
     */
    @Nullable
    ByteBuffer getByteBuffer();

    /**
     * 释放
     */
    void release();
}
