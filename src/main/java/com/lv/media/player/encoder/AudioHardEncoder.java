/*
 * Encodes 16-bit PCM to AAC LC with a MediaCodec encoder and passes each frame, with a seven-byte
 * ADTS header in front, to every added EncoderListener as an AVPacket. prepare() reads the format
 * from the AVAudioListener, or uses 44100 Hz mono at 64 kbit/s when there is none, and configures
 * the codec. After start(), each encode() call feeds one input buffer and drains the ready output
 * buffers on the caller's thread. currentState controls every call: encode() does nothing unless
 * the state is STARTED or RESUMED, and a STOPPED encoder must be released before prepare() will
 * run again.
 */
package com.lv.media.player.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.support.annotation.Nullable;

import com.lv.media.codec.FrameType;
import com.lv.media.codec.MediaType;
import com.lv.media.packet.AVAudio;
import com.lv.media.packet.AVAudioListener;
import com.lv.media.packet.AVPacket;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AAC encoder on MediaCodec, with the same state machine as VideoHardEncoder. Each encoded frame
 * gets an ADTS header, so every packet can be decoded on its own.
 */
public class AudioHardEncoder implements AudioEncoder {

    private static final int INITIALIZED = 0;
    private static final int PREPARED = 2;
    private static final int STARTED = 3;
    private static final int PAUSED = 4;
    private static final int RESUMED = 5;
    private static final int STOPPED = 6;
    private static final int RELEASED = 7;
    private static final int DEFAULT_SAMPLE_RATE = 44100;
    private static final int DEFAULT_CHANNELS = 1;
    private static final int DEFAULT_KBIT_RATE = 64;
    private static final int ADTS_HEADER_SIZE = 7;
    /**
     * In microseconds: each dequeue call in encode() waits at most 10 ms for a buffer.
     */
    private static final int timeoutUs = 10 * 1000;
    /**
     * Indexed by writeAdtsHeader(): a rate's position in this table is its ADTS sampling frequency
     * index, so 44100 is index 4.
     */
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350};

    private AtomicInteger currentState = new AtomicInteger(INITIALIZED);
    private MediaCodec codec = null;
    private AVAudioListener listener = null;
    private Set<EncoderListener> encoderListeners = new HashSet<>();
    private int sampleRate;
    private int channels;
    /**
     * Samples per channel queued so far, the clock that each input timestamp is derived from; only
     * encode() changes it, so stop() and prepare() do not reset it.
     */
    private long sampleCount = 0;

    public boolean isPlaying() {
        final int state = currentState.get();
        return null != codec && (STARTED == state || RESUMED == state);
    }

    public boolean isPaused() {
        return PAUSED == currentState.get();
    }

    public boolean prepare() {
        int currentState = this.currentState.get();
        if (currentState != INITIALIZED && currentState != RELEASED) {
            return false;
        }
        AVAudio audio = listener == null ? null : listener.getAVAudio();
        sampleRate = audio == null ? DEFAULT_SAMPLE_RATE : audio.getSampleRate();
        channels = audio == null ? DEFAULT_CHANNELS : audio.getChannels();
        // The listener's bit rate is in kbit/s and is used only when positive; it is multiplied by
        // 1000 below, so 64 becomes 64000 bit/s.
        final int kBitRate = audio != null && audio.getBitRate() > 0 ? audio.getBitRate() : DEFAULT_KBIT_RATE;

        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, kBitRate * 1000);
        try {
            // If the codec cannot be created or configured, the state stays as it was and
            // prepare() returns false.
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            this.currentState.set(PREPARED);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public boolean start() {
        switch (currentState.get()) {
            case PREPARED:
                codec.start();
                currentState.set(STARTED);
                return true;
            // From PAUSED, start() only resumes, because pause() never stopped the codec.
            case PAUSED:
                return resume();
            default:
                return false;
        }
    }

    /**
     * Only the state changes and the codec stays started; encode() drops data while paused because
     * isPlaying() is then false.
     */
    public boolean pause() {
        int currentState = this.currentState.get();
        if (currentState != STARTED && currentState != RESUMED)
            return false;
        this.currentState.set(PAUSED);
        return true;
    }

    public boolean resume() {
        if (currentState.get() != PAUSED)
            return false;
        currentState.set(RESUMED);
        return true;
    }

    /**
     * From STOPPED or RELEASED this returns false, so a stopped encoder can only move on through
     * release() and then prepare().
     */
    public boolean stop() {
        int currentState = this.currentState.get();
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
        // Stops first where needed, then releases any codec, so release() works from every state,
        // always ends in RELEASED and always returns true.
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
            // Microseconds from the samples already queued: after 1024 mono samples at 44100 Hz,
            // the next pts is 1024 * 1000000 / 44100 = 23219.
            final long pts = sampleCount * 1000 * 1000 / sampleRate;
            // If no input buffer frees up within the timeout, this chunk is dropped and
            // sampleCount does not advance.
            int index = codec.dequeueInputBuffer(timeoutUs);
            if (index >= 0) {
                ByteBuffer inputBuffer = codec.getInputBuffer(index);
                inputBuffer.clear();
                inputBuffer.put(data);
                codec.queueInputBuffer(index, 0, data.length, pts, 0);
                // Two bytes per 16-bit sample per channel, so 2048 bytes of stereo PCM add 512
                // samples.
                sampleCount += data.length / 2 / channels;
            }

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outputIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
            // Drains what is ready now; any negative index, a timeout or an informational code
            // such as a format change, ends the loop until the next encode().
            while (outputIndex >= 0) {
                // The codec-specific data is not sent: the ADTS header carries the same settings.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && bufferInfo.size > 0) {
                    ByteBuffer outputBuffer = codec.getOutputBuffer(outputIndex);
                    byte[] frame = new byte[ADTS_HEADER_SIZE + bufferInfo.size];
                    writeAdtsHeader(frame, sampleRate, channels);
                    outputBuffer.position(bufferInfo.offset);
                    outputBuffer.get(frame, ADTS_HEADER_SIZE, bufferInfo.size);
                    // The presentation time is passed on in milliseconds.
                    notifyListeners(createPacket(frame, (int) (bufferInfo.presentationTimeUs / 1000)));
                }
                // Every dequeued buffer, config buffers included, goes back to the codec.
                codec.releaseOutputBuffer(outputIndex, false);
                outputIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
            }
        } catch (Exception ex) {
            // Codec exceptions are printed and swallowed, so the caller never sees them.
            ex.printStackTrace();
        }
    }

    /**
     * ADTS header without CRC for AAC LC: sync word, sampling frequency index, channel
     * configuration and the frame length, header included.
     */
    static void writeAdtsHeader(byte[] frame, int sampleRate, int channels) {
        // A rate missing from the table keeps index 4, the position of 44100.
        int frequencyIndex = 4;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) {
                frequencyIndex = i;
            }
        }
        final int length = frame.length;
        // Bytes 0 and 1 hold the ADTS sync word and the no-CRC flag, the same for every frame.
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        // ADTS stores the profile minus one, then the frequency index, then the high bit of the
        // three-bit channel configuration; at 44100 Hz mono this byte is 0x50.
        frame[2] = (byte) ((MediaCodecInfo.CodecProfileLevel.AACObjectLC - 1) << 6 | frequencyIndex << 2 | channels >> 2);
        // The 13-bit frame length is split 2, 8 and 3 bits over bytes 3 to 5: a 378-byte mono
        // frame gives 0x40 here, 47 in byte 4 and 0x5F in byte 5.
        frame[3] = (byte) ((channels & 3) << 6 | length >> 11);
        frame[4] = (byte) (length >> 3);
        frame[5] = (byte) ((length & 7) << 5 | 0x1F);
        // The trailing ones in bytes 5 and 6 set buffer fullness to all ones, and the low bits of
        // byte 6 say one AAC frame follows.
        frame[6] = (byte) 0xFC;
    }

    @Override
    public void setAVAudioListener(@Nullable AVAudioListener listener) {
        this.listener = listener;
    }

    @Override
    public void addEncoderListener(@Nullable EncoderListener listener) {
        if (null != listener)
            encoderListeners.add(listener);
    }

    /**
     * Stores pts as given and puts every packet on stream 0.
     */
    static AVPacket createPacket(byte[] data, int pts) {
        AVPacket packet = new AVPacket();
        packet.setSize(data.length);
        packet.setData(data);
        packet.setPts(pts);
        packet.setFrameType(FrameType.AUDIO);
        packet.setMediaType(MediaType.AUDIO);
        packet.setStreamIndex(0);
        return packet;
    }

    /**
     * encoderListeners is a HashSet, so each listener is called once per packet, in no set order.
     */
    private void notifyListeners(AVPacket packet) {
        for (EncoderListener l : encoderListeners) {
            if (null != l)
                l.onEncode(packet);
        }
    }
}
