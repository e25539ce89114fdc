/*
 * Turns raw audio and video callbacks into Packet objects and delivers them to a PacketHandler.
 * Each callback builds the context and packet through PacketUtil, taking the bytes either from the
 * array it is given or from the factory's shared direct buffer. With the packet queue on, packets
 * go into a PacketQueue whose MaxVideoPacketPolicy calls back into isVideoPacket here. A thread
 * started by startup then drains the queue into the handler until shutdown. The shutdown flag
 * starts true, so nothing is accepted before startup or after shutdown.
 */
package com.gallatec.meeting.interactive;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lv.media.codec.CodecCapabilities;
import com.lv.media.core.DirectBufferFactory;
import com.lv.media.packet.AVContext;
import com.lv.media.packet.AVPacket;
import com.lv.media.packet.PacketQueue;
import com.lv.media.packet.PacketQueueBuilder;
import com.lv.media.packet.policy.MaxVideoPacketPolicy;
import com.lv.media.packet.policy.VideoPacketPolicyListener;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

class PacketReceiverImpl implements PacketReceiver, VideoPacketPolicyListener<Packet> {

    public PacketReceiverImpl(@Nullable DirectBufferFactory factory) {
        this.factory = factory;

        // Starts true so that isAvailable is false and onPacketEnqueue drops packets until startup
        // is called.
        shutdown = new AtomicBoolean(true);
        usePacketQueue = new AtomicBoolean(true);
        if (usePacketQueue.get()) {
            // Limits of 90 and 30 video packets; this receiver is passed as the listener, which
            // lets the policy tell video from audio through isVideoPacket.
            MaxVideoPacketPolicy<Packet> packetPolicy = new MaxVideoPacketPolicy<>(
                    MAX_VIDEO_PACKETS, MIN_AVAILABLE_VIDEO_PACKETS, this
            );
            packetQueue = new PacketQueueBuilder()
                    .addPacketQueueListener(packetPolicy)
                    .setPacketQueuePolicy(packetPolicy)
                    .build();
        }

        CodecCapabilities.LOADER.isAvailable();
    }

    public void setPacketHandler(@Nullable PacketHandler handler) {
        this.handler = handler;
    }

    @Override
    @Nullable
    public ByteBuffer getByteBuffer() {
        // Returns null when no factory was given; in that case the buffer-only callbacks drop
        // every frame.
        return factory == null ? null : factory.getByteBuffer();
    }

    @Override
    public void onVideoCallback(int userID, char roomID,
                                int codec, int width, int height,
                                int frameRate, int bitRate, long duration,
                                int index, int type, int frame,
                                int pts, byte[] data, int size) {
        // A null array or a size of zero or less carries no frame, so nothing is queued.
        if (data == null || size <= 0) {
            return;
        }

        AVContext context = PacketUtil.getAvVideo(codec, width, height, frameRate, bitRate, duration);
        AVPacket packet = PacketUtil.getAvPacket(index, type, frame, pts, data, size);
        onPacketEnqueue(PacketUtil.getPacket(userID, context, packet), type);
    }

    @Override
    public void onVideoCallback(int userID, char roomID,
                                int codec, int width, int height,
                                int frameRate, int bitRate, long duration,
                                int index, int type, int frame,
                                int pts, int size) {
        if (factory == null || size <= 0) {
            return;
        }

        ByteBuffer buffer = factory.getByteBuffer();
        // The frame must fit in the buffer: with a capacity of 4096 and a size of 5000, the method
        // returns here and the buffer is not cleared.
        if (buffer == null || size > buffer.capacity()) {
            return;
        }

        // Copies the bytes out so the packet keeps its own data after the shared buffer is cleared
        // and reused.
        byte[] data = new byte[size];
        buffer.get(data, 0, size);

        AVContext context = PacketUtil.getAvVideo(codec, width, height, frameRate, bitRate, duration);
        AVPacket packet = PacketUtil.getAvPacket(index, type, frame, pts, data, size);
        onPacketEnqueue(PacketUtil.getPacket(userID, context, packet), type);

        ((Buffer) buffer).clear();
    }

