/*
 * Encodes 16-bit PCM to AAC through native methods and turns each ADTS frame that native code
 * returns into an AVPacket for every added EncoderListener. prepare() passes the sample rate,
 * sample bits, channel count and bit rate to native code, taken from the AVAudioListener or
 * defaulting to 44100 Hz, 16 bits, mono and 64 kbit/s, and then asks native code to prepare. Each
 * later lifecycle call runs its native counterpart and then updates currentState. encode() passes
 * PCM to native code only while STARTED or RESUMED, and finished frames come back through
 * onEncode().
 */
package com.lv.media.player.encoder;

import android.support.annotation.Nullable;

import com.lv.media.codec.CodecCapabilities;
import com.lv.media.packet.AVAudio;
import com.lv.media.packet.AVAudioListener;
import com.lv.media.packet.AVPacket;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Drives the native AAC encoder of the avcodec library, with the same state machine as
 * VideoSoftEncoder. Encoded ADTS frames arrive through onEncode().
 */
public class AudioSoftEncoder implements AudioEncoder {

    private static final int RET_NO_ERROR = 0;
    private static final int INITIALIZED = 0;
    private static final int PREPARED = 2;
    private static final int STARTED = 3;
    private static final int PAUSED = 4;
    private static final int RESUMED = 5;
    private static final int STOPPED = 6;
    private static final int RELEASED = 7;
    private static final int DEFAULT_SAMPLE_RATE = 44100;
    private static final int DEFAULT_SAMPLE_BITS = 16;
    private static final int DEFAULT_CHANNELS = 1;
    private static final int DEFAULT_KBIT_RATE = 64;

    private AtomicInteger currentState = new AtomicInteger(INITIALIZED);

    /**
     * Written by native code. isPlaying() treats zero as meaning no native encoder exists.
     */
    private long nativeContext; // accessed by native methods

    private AVAudioListener listener;
    private Set<EncoderListener> encoderListeners = new HashSet<>();

    public AudioSoftEncoder() {
        // Runs the capability loader's check before the first native call; the result is not used.
        CodecCapabilities.LOADER.isAvailable();
        _initialize();
    }

    public boolean isPlaying() {
        final int state = currentState.get();
        return 0 != nativeContext && (STARTED == state || RESUMED == state);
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
        _setSampleRate(audio == null ? DEFAULT_SAMPLE_RATE : audio.getSampleRate());
        _setSampleBits(audio == null ? DEFAULT_SAMPLE_BITS : audio.getSampleBits());
        _setChannelCount(audio == null ? DEFAULT_CHANNELS : audio.getChannels());
        // The bit rate goes to native code in kbit/s and replaces the default only when it is
        // positive.
        _setBitRate(audio != null && audio.getBitRate() > 0 ? audio.getBitRate() : DEFAULT_KBIT_RATE);
        // A non-zero native result leaves the state unchanged, so prepare() can be called again.
        if (RET_NO_ERROR != _prepare())
            return false;
        this.currentState.set(PREPARED);
        return true;
    }

    public boolean start() {
        switch (currentState.get()) {
            case PREPARED:
                _start();
                currentState.set(STARTED);
                return true;
            // From PAUSED, start() resumes rather than starting again.
            case PAUSED:
                return resume();
            default:
                return false;
        }
    }

    public boolean pause() {
        int currentState = this.currentState.get();
        if (currentState != STARTED && currentState != RESUMED)
            return false;
        // Unlike AudioHardEncoder, pause and resume also reach the native encoder, not just the
        // state.
        _pause();
        this.currentState.set(PAUSED);
        return true;
    }

    public boolean resume() {
        if (currentState.get() != PAUSED)
            return false;
        _resume();
        currentState.set(RESUMED);
        return true;
    }

    public boolean stop() {
        // From STOPPED or RELEASED nothing is stopped; a stopped encoder moves on only through
        // release() and then prepare().
        int currentState = this.currentState.get();
        if (currentState == PREPARED || currentState == STARTED
                || currentState == PAUSED || currentState == RESUMED) {
            _stop();
            this.currentState.set(STOPPED);
            return true;
        }
        return false;
    }

    public boolean release() {
        int currentState = this.currentState.get();
        if (currentState != STOPPED && currentState != RELEASED)
            stop();
        // The native release runs in every state, after stop() wherever the encoder was still
        // live.
        _release();
        this.currentState.set(RELEASED);
        return true;
    }

    @Override
    public void encode(byte[] data) {
        // PCM that arrives while the encoder is paused or stopped is dropped, not queued.
        if (null == data || !isPlaying())
            return;
        // Native code buffers the PCM and calls onEncode() for each whole AAC frame.
        _encode(data, data.length);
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

    // Called from native code with each encoded ADTS frame
    private void onEncode(final byte[] data, final int size, final int pts) {
        // Null or empty frames from native code are ignored.
        if (null == data || 0 >= size)
            return;
        // If the native array is longer than size, only its first size bytes go into the packet;
        // an exact fit is used without copying, and pts is passed on unchanged.
        AVPacket packet = AudioHardEncoder.createPacket(data.length == size ? data : Arrays.copyOf(data, size), pts);
        // Listeners run on the thread that native code calls onEncode() from, each once per frame.
        for (EncoderListener l : encoderListeners) {
            if (null != l)
                l.onEncode(packet);
        }
    }

    private native void _initialize();

    private native void _setSampleRate(int sampleRate);

    private native void _setSampleBits(int sampleBits);

    private native void _setChannelCount(int channelCount);

    private native void _setBitRate(int kBitRate);

    private native int _prepare();

    private native int _start();

    private native int _pause();

    private native int _resume();

    private native int _stop();

    private native int _release();

    private native boolean _encode(byte[] data, int size);
}
