/*
 * Wraps an Android MediaCodec H.264 (AVC) encoder in a small state machine and turns raw frames
 * into AVPacket objects for registered listeners. prepare() takes the format from the
 * AVVideoListener's AVVideo or from the defaults, then creates and configures the codec, and
 * start() runs it. Each encode() call feeds one frame, drains every output buffer that becomes
 * ready, and hands each one to notifyListeners. The codec-config output is kept in video_info and
 * put in front of each key frame. Calls must go prepare, start, then encode; stop and release end
 * a session, and prepare can run again only after release.
 */
package com.lv.media.player.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.support.annotation.Nullable;

import com.lv.media.codec.FrameType;
import com.lv.media.codec.MediaType;
import com.lv.media.packet.AVPacket;
import com.lv.media.packet.AVVideo;
import com.lv.media.packet.AVVideoListener;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoHardEncoder implements VideoEncoder {
    private static final String TAG = "VideoHardEncoder";

    private static final boolean DEBUGGABLE = false;

    /**
     * Values held in currentState: INITIALIZED, then PREPARED and STARTED, with PAUSED and RESUMED
     * alternating, and finally STOPPED and RELEASED.
     */
    private static final int PREPARED_FUTURE = 1;
    private static final int PREPARED = 2;
    private static final int STARTED = 3;
    private static final int PAUSED = 4;
    private static final int RESUMED = 5;
    private static final int STOPPED = 6;
    private static final int RELEASED = 7;
    private static final int INITIALIZED = 0;
    /**
     * 1200 * 1024 = 1,228,800 bits per second, used when there is no AVVideo or its bitrate is 0
     * or less.
     */
    private static final int DEFAULT_ENCODE_BITRATE = 1200 * 1024;
    private static final int DEFAULT_ENCODE_FRAMERATE = 25;
    private static final int DEFAULT_ENCODE_WIDTH = 640;
    private static final int DEFAULT_ENCODE_HEIGHT = 480;
    private static final int DEFAULT_I_FRAME_INTERVAL_SECONDS = 1;
    /**
     * Wait of 10,000 microseconds (10 ms) for each dequeueInputBuffer and dequeueOutputBuffer call
     * in encode().
     */
    private static final int timeoutUs = 10 * 1000;

    /**
     * Latest codec-config output, put in front of each later key frame; replaced whenever the
     * codec emits a new one.
     */
    private byte[] video_info = null;

    private AtomicInteger currentState = new AtomicInteger(INITIALIZED);

    private MediaCodec codec = null;

    /**
     * Sent as KEY_COLOR_FORMAT in prepare(), so setColorFormat only matters if it is called before
     * that. encode() copies input bytes unchanged, so frames must already use this layout.
     */
    private int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;

    private int keyFrameIntervalSeconds = DEFAULT_I_FRAME_INTERVAL_SECONDS;

    private AVVideoListener listener = null;

    /**
     * Being a Set, a listener added twice still receives each packet once.
     */
    private Set<EncoderListener> encoderListeners = new HashSet<>();
    
    /**
     * Frames per second from the last prepare(), used as the divisor in the pts formula.
     */
    private int frameRate = 0;

    /**
     * Counts frames actually queued to the codec in this session. A frame dropped for lack of an
     * input buffer does not advance it.
     */
    private long frameCount = 0;


    public VideoHardEncoder() {
    }

    /** 是否正在编码 */
    public boolean isPlaying() {
        // Needs both a codec and a running state, so encode() drops frames while PREPARED, PAUSED
        // or STOPPED.
        final int state = currentState.get();
        return null != codec
                && (STARTED == state
                || RESUMED == state);
    }

    /** 是否已暂停编码 */
    public boolean isPaused() {
        return PAUSED == currentState.get();
    }

    /**
     * Builds the AVC format from the arguments plus colorFormat and keyFrameIntervalSeconds, then
     * creates and configures the encoder. On any exception it returns false and leaves
     * currentState as it was, so the public prepare() still accepts another attempt.
     */
    protected boolean prepare(int width, int height, int frameRate, int bitRate) {
        boolean result = true;
        final MediaFormat mediaFormat = MediaFormat.createVideoFormat(
                MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyFrameIntervalSeconds);

        // api-19之上才有的设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE,
                    MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        }

        // Kept for the pts formula in encode(). A zero frame rate makes that division throw, which
        // the catch there swallows, so every frame is dropped. Each session's clock starts at 0.
        this.frameRate = frameRate;
        this.frameCount = 0;

        try {
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            // Null surface and crypto: input arrives as byte arrays written into the input buffers
            // in encode().
            codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            currentState.set(PREPARED);
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Runs only from INITIALIZED or RELEASED, so a STOPPED encoder must go through release()
     * first. Width, height and frame rate come from the AVVideo unchecked; bitrate falls back
     * unless it is positive. With no listener, for example, the codec gets 640x480 at 25 fps and
     * 1,228,800 bps.
     */
    public boolean prepare() {
        int currentState = this.currentState.get();
        if (currentState == INITIALIZED || currentState == RELEASED) {
            AVVideo video = listener == null ? null : listener.getAVVideo();
            final int width = video == null ? DEFAULT_ENCODE_WIDTH : video.getWidth();
            final int height = video == null ? DEFAULT_ENCODE_HEIGHT : video.getHeight();
            final int frameRate = video == null ? DEFAULT_ENCODE_FRAMERATE : video.getFrameRate();
            final int bitRate = null != video && video.getBitrate() > 0 ? video.getBitrate() : DEFAULT_ENCODE_BITRATE;

            return prepare(width, height, frameRate, bitRate);
        }

        return false;
    }


    /**
     * From PREPARED it starts the codec; from PAUSED it acts as resume(). Any other state returns
     * false and does nothing.
     */
    public boolean start() {
        int currentState = this.currentState.get();
        switch (currentState) {
            case PREPARED:
                codec.start();
                this.currentState.set(STARTED);
                break;
            case PAUSED:
                return resume();
            default:
                return false;
        }

        return true;
    }

    /**
     * Only changes the state: the codec keeps running, and encode() drops every frame until
     * resume() or start().
     */
    public boolean pause() {
        int currentState = this.currentState.get();
        if (currentState != STARTED && currentState != RESUMED)
            return false;

        this.currentState.set(PAUSED);

        return true;
    }

    public boolean resume() {
        int currentState = this.currentState.get();
        if (currentState != PAUSED)
            return false;

        this.currentState.set(RESUMED);

        return true;
    }

    public boolean stop() {
        int currentState = this.currentState.get();
        if (currentState == PREPARED
                || currentState == STARTED
                || currentState == PAUSED
                || currentState == RESUMED) {
            codec.stop();

            this.currentState.set(STOPPED);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Always returns true and always ends RELEASED. From INITIALIZED, stop() returns false and
     * codec is null, so nothing is released.
     */
    public boolean release() {
        int currentState = this.currentState.get();
        if (currentState != STOPPED && currentState != RELEASED)
            stop();

        if (null != codec)
            codec.release();
        codec = null;
        this.currentState.set(RELEASED);

        return true;
    }

    @Override
    public void encode(byte[] data) {
        if (null == data || !isPlaying())
            return;

        try {
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            // Time in microseconds: 132 plus frameCount / frameRate seconds. For example, the
            // fourth frame at 25 fps (frameCount 3) gets 132 + 3,000,000 / 25 = 120,132.
            // frameCount is a long, so the multiplication is done in long arithmetic.
            final long pts = 132 + frameCount * 1000 * 1000 / frameRate;

            //从MediaCodec获取输入Buffer index
            int index = codec.dequeueInputBuffer(timeoutUs);
            // If no input buffer frees up within 10 ms, this frame is dropped but the output drain
            // below still runs.
            if (index >= 0) {
                ByteBuffer inputBuffer = inputBuffers[index];
                // clear() sets the position to 0 so put() writes from the start. Data larger than
                // the buffer throws BufferOverflowException, which the catch below prints.
                inputBuffer.clear();
                inputBuffer.put(data);
                codec.queueInputBuffer(index, 0, data.length, pts, 0);
                frameCount++;
            }

            //获取编码后的输出buffer
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outputIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
            byte[] outData = null;
            // Each wait is capped at timeoutUs, so one encode() call can emit zero, one or several
            // packets.
            while (outputIndex >= 0) {
                ByteBuffer outputBuffer = outputBuffers[outputIndex];
                // Copied into a fresh array because the buffer goes back to the codec at
                // releaseOutputBuffer.
                outData = new byte[bufferInfo.size];
                outputBuffer.get(outData);
                if (isCodecFlagConfig(bufferInfo.flags)) {
                    video_info = outData;
                } else if (isCodecFlagKeyFrame(bufferInfo.flags)) {
                    // A key-frame packet is the header followed by the frame: a 30-byte video_info
                    // and a 5000-byte frame give a 5030-byte packet.
                    byte[] keyframe = new byte[bufferInfo.size + video_info.length];
                    System.arraycopy(video_info, 0, keyframe, 0, video_info.length);
                    System.arraycopy(outData, 0, keyframe, video_info.length, outData.length);
                    // Packets carry their own frame's presentation time, in milliseconds.
                    notifyListeners(createPacket(keyframe, (int) (bufferInfo.presentationTimeUs / 1000), true));
                } else {
                    notifyListeners(createPacket(outData, (int) (bufferInfo.presentationTimeUs / 1000), false));
                }
                // Each dequeued buffer must be handed back, or the codec runs out of output
                // buffers.
                codec.releaseOutputBuffer(outputIndex, false);
                outputIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
            }
        } catch (Exception ex) {
            // Any codec error is printed and the frame's output is lost; nothing reaches the
            // listeners from this call.
            ex.printStackTrace();
        }

    }

    /**
     * Compares the whole flags value rather than testing a bit, and also accepts the value 10.
     */
    private boolean isCodecFlagConfig(int flag) {
        final int FLYME_BUFFER_FLAG_CODEC_CONFIG = 10;
        return MediaCodec.BUFFER_FLAG_CODEC_CONFIG == flag || FLYME_BUFFER_FLAG_CODEC_CONFIG == flag;
    }

    /**
     * Same whole-value comparison as the config check, also accepting the value 9.
     */
    private boolean isCodecFlagKeyFrame(int flag) {
        final int FLYME_BUFFER_FLAG_KEY_FRAME = 9;
        return MediaCodec.BUFFER_FLAG_KEY_FRAME == flag || FLYME_BUFFER_FLAG_KEY_FRAME == flag;
    }


    @Override
    public void setAVVideoListener(@Nullable AVVideoListener listener) {
        // Read only by prepare(), so a listener set later does not change the current session's
        // format.
        this.listener = listener;
    }

    @Override
    public void addEncoderListener(@Nullable EncoderListener listener) {
        if (null != listener)
            encoderListeners.add(listener);
    }

    public void setColorFormat(final int colorFormat) {
        this.colorFormat = colorFormat;
    }

    /**
     * pts here is in milliseconds. Key frames become VIDEO_I and the rest VIDEO_P; the stream
     * index is always 0.
     */
    private AVPacket createPacket(byte[] data, int pts, boolean key_frame) {
        AVPacket packet = new AVPacket();
        packet.setSize(data.length);
        packet.setData(data);
        packet.setPts(pts);
        packet.setFrameType(key_frame ? FrameType.VIDEO_I : FrameType.VIDEO_P);
        packet.setMediaType(MediaType.VIDEO);
        packet.setStreamIndex(0);
        return packet;
    }

    /**
     * Runs on the thread that called encode(). A listener that throws stops delivery to the
     * listeners after it.
     */
    private void notifyListeners(AVPacket packet) {
        if (null == packet)
            return;

        for (EncoderListener l : encoderListeners) {
            if (null != l)
                l.onEncode(packet);
        }
    }
}
