/*
 * Decodes AAC audio with an Android MediaCodec and passes the PCM output to an AudioTracker,
 * keeping its lifecycle in an atomic int state. prepare builds the codec from the listener's
 * AVAudio, or from built-in defaults when no format is available, and tells the tracker the output
 * format. Each decode call feeds one packet into the codec and drains every output buffer that is
 * ready at that moment, all on the calling thread. Pausing only pauses the tracker, and decode and
 * onDecode skip their work until resume.
 */
package com.lv.media.player.decoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.support.annotation.Nullable;

import com.lv.media.audio.AudioTracker;
import com.lv.media.audio.AudioTrackerFactory;
import com.lv.media.audio.OnAudioInferredListener;
import com.lv.media.packet.AVAudio;
import com.lv.media.packet.AVAudioListener;
import com.lv.media.packet.AVPacket;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioTrackDecoder implements AudioDecoder {

    private static final boolean DEBUGGABLE = false;
    private static final String TAG = "AudioTrackDecoder";

    private static final int INITIALIZED = 0;
    private static final int PREPARED_FUTURE = 1;
    private static final int PREPARED = 2;
    private static final int STARTED = 3;
    private static final int PAUSED = 4;
    private static final int RESUMED = 5;
    private static final int STOPPED = 6;
    private static final int RELEASED = 7;

    /**
     * Fallbacks used by prepare when the listener is null or reports no format; the bit rate is in
     * kbit/s.
     */
    private static final int DEFAULT_DECODE_SAMPLERATEINHZ = 44100;
    private static final int DEFAULT_DECODE_SAMPLEBITS = 16;
    private static final int DEFAULT_DECODE_CHANNELCOUNT = 1;
    private static final int DEFAULT_DECODE_KBITRATE = 128;

    /**
     * The value is in microseconds, so each dequeue waits at most 10 ms.
     */
    private static final int timeoutUs = 10000;
    private int profile;

    private MediaCodec codec;
    private AudioTracker audioTracker;
    private AVAudioListener listener;
    private AtomicInteger currentState = new AtomicInteger(INITIALIZED);

    public AudioTrackDecoder() {
        this(AudioManager.STREAM_MUSIC);
    }

    public AudioTrackDecoder(int streamType) {
        this.codec = null;
        this.audioTracker = AudioTrackerFactory.create(streamType);
        this.listener = null;
        // The AAC low-complexity profile, which prepare writes into the format.
        this.profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
    }

    public boolean isPlaying() {
        int currentState = this.currentState.get();
        return this.codec != null && (currentState == STARTED || currentState == RESUMED);
    }

    public boolean isPaused() {
        return currentState.get() == PAUSED;
    }

    /**
     * bitRate is in bit/s here. The format declares ADTS input and carries a fixed csd-0
     * codec-specific buffer. configure gets no surface, no crypto and no encode flag, so the codec
     * decodes into byte buffers. On any failure the half-built codec is released and nulled, and
     * the state stays as it was.
     */
    protected boolean prepare(int sampleRateInHz, int sampleBits, int bitRate, int channelCount) {
        int audioTrackerEncoding= AudioFormat.ENCODING_PCM_16BIT;
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRateInHz, channelCount);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_IS_ADTS, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, profile);
        ByteBuffer csd_0 = ByteBuffer.wrap(new byte[]{0x11, (byte) 0x90});
        format.setByteBuffer("csd-0", csd_0);
        try {
            this.codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            this.codec.configure(format, null, null, 0);
            OnAudioInferredListener trackerListener = this.audioTracker.getOnAudioInferredListener();
            // The tracker is set up for 16-bit PCM output.
            trackerListener.onAudioInferred(sampleRateInHz, sampleBits, channelCount, audioTrackerEncoding);
            this.currentState.set(PREPARED);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (this.codec != null) {
                this.codec.release();
                this.codec = null;
            }
            return false;
        }

        return true;
    }


    public boolean prepare() {
        int currentState = this.currentState.get();
        // Only INITIALIZED or RELEASED may prepare. PREPARED_FUTURE is never entered in this
        // class, so the defaults apply when no format is known.
        if (currentState != INITIALIZED && currentState != RELEASED) {
            return false;
        } else {
            AVAudio audio = this.listener == null ? null : this.listener.getAVAudio();
            int sampleRateInHz = audio == null ? DEFAULT_DECODE_SAMPLERATEINHZ : audio.getSampleRate();
            int sampleBits = audio == null ? DEFAULT_DECODE_SAMPLEBITS : audio.getSampleBits();
            int channelCount = audio == null ? DEFAULT_DECODE_CHANNELCOUNT : audio.getChannels();
            // A missing or non-positive bit rate falls back to 128. Example: a reported 96 becomes
            // 96000 bit/s; no AVAudio at all gives 44100 Hz, 16 bits, 1 channel and 128000 bit/s.
            int kBitRate = audio == null ? DEFAULT_DECODE_KBITRATE : (audio.getBitRate() > 0 ? audio.getBitRate() : DEFAULT_DECODE_KBITRATE);
            return this.prepare(sampleRateInHz, sampleBits, kBitRate * 1000, channelCount);
        }
    }

    public boolean start() {
        int currentState = this.currentState.get();
        switch (currentState) {
            case PREPARED:
                // The codec starts before the tracker. From PAUSED, start delegates to resume, and
                // any other state returns false.
                this.codec.start();
                this.audioTracker.start();
                this.currentState.set(STARTED);
                return true;
            case PAUSED:
                return this.resume();
        }
        return false;
    }

    public boolean pause() {
        int currentState = this.currentState.get();
        if (currentState == STARTED || currentState == RESUMED) {
            // The codec keeps running and only the tracker pauses; isPlaying turns false, so
            // decode drops packets until resume.
            this.audioTracker.pause();
            this.currentState.set(PAUSED);
            return true;
        } else {
            return false;
        }
    }

    public boolean resume() {
        if (this.currentState.get() != PAUSED) {
            return false;
        } else {
            this.audioTracker.resume();
            this.currentState.set(RESUMED);
            return true;
        }
    }

    public boolean stop() {
        int currentState = this.currentState.get();
        if (currentState == PREPARED || currentState == STARTED || currentState == PAUSED || currentState == RESUMED) {
            // Reached only in states where prepare succeeded, so codec is non-null here.
            this.codec.stop();
            this.audioTracker.stop();
            this.currentState.set(STOPPED);
            return true;
        } else {
            return false;
        }
    }

    public boolean release() {
        int currentState = this.currentState.get();
        if (currentState != STOPPED && currentState != RELEASED) {
            this.stop();
        }
        // codec is null after a failed prepare or an earlier release; nulling it keeps isPlaying
        // false until the next prepare.
        if (this.codec != null) {
            this.codec.release();
        }

        this.codec = null;
        this.currentState.set(RELEASED);
        return true;
    }

    public void decode(AVPacket packet, int user) {

        // Invalid packets, and every packet received while not STARTED or RESUMED, are dropped
        // without touching the codec.
        if (this.isValidPacket(packet) && this.isPlaying()) {
            try {
                ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
                ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
                int inputBufferIndex = codec.dequeueInputBuffer(timeoutUs);
                // If no input buffer frees up within the timeout, the packet is dropped, but any
                // ready output is still drained.
                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuffer = codecInputBuffers[inputBufferIndex];
                    inputBuffer.clear();
                    inputBuffer.put(packet.getData(), 0, packet.getSize());
                    // The packet is queued with presentation time 0 and no flags.
                    codec.queueInputBuffer(inputBufferIndex,
                            0,
                            packet.getSize(),
                            0,
                            0);
                }

                final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
                // Drains until dequeueOutputBuffer returns a negative value, which includes the
                // timeout, so the last wait can add up to 10 ms to each call.
                while (outputBufferIndex >= 0) {
                    ByteBuffer outputBuffer = codecOutputBuffers[outputBufferIndex];
                    // Each buffer is copied into a fresh array of exactly bufferInfo.size bytes,
                    // so the codec buffer can be released at once; false means it is not rendered
                    // to a surface.
                    final byte[] chunk = new byte[bufferInfo.size];
                    outputBuffer.get(chunk); // Read the buffer all at once
                    outputBuffer.clear(); // Reset the buffer before handing it back to the codec
                    this.onDecode(chunk, bufferInfo.size);
                    codec.releaseOutputBuffer(outputBufferIndex, false);
                    outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
                }
            } catch (Exception e) {
                // Errors are printed and swallowed so the caller's decoding loop keeps running.
                e.printStackTrace();
            }
        }
    }


    private boolean isValidPacket(@Nullable AVPacket packet) {
        return packet != null && packet.getData() != null && packet.getSize() > 0;
    }

    private void onDecode(byte[] data, int size) {
        if (data != null && size > 0 && this.isPlaying()) {
            // Each chunk goes to the tracker whole, from offset 0, and only while playing.
            this.audioTracker.getOnAudioTrackerListener().onAudioTracker(data, 0, size);
        }
    }

    public void setAVAudioListener(@Nullable AVAudioListener listener) {
        this.listener = listener;
    }
}
