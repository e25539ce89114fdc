/*
 * Feeds live packets to an ijk media player as its streaming data source and sends audio packets
 * to a separate software decoder. onPacket splits incoming packets by media type: video goes into
 * a policy-bounded packet queue that readAt drains, and audio goes to the VideoView's
 * AudioDecoder. Playback of each stream is started by posting messages through an EventHandler, so
 * the start calls on the view and the decoder run on the handler's looper thread rather than on
 * the packet thread. setVideoView must be called first; until then onPacket drops every packet.
 */
package com.gallatec.meeting.player;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gallatec.meeting.interactive.Packet;
import com.gallatec.meeting.interactive.PacketHandler;
import com.gallatec.meeting.interactive.PacketUtil;
import com.lv.media.codec.AACDecoderUtil;
import com.lv.media.codec.MediaType;
import com.lv.media.packet.AVAudio;
import com.lv.media.packet.AVAudioListener;
import com.lv.media.packet.AVPacket;
import com.lv.media.packet.PacketQueue;
import com.lv.media.packet.PacketQueueBuilder;
import com.lv.media.packet.policy.MaxVideoPacketPolicy;
import com.lv.media.packet.policy.VideoPacketPolicyListener;
import com.lv.media.player.decoder.AudioDecoder;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class MediaDataSource implements IMediaDataSource, PacketHandler, VideoPacketPolicyListener<Packet> {

    /**
     * Handed to MaxVideoPacketPolicy as its maximum and minimum-available video packet counts; the
     * policy classifies packets by calling back into this class's isVideoPacket.
     */
    private static final int MAX_VIDEO_PACKETS = 50;
    private static final int MIN_AVAILABLE_VIDEO_PACKETS = 5;

    private VideoView videoView;


    private PacketQueue<Packet> packetQueue;
    /**
     * Packet currently being served to readAt, with latestReadPos as the next byte index in its
     * data; both return to null and 0 once the packet is fully consumed.
     */
    private Packet latestPacket = null;
    private int latestReadPos = 0;

    /**
     * Static, so every instance shares it: each constructor replaces it, close and clear empty it,
     * and ReadAACFileThread polls it.
     */
    private static Queue<Packet> AudioPacketQueue;

    private OnEventListener onEventListener = new OnEventListener() {

        @Override
        public void onVideoStart() {
            if (videoView != null) {
                videoView.start();
            }
        }

        @Override
        public void onAudioStart(@NonNull final AVAudio audio) {

            if(videoView!=null){
                final AudioDecoder audioSoftDecoder = videoView.audioDecoder;

                if (audioSoftDecoder != null) {
                    audioSoftDecoder.setAVAudioListener(new AVAudioListener() {
                        @Nullable
                        @Override
                        public AVAudio getAVAudio() {
                            return audio;
                        }
                    });
                    audioSoftDecoder.prepare();
                    audioSoftDecoder.start();
                }
            }
        }
    };
    /**
     * Created during construction, so the default Handler constructor binds it to the constructing
     * thread's looper and both listener callbacks run there.
     */
    private EventHandler handler = new EventHandler(onEventListener);

    public MediaDataSource() {
        MaxVideoPacketPolicy<Packet> packetPolicy
                = new MaxVideoPacketPolicy<>(MAX_VIDEO_PACKETS, MIN_AVAILABLE_VIDEO_PACKETS, this);
        packetQueue = new PacketQueueBuilder()
                .addPacketQueueListener(packetPolicy)
                .setPacketQueuePolicy(packetPolicy)
                .build();
        AudioPacketQueue = new LinkedBlockingQueue<>();
    }

    protected void setVideoView(@NonNull VideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        int length;
        if (isAvailablePacket(latestPacket)) {
            length = readFromLatestPacket(position, buffer, offset, size);
        } else {
            length = readFromPacketQueue(position, buffer, offset, size);
        }
        return length;
    }

    @Override
    public long getSize() throws IOException {
        return 0;
    }

    @Override
    public void close() throws IOException {
        // Drops queued video and audio packets and clears the audio thread flag.
        packetQueue.clear();

        AudioThreadRunning = false;
        AudioPacketQueue.clear();
    }

    protected void onVideoPacket(@NonNull Packet packet) {
        if (videoView != null) {
            packetQueue.enqueue(packet);

            //启动ijk-MeadiaPlayer
            if (!videoView.isPlaying()) {
                // Posted for every video packet that arrives while the view is not playing, so
                // several start messages can queue before playback begins.
                handler.startVideo();
            }
        }
    }

    protected void onAudioPacket(@NonNull Packet packet) {
        if (videoView != null) {

            // Relies on VideoView having created audioDecoder; unlike the listener path this
            // reference is not null-checked.
            final AudioDecoder audioSoftDecoder = videoView.audioDecoder;

            // The first audio packet only starts the decoder, using its context as the AVAudio
            // description, and is not itself decoded; later packets are decoded with their id.
            if (!audioSoftDecoder.isPlaying()) {
                handler.startAudio((AVAudio) packet.getContext());
            } else {
                audioSoftDecoder.decode(packet.getPacket(), packet.getId());
            }

        }
    }

    @Override
    public void onPacket(@NonNull Packet packet) {
        if (videoView != null) {
            AVPacket pkt = packet.getPacket();
            if (pkt != null) {
                MediaType mediaType = pkt.getMediaType();
                if (mediaType != null) {
                    if (MediaType.VIDEO == mediaType) {
                        onVideoPacket(packet);
                    } else if (MediaType.AUDIO == mediaType) {
                        onAudioPacket(packet);
                    }
                }
            }
        }
    }


    /**
     * Unlike close, leaves the audio thread flag unchanged.
     */
    public void clear() {
        packetQueue.clear();
        AudioPacketQueue.clear();
    }

    @Override
    public boolean isVideoPacket(@NonNull Packet packet) {
        return PacketUtil.isVideoPacket(packet);
    }

    private boolean isAvailablePacket(Packet packet) {
        return packet != null && packet.getPacket() != null && packet.getPacket().getData() != null;
    }

    protected int readFromLatestPacket(long position, byte[] buffer, int offset, int size) {
        // The packet length comes from getSize rather than the data array's length, so the two
        // must agree for the copy to stay in bounds.
        int start = latestReadPos;
        int length = latestPacket.getPacket().getSize();
        int available = length - start;
        // When the remaining bytes fit, the rest of the packet is copied and the packet is
        // released; otherwise exactly size bytes are copied and the cursor advances.
        if (available <= size) {
            System.arraycopy(latestPacket.getPacket().getData(), start, buffer, 0, available);
            latestPacket = null;
            latestReadPos = 0;
        } else {
            System.arraycopy(latestPacket.getPacket().getData(), start, buffer, 0, size);
            latestReadPos += size;
            available = size;
        }
        return available;
    }

    protected int readFromPacketQueue(long position, byte[] buffer, int offset, int size) {
        int length = 0;
        // The obtained packet becomes the current packet with its cursor at 0 before the first
        // chunk is read from it.
        Packet packet = packetQueue.obtain();
        if (isAvailablePacket(packet)) {
            latestPacket = packet;
            latestReadPos = 0;
            length = readFromLatestPacket(position, buffer, offset, size);
        }
        return length;
    }

    private interface OnEventListener {
        void onVideoStart();

        void onAudioStart(@NonNull AVAudio audio);
    }

    private boolean AudioThreadRunning;

    /**
     * Static, so it holds no implicit reference to the outer source; the listener is passed in
     * explicitly.
     */
    private static class EventHandler extends Handler {

        private OnEventListener listener;

        private static final int EVENT_START_VIDEO = 100;
        private static final int EVENT_START_AUDIO = 101;

        public EventHandler(@Nullable OnEventListener listener) {
            this.listener = listener;

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (listener != null) {
                switch (msg.what) {
                    case EVENT_START_VIDEO:
                        listener.onVideoStart();
                        break;
                    case EVENT_START_AUDIO:
                        // The message object is expected to be the AVAudio set by startAudio.
                        listener.onAudioStart((AVAudio) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }

        public void startVideo() {
            this.sendEmptyMessage(EVENT_START_VIDEO);
        }

        public void startAudio(@NonNull AVAudio audio) {
            // obtainMessage takes a pooled Message already targeted at this handler.
            Message message = obtainMessage();
            message.what = EVENT_START_AUDIO;
            message.obj = audio;
            sendMessage(message);
        }
    }

    /**
     * Polls the shared audio queue, decodes each packet's bytes through AACDecoderUtil and appends
     * the same bytes to a file, idling 20 ms whenever the queue is empty.
     */
    public class ReadAACFileThread extends Thread {
        private boolean isFinish = false;

        private int FRAME_MAX_LEN = 100 * 1024;
        private int PRE_FRAME_TIME = 20;
        private int count = 0;

        private AACDecoderUtil audioUtil;
        OutputStream out;

        public ReadAACFileThread() {


            // The decoder is started here, so it is already running before run begins.
            audioUtil = new AACDecoderUtil();
            audioUtil.start();
        }

        public void run() {
            super.run();
            int frameLen = 0;
            try {
                while (!isFinish) {
                    ++frameLen;
                    Packet poll =AudioPacketQueue.poll();

                    if(poll != null){
                        byte[] bytes = poll.getPacket().getData();
                        int readLen = bytes.length;
                        audioUtil.decode(bytes, 0, readLen);
                        writeBytesToFile(bytes);
                    }else {
                        sleepThread(20);
                    }

                    // Stops after 2000 loop passes, counting empty polls too; with an empty queue
                    // that is about 40 seconds of 20 ms sleeps.
                    if(frameLen > (50*40)){
                        closeStream();
                        isFinish = true;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                closeStream();
            }
            // Reached both on normal finish and after an exception, so the decoder is always
            // stopped when run exits.
            audioUtil.stop();
        }

        public void writeBytesToFile(byte[] buff) throws IOException {

            // The file stream is opened on the first packet and reused for later ones.
            if(out==null)
            out = new FileOutputStream("/storage/sdcard0/A_Sample/aac.aac");
            InputStream input = new ByteArrayInputStream(buff);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            input.close();
        }
        public void closeStream(){
            if(out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 找到第一个帧头
         *
         * @param buffer
         * @param frameBegin 查找的起始位置
         * @param frameEnd   查找的最大极限位置
         * @return 帧头位置， -1表示没有找到
         */
        private int findHead(byte[] buffer, int frameBegin, int frameEnd) {
            //找到第一个帧头   FF   F1   tag区
            int i;
            for (i = frameBegin; i <= frameEnd; i++) {
                if (isHead(buffer, i))//已经找到帧头
                    break;
            }
            if (i == frameEnd)
                return -1;
            else
                return i;
        }

        /* 根据AAC文档，帧头标志为
         *  1111 1111 1111             (A,B)
           ID                         (C)
           Layer                      (C)
           protect_bit                (C)
           Profile                    (D)
           sampling_frequency_index   (D)
           private_bit                (D)
           channel_configuration      (D)-(F)
         */
        private boolean isHead(byte[] buffer, int i) {
            boolean result = false;
            // Reads buffer[i + 1] and buffer[i + 3], so i must be at most the buffer length minus
            // 4.
            if (buffer[i] == (byte) 0xFF) {
                if ((buffer[i + 1] == (byte) 0xF1)) {
                    if (buffer[i + 3] == (byte) 0x80) {
                        result = true;
                    }
                }
            }
            return result;
        }

        /**
         * 休眠一下
         *
         * @param start 线程开头的getCurrentTime
         * @param end   线程结尾的getCurrentTime
         */
        private void sleepThread(long start, long end) {
            // Sleeps only for what is left of PRE_FRAME_TIME after the work measured between start
            // and end; e.g. 8 ms of work gives a 12 ms sleep and 25 ms gives none.
            long time = PRE_FRAME_TIME - (end - start);
            if (time > 0) {
                try {
                    sleep(time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        private void sleepThread(long time) {

            // Non-positive times return at once without sleeping.
            if (time > 0) {
                try {
                    sleep(time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
