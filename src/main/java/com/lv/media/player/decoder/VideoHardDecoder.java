/*
 * Wraps a MediaCodec AVC decoder in a state machine held in an AtomicInteger. prepare creates and
 * configures the codec, start runs it, pause and resume only change the state, stop stops it and
 * release frees it. decode feeds a packet and renders every ready frame, but only in STARTED or
 * RESUMED. prepare reads the frame size from the listener's AVVideo and uses the surface from
 * setVideoSurface, so both must be set first.
 */
package com.lv.media.player.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;

import com.lv.media.packet.AVPacket;
import com.lv.media.packet.AVVideo;
import com.lv.media.packet.AVVideoListener;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * H.264 decoder on MediaCodec that renders every decoded frame to the given surface.
 */
public class VideoHardDecoder implements VideoDecoder {

    private static final int INITIALIZED = 0;
    private static final int PREPARED = 2;
    private static final int STARTED = 3;
    private static final int PAUSED = 4;
    private static final int RESUMED = 5;
    private static final int STOPPED = 6;
    private static final int RELEASED = 7;
    private static final int DEFAULT_DECODE_WIDTH = 640;
    private static final int DEFAULT_DECODE_HEIGHT = 480;
    /**
     * 10,000 microseconds, that is 10 ms, the longest any single dequeue call waits.
     */
    private static final int timeoutUs = 10 * 1000;

    private MediaCodec codec;
    private SurfaceHolder holder;
    private AVVideoListener listener;
    private AtomicInteger currentState = new AtomicInteger(INITIALIZED);

    public boolean isPlaying() {
        int currentState = this.currentState.get();
        // Also requires a codec, so decode after release returns early.
        return codec != null && (currentState == STARTED || currentState == RESUMED);
    }

    public boolean isPaused() {
        return currentState.get() == PAUSED;
    }

    public boolean prepare() {
        int currentState = this.currentState.get();
        // Only a fresh or released decoder can be prepared; STOPPED is refused, so after stop,
        // release must come before prepare.
        if (currentState != INITIALIZED && currentState != RELEASED) {
            return false;
        }
        AVVideo video = listener == null ? null : listener.getAVVideo();
        int width = video == null ? DEFAULT_DECODE_WIDTH : video.getWidth();
        // Without a listener or AVVideo, the decoder uses 640x480. An AVVideo of 1280x720 gives a
        // 1280x720 format.
        int height = video == null ? DEFAULT_DECODE_HEIGHT : video.getHeight();
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        try {
            codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            // With no holder, the codec is configured without a surface.
            codec.configure(format, holder == null ? null : holder.getSurface(), null, 0);
            this.currentState.set(PREPARED);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            // The state is left unchanged and false tells the caller.
            return false;
        }
    }

    public boolean start() {
        switch (currentState.get()) {
            case PREPARED:
                codec.start();
                currentState.set(STARTED);
                return true;
            case PAUSED:
                // Start on a paused decoder resumes it.
                return resume();
            default:
                return false;
        }
    }

    public boolean pause() {
        int currentState = this.currentState.get();
        if (currentState != STARTED && currentState != RESUMED)
            return false;
        // Only the state changes: the codec keeps running, and decode drops packets until resume.
        this.currentState.set(PAUSED);
        return true;
    }

    public boolean resume() {
        if (currentState.get() != PAUSED)
            return false;
        // RESUMED counts as playing, like STARTED, so decode takes packets again.
        currentState.set(RESUMED);
        return true;
    }

    public boolean stop() {
        int currentState = this.currentState.get();
        // Covers every state that holds a configured codec.
        if (currentState == PREPARED || currentState == STARTED
                || currentState == PAUSED || currentState == RESUMED) {
            codec.stop();
            this.currentState.set(STOPPED);
            return true;
        }
        return false;
    }

    public boolean release() {
        int currentState = this.currentState.get();
        // Stops first if needed, so release works from any state and always returns true.
        if (currentState != STOPPED && currentState != RELEASED)
            stop();
        if (codec != null)
            codec.release();
        codec = null;
        this.currentState.set(RELEASED);
        return true;
    }

    @Override
    public void decode(AVPacket packet, int user) {
        // Packets without data, and any packet while the state is not STARTED or RESUMED, are
        // dropped.
        if (packet == null || packet.getData() == null || !isPlaying())
            return;
        try {
            // Waits up to 10 ms for a free input buffer. If none comes, this packet is lost, but
            // ready output is still drained below.
            int index = codec.dequeueInputBuffer(timeoutUs);
            if (index >= 0) {
                ByteBuffer inputBuffer = codec.getInputBuffer(index);
                inputBuffer.clear();
                inputBuffer.put(packet.getData(), 0, packet.getSize());
                // MediaCodec takes microseconds, so pts is treated as milliseconds: pts 40 gives
                // 40,000. The long literal keeps the product from overflowing int.
                codec.queueInputBuffer(index, 0, packet.getSize(), packet.getPts() * 1000L, 0);
            }
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outputIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
            // Renders each frame ready now; any negative index, such as try-again-later or
            // format-changed, ends the loop. So a call ends with one wait of up to 10 ms.
            while (outputIndex >= 0) {
                // Rendering releases the frame to the surface.
                codec.releaseOutputBuffer(outputIndex, true);
                outputIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
            }
        } catch (Exception ex) {
            // A codec error, such as a wrong codec state or a packet larger than the input buffer,
            // is printed, and this packet is skipped.
            ex.printStackTrace();
        }
    }

    @Override
    public void setVideoSurface(@Nullable SurfaceHolder holder) {
        this.holder = holder;
    }

    @Override
    public void setAVVideoListener(@Nullable AVVideoListener listener) {
        this.listener = listener;
    }
}
