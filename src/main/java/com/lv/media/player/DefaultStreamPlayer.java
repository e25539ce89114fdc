/*
 * Plays a stream by routing each packet, by media type, to one of two worker threads. Each thread
 * owns its own packet queue and feeds one decoder: a VideoHardDecoder bound to the surface, or an
 * AudioTrackDecoder. The lifecycle methods drive both decoders and both threads together and
 * record a StreamPlayerState, which decode checks so that packets are only accepted while started
 * or resumed. Calls must follow setVideoSurface, then prepare, then start. Lifecycle failures are
 * rethrown as unchecked exceptions, while enqueue failures are dropped.
 */
package com.lv.media.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;

import com.lv.media.packet.AVPacket;
import com.lv.media.packet.AVPacketListener;
import com.lv.media.packet.PacketQueue;
import com.lv.media.packet.PacketQueueBuilder;
import com.lv.media.player.decoder.AudioDecoder;
import com.lv.media.player.decoder.AudioTrackDecoder;
import com.lv.media.player.decoder.Decoder;
import com.lv.media.player.decoder.VideoDecoder;
import com.lv.media.player.decoder.VideoHardDecoder;

/**
 * **DefaultStreamPlayer**
 * <p>
 * Stream player instance of a data stream.
 * <p>
 */
final class DefaultStreamPlayer implements StreamPlayer, Cleaner {
    private VideoDecoder videoDecoder;
    private AudioDecoder audioDecoder;
    private StreamPlayerState state;
    private PlayerThread audioThread;
    private PlayerThread videoThread;
    private AVPacketListener listener;
    private SurfaceHolder holder;

    /**
     * Construct a new stream player and bind it to a stream receiver instance to retrieve the
     * packets to decode when needed.
     *
     * @param listener instance of {@link AVPacketListener} used to retrieve a packet when needed.
     */
    public DefaultStreamPlayer(@NonNull AVPacketListener listener) {
        this.listener = listener;
        setState(StreamPlayerState.INITIALIZED);
    }

    @Override
    public void setVideoSurface(SurfaceHolder holder) {
        // Only prepare reads this field, so it must be set before prepare for the surface to reach
        // the video decoder.
        this.holder = holder;
    }

    @Override
    public boolean isPlaying() {
        // PAUSED counts as not playing, so decode drops packets while paused instead of queuing
        // them.
        return state == StreamPlayerState.STARTED || state == StreamPlayerState.RESUMED;
    }

    @Override
    public void prepare() {
        try {
            videoDecoder = new VideoHardDecoder();
            // Each decoder gets its own thread and queue, so audio and video packets are decoded
            // independently of each other.
            videoThread = new PlayerThread(videoDecoder);
            videoDecoder.setVideoSurface(holder);
            videoDecoder.setAVVideoListener(listener);
            videoDecoder.prepare();

            audioDecoder = new AudioTrackDecoder();
            audioThread = new PlayerThread(audioDecoder);
            audioDecoder.setAVAudioListener(listener);
            audioDecoder.prepare();

            // The state changes only after every step has succeeded; an exception leaves the
            // previous state in place.
            setState(StreamPlayerState.PREPARED);
        } catch (Exception throwable) {
            handleThrowable(throwable);
        }
    }

    @Override
    public void start() {
        try {
            // A Thread can be started only once, so calling start again, or after stop, throws
            // IllegalThreadStateException, which is rethrown. A new prepare creates fresh threads.
            videoThread.start();
            audioThread.start();
            videoDecoder.start();
            audioDecoder.start();

            setState(StreamPlayerState.STARTED);
        } catch (Exception throwable) {
            handleThrowable(throwable);
        }
    }

    @Override
    public void pause() {
        try {
            // The threads keep polling while paused; decode refuses new packets, so the queues
            // only drain.
            videoDecoder.pause();
            audioDecoder.pause();

            setState(StreamPlayerState.PAUSED);
        } catch (Exception throwable) {
            handleThrowable(throwable);
        }
    }

    @Override
    public void resume() {
        try {
            videoDecoder.resume();
            audioDecoder.resume();

            setState(StreamPlayerState.RESUMED);
        } catch (Exception throwable) {
            handleThrowable(throwable);
        }
    }

    @Override
    public void stop() {
        try {
            // shutdown only sets a flag and the threads are not joined. Each thread exits after
            // its current packet and then clears its queue.
            videoThread.shutdown();
            audioThread.shutdown();
            videoDecoder.stop();
            audioDecoder.stop();

            setState(StreamPlayerState.STOPPED);
        } catch (Exception throwable) {
            handleThrowable(throwable);
        }
    }

    @Override
    public void release() {
        try {
            // A player released without stop() ends its threads here too.
            videoThread.shutdown();
            audioThread.shutdown();
            videoDecoder.release();
            audioDecoder.release();

            setState(StreamPlayerState.RELEASED);
        } catch (Exception throwable) {
            handleThrowable(throwable);
        }
    }

    @Override
    public void decode(@Nullable AVPacket packet) {
        // Null packets, and any packet outside STARTED or RESUMED, are dropped. Packets of other
        // media types fall to the default branch and are dropped too.
        if (packet != null && isPlaying()) {
            try {
                switch (packet.getMediaType()) {
                    case AUDIO:
                        if (audioThread != null) {
                            audioThread.enqueue(packet);
                        }
                        break;
                    case VIDEO:
                        if (videoThread != null) {
                            videoThread.enqueue(packet);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception throwable) {
                // ignore is true, so any failure while enqueuing is swallowed and the caller
                // carries on.
                handleThrowable(throwable, true);
            }
        }
    }

    @Override
    public void clear() {
        // The null checks let clear run before prepare without any effect.
        if (audioThread != null) {
            audioThread.clear();
        }
        if (videoThread != null) {
            videoThread.clear();
        }
    }

    private void setState(StreamPlayerState state) {
        this.state = state;
    }

    private void handleThrowable(Throwable throwable) {
        handleThrowable(throwable, false);
    }

    /**
     * RuntimeExceptions are rethrown unchanged and checked ones are wrapped, so callers of the
     * lifecycle methods only ever see unchecked exceptions.
     */
    private void handleThrowable(Throwable throwable, boolean ignore) {
        if (ignore) {
            return;
        } else if (throwable instanceof RuntimeException) {
            throw (RuntimeException) throwable;
        } else {
            throw new RuntimeException(throwable);
        }
    }

    private class PlayerThread extends Thread {

        private static final int SLEEP_MILLIS = 1;

        private final PacketQueue<AVPacket> queue;

        private Decoder decoder;
        /**
         * volatile, so a flag set from the caller's thread is seen by the loop in run.
         */
        private volatile boolean shutdown;

        public PlayerThread(Decoder decoder) {
            this.decoder = decoder;
            this.queue = new PacketQueueBuilder().build();
        }

        @Override
        public void run() {
            // Polls the queue and decodes each packet with user value 0; when the queue is empty
            // it sleeps 1 ms rather than spinning.
            while (!shutdown) {
                final AVPacket packet = queue.obtain();
                if (packet != null) {
                    decoder.decode(packet, 0);
                } else {
                    try {
                        Thread.sleep(SLEEP_MILLIS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Packets still queued after shutdown are discarded, not decoded.
            queue.clear();
        }

        public void enqueue(@NonNull AVPacket packet) {
            queue.enqueue(packet);
        }

        public void shutdown() {
            shutdown = true;
        }

        public void clear() {
            queue.clear();
        }
    }
}