    @Override
    public void onAudioCallback(int userID, char roomID,
                                int codec, int sampleRate, int sampleBits,
                                int kBitRate, int channels, long duration,
                                int index, int type, int frame,
                                int pts, byte[] data, int size) {
        if (data == null || size <= 0) {
            return;
        }

        AVContext context = PacketUtil.getAvAudio(codec, sampleRate, sampleBits, kBitRate, channels, duration);
        AVPacket packet = PacketUtil.getAvPacket(index, type, frame, pts, data, size);
        onPacketEnqueue(PacketUtil.getPacket(userID, context, packet), type);
    }

    @Override
    public void onAudioCallback(int userID, char roomID,
                                int codec, int sampleRate, int sampleBits,
                                int kBitRate, int channels, long duration,
                                int index, int type, int frame,
                                int pts, int size) {
        if (factory == null || size <= 0) {
            return;
        }

        ByteBuffer buffer = factory.getByteBuffer();
        // Same rule as the video path: the buffer must exist and hold at least size bytes.
        if (buffer == null || size > buffer.capacity()) {
            return;
        }

        byte[] data = new byte[size];
        buffer.get(data, 0, size);

        AVContext context = PacketUtil.getAvAudio(codec, sampleRate, sampleBits, kBitRate, channels, duration);
        AVPacket packet = PacketUtil.getAvPacket(index, type, frame, pts, data, size);
        onPacketEnqueue(PacketUtil.getPacket(userID, context, packet), type);

        ((Buffer) buffer).clear();
    }

    public boolean isAvailable() {
        return !shutdown.get();
    }

    /**
     * The flag is cleared before the thread starts, because the thread's loop exits as soon as
     * isAvailable is false.
     */
    public void startup() {
        shutdown.set(false);

        if (usePacketQueue.get()) {
            Thread producer = new Thread(producer_thread);
            producer.start();
        }
    }

    /**
     * Only sets the flag; the queue thread sees it at its next loop check, leaves the loop and
     * clears the queue.
     */
    public void shutdown() {
        shutdown.set(true);
    }

    public void onPacketEnqueue(Packet packet, int mediaType) {
        // Packets are dropped while shut down; otherwise they are queued or, without the queue,
        // handed to the handler on the caller's thread.
        if (packet == null || !isAvailable()) {
            return;
        }

        if (usePacketQueue.get()) {
            packetQueue.enqueue(packet);
        }
        else {
            // Read once, so a handler set to null meanwhile is not called.
            PacketHandler handler = this.handler;
            if (handler != null) {
                handler.onPacket(packet);
            }
        }
    }

    @Override
    public boolean isVideoPacket(@NonNull Packet packet) {
        return PacketUtil.isVideoPacket(packet);
    }

    private Runnable producer_thread = new Runnable() {
        @Override
        public void run() {
            while (isAvailable()) {
                Packet packet = packetQueue.obtain();
                // Read once per pass so the null check and the call use the same handler; a packet
                // taken while no handler is set is not delivered.
                PacketHandler handler = PacketReceiverImpl.this.handler;
                if (packet != null && handler != null) {
                    handler.onPacket(packet);
                    try {
                        // A 3 ms pause after each delivered packet caps delivery at about 333
                        // packets a second, before counting time spent in the handler.
                        Thread.sleep(SLEEP_MILLIS);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                try {
                    // With nothing to deliver, the loop waits 3 ms before polling again instead of
                    // spinning.
                    Thread.sleep(SLEEP_MILLIS);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Runs once the loop ends after shutdown and discards packets still waiting.
            packetQueue.clear();
        }
    };

    private static final int MAX_VIDEO_PACKETS = 90;
    private static final int MIN_AVAILABLE_VIDEO_PACKETS = 30;
    private static final int SLEEP_MILLIS = 3;

    private DirectBufferFactory factory;
    /**
     * Volatile because it may be written on one thread and read by the queue thread.
     */
    private volatile PacketHandler handler;

    private AtomicBoolean shutdown;
    private AtomicBoolean usePacketQueue;
    private PacketQueue<Packet> packetQueue;
}
