/*
 * Allocates one 1 MiB (1,048,576-byte) direct buffer on first request, returns the same one until
 * release, then allocates a fresh one next time.
 */
package com.lv.media.core;

import android.support.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * Description: 按需创建一个直接缓存Buffer，release后再次获取时重新创建
 */
public class DefaultDirectBufferFactory implements DirectBufferFactory {

    /**
     * Large enough for one encoded frame.
     */
    private static final int DEFAULT_CAPACITY = 1024 * 1024;

    /**
     * Transient: a deserialized copy starts without a buffer and allocates its own on first call.
     */
    private transient ByteBuffer buffer;

    @Nullable
    @Override
    public synchronized ByteBuffer getByteBuffer() {
        // Synchronized with release, so concurrent callers share one buffer.
        if (buffer == null) {
            buffer = ByteBuffer.allocateDirect(DEFAULT_CAPACITY);
        }
        return buffer;
    }

    @Override
    public synchronized void release() {
        buffer = null;
    }
}
