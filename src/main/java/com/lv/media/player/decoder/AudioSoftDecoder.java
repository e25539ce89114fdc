/*
 * Decodes audio through native methods and plays the result through an AudioTracker, tracking its
 * lifecycle in an atomic int state. When the AVAudioListener already knows the sample rate, bits
 * and channels, prepare configures the native side and the tracker at once. Otherwise the decoder
 * waits in PREPARED_FUTURE and lets decode infer the format from packets; a start requested
 * meanwhile is held in startWhenPrepared until preparation completes. A change of audio session
 * re-prepares the tracker and then restores the previous state.
 */
package com.lv.media.player.decoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.support.annotation.Nullable;

import com.lv.media.audio.AudioTracker;
import com.lv.media.audio.AudioTrackerFactory;
import com.lv.media.audio.OnAudioInferredListener;
import com.lv.media.codec.CodecCapabilities;
import com.lv.media.packet.AVAudio;
import com.lv.media.packet.AVAudioListener;
import com.lv.media.packet.AVPacket;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioSoftDecoder implements AudioDecoder, OnAudioSessionListener {
    private static final boolean DEBUGGABLE = false;
    private static final String TAG = "AudioSoftDecoder";

    /**
     * PREPARED_FUTURE means prepare was accepted but the format is not known yet.
     */
    private static final int INITIALIZED = 0;
    private static final int PREPARED_FUTURE = 1;
    private static final int PREPARED = 2;
    private static final int STARTED = 3;
    private static final int PAUSED = 4;
    private static final int RESUMED = 5;
    private static final int STOPPED = 6;
    private static final int RELEASED = 7;
    public static boolean AudioOn = true;
    private static final int RET_NO_ERROR = 0;
    private long nativeContext;
    private AtomicInteger currentState;
    /**
     * Records a start requested before preparation finished, or a restart needed after a session
     * change; prepare(int, int, int) consumes it.
     */
    private AtomicBoolean startWhenPrepared;

    private int sampleRateInHz;
    private int sampleBits;
    private int channelCount;
    private AudioTracker audioTracker;
    private AVAudioListener listener;
    /**
     * Null until onSessionChanged supplies an id; after that, prepare hands the id to the tracker.
     */
    private Integer audioSession;

    public AudioSoftDecoder() {
        this(AudioManager.STREAM_MUSIC);
    }

    public AudioSoftDecoder(int streamType) {
        // Invoked before _initialize, which is the first native call made by the constructor.
        CodecCapabilities.LOADER.isAvailable();
        this.currentState = new AtomicInteger(INITIALIZED);
        this.audioTracker = AudioTrackerFactory.create(streamType);
        this.startWhenPrepared = new AtomicBoolean(false);
        this.listener = null;
        this._initialize();
    }

    /**
     * Pushes the format to the native side and sizes its output buffer at twice the tracker's
     * minimum for 16-bit PCM. It then runs the native prepare and tells the tracker the format.
     * Example: a minimum of 3528 bytes gives an output buffer of 7056. A nonzero _prepare result,
     * or any exception, returns false and leaves the state as it was.
     */
    protected boolean prepare(int sampleRateInHz, int sampleBits, int channelCount) {
        this.sampleRateInHz = sampleRateInHz;
        this.sampleBits = sampleBits;
        this.channelCount = channelCount;
        int audioTrackerEncoding = AudioFormat.ENCODING_PCM_16BIT;
        this._setChannelCount(channelCount);
        this._setSampleRate(sampleRateInHz);
        this._setSampleBits(sampleBits);

        try {
            OnAudioInferredListener inferredListener = this.audioTracker.getOnAudioInferredListener();
            int bufferSize = inferredListener.getMinBufferSize(this.sampleRateInHz, channelCount, audioTrackerEncoding);
            this.setOutputBufferSize(bufferSize * 2);
            if(this._prepare() != 0) {
                return false;
            }

            if(this.audioSession == null) {
                inferredListener.onAudioInferred(this.sampleRateInHz, this.sampleBits, channelCount, audioTrackerEncoding);
            } else {
                inferredListener.onAudioInferred(this.sampleRateInHz, this.sampleBits, channelCount, audioTrackerEncoding, this.audioSession);
            }

            this.currentState.set(PREPARED);
            // Completes a start that arrived in PREPARED_FUTURE or was flagged by
            // onSessionChanged, and clears the flag so the start runs only once.
            if(this.startWhenPrepared.get()) {
                this._start();
                this.audioTracker.start();
                this.startWhenPrepared.set(false);
                this.currentState.set(STARTED);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean isPlaying() {
        int currentState = this.currentState.get();
        // Also needs nativeContext to be nonzero; PAUSED and every other state count as not
        // playing.
        return this.nativeContext != 0L && (currentState == STARTED || currentState == RESUMED);
    }

    public boolean isPaused() {
        return this.currentState.get() == 4;
    }

    public boolean prepare() {
        int currentState = this.currentState.get();
        // Only INITIALIZED or RELEASED may prepare, so a second prepare returns false and has no
        // effect.
        if(currentState != INITIALIZED && currentState != RELEASED) {
            return false;
        } else {
            AVAudio avAudio = this.listener == null?null:this.listener.getAVAudio();
            if(avAudio != null) {
                int sampleRateInHz = avAudio.getSampleRate();
                int sampleBits = avAudio.getSampleBits();
                int channelCount = avAudio.getChannels();
                return this.prepare(sampleRateInHz, sampleBits, channelCount);
            } else {
                // No format is known yet: return true and let decode infer the format from the
                // stream.
                this.currentState.set(PREPARED_FUTURE);
                return true;
            }
        }
    }

    public boolean start() {
        int currentState = this.currentState.get();
        switch (currentState) {
            // The start is remembered rather than performed, and it still reports success.
            case PREPARED_FUTURE:
                this.startWhenPrepared.set(true);
                return true;
            case PREPARED:
                this._start();
                this.audioTracker.start();
                this.currentState.set(STARTED);
                return true;
            // Calling start from PAUSED behaves the same as resume.
            case PAUSED:
                return this.resume();
            default:
                return false;
        }
    }

    public boolean pause() {
        int currentState = this.currentState.get();
        if(currentState == STARTED || currentState == RESUMED) {
            this._pause();
            this.audioTracker.pause();
            this.currentState.set(PAUSED);
            return true;
        } else {
            return false;
        }
    }

    public boolean resume() {
        if(this.currentState.get() != 4) {
            return false;
        } else {
            this._resume();
            this.audioTracker.resume();
            this.currentState.set(RESUMED);
            return true;
        }
    }

    public boolean stop() {
        int currentState = this.currentState.get();
        if(currentState != PREPARED && currentState != STARTED && currentState != PAUSED && currentState != RESUMED) {
            return false;
        } else {
            this._stop();
            this.audioTracker.stop();
            this.currentState.set(STOPPED);
            return true;
        }
    }

    public boolean release() {
        int currentState = this.currentState.get();
        // stop returns false outside PREPARED, STARTED, PAUSED and RESUMED, but _release runs in
        // every case and release always reports true.
        if(currentState != STOPPED && currentState != RELEASED) {
            this.stop();
        }

        this._release();
        this.currentState.set(RELEASED);
        return true;
    }

    public void decode(AVPacket packet, int user) {
        if(this.isValidPacket(packet)) {
            // While the format is unknown, each packet first goes to _inferAudioAttributes and is
            // decoded only if that returns true. Otherwise packets are decoded only while playing,
            // and dropped in any other state.
            if(PREPARED_FUTURE == this.currentState.get()) {
                if(this._inferAudioAttributes(packet.getData(), packet.getSize())) {
                    this._decode(packet.getData(), packet.getSize(), user);
                }
            } else if(this.isPlaying()) {
                this._decode(packet.getData(), packet.getSize(), user);
            }
        }

    }

    public void setAVAudioListener(@Nullable AVAudioListener listener) {
        this.listener = listener;
    }

    private boolean isValidPacket(@Nullable AVPacket packet) {
        return packet != null && packet.getData() != null && packet.getSize() > 0;
    }

    /**
     * Prepares with the inferred format, but only while still in PREPARED_FUTURE, so a later call
     * has no effect.
     */
    private void onAudioInferred(int sampleRateInHz, int sampleBit, int channelCount, int kBitRate) {
        if(PREPARED_FUTURE == this.currentState.get()) {
            this.prepare(sampleRateInHz, sampleBit, channelCount);
        }

    }

    private void onDecode(byte[] data, int size, int user) {
        // Decoded data reaches the tracker only while playing, so output produced during a pause
        // is dropped.
        if(data != null && size > 0 && this.isPlaying()) {
            this.audioTracker.getOnAudioTrackerListener().onAudioTracker(data, 0, size, user);
        }

    }

    public void onSessionChanged(int sessionId) {
        // Comparing the Integer with an int unboxes it, so a repeat of the current id does
        // nothing.
        if(this.audioSession == null || this.audioSession != sessionId) {
            this.audioSession = sessionId;
            int currentState = this.currentState.get();
            // In STARTED, PAUSED or RESUMED the flag makes prepare restart native decoding and the
            // tracker. PREPARED is only re-prepared. In any other state the id is stored and
            // nothing else happens.
            switch(currentState) {
                case PREPARED:
                    break;
                case STARTED:
                case PAUSED:
                case RESUMED:
                    if(this.audioTracker != null) {
                        this.startWhenPrepared.set(true);
                    }
                    break;
                default:
                    return;
            }
            if(this.audioTracker != null) {
                // PAUSED is set first so that isPlaying is false while the tracker is stopped and
                // rebuilt. Example: RESUMED becomes PAUSED, prepare moves it to PREPARED and then
                // to STARTED through the flag, and the saved RESUMED is written back.
                this.currentState.set(PAUSED);
                this.audioTracker.stop();
                this.prepare(this.sampleRateInHz, this.sampleBits, this.channelCount);
                this.currentState.set(currentState);
            }

        }
    }

    public native void setOutputBufferSize(int size);

    private native boolean _inferAudioAttributes(byte[] buffer, int size);

    private native int _prepare();

    private native void _initialize();

    private native boolean _decode(byte[] buffer, int size, int user);

    private native int _start();

    private native int _pause();

    private native int _resume();

    private native int _stop();

    private native int _release();

    private native void _setChannelCount(int channelCount);

    private native void _setSampleRate(int sampleRate);

    private native void _setSampleBits(int sampleBits);
}
