/*
 * Plays PCM through an AudioTrack that is built only once the stream format is known. A decoder
 * reports the format through onAudioInferred, which creates the track, then pushes samples through
 * the onAudioTracker overloads. The integer in currentState decides what each control call does.
 * Calls to start() or setVolume() made before the format arrives are kept as flags that prepare()
 * applies. Writes are accepted only in STARTED or RESUMED, so pause() holds back data without
 * pausing the AudioTrack. The byte overload that carries a user id hands data to the shared
 * UtilAudioMixing instance instead of the track, and stop() removes that user from it.
 */
package com.lv.media.audio;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Build;
import android.support.annotation.NonNull;

import com.lv.media.player.decoder.AudioSoftDecoder;

import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

class AudioTrackerImpl implements AudioTracker, OnAudioInferredListener, OnAudioTrackerListener {
    /**
     * Order matters: stop() accepts every state from PREPARED through STOPPED by numeric range.
     */
    private static final int INITIALIZED = 0;
    private static final int PREPARED = 1;
    private static final int STARTED = 2;
    private static final int PAUSED = 3;
    private static final int RESUMED = 4;
    private static final int STOPPED = 5;
    private static final int RELEASED = 6;

    /**
     * Platform volume limits; setVolume() clamps into this range.
     */
    protected static final float GAIN_MIN = AudioTrack.getMinVolume();
    protected static final float GAIN_MAX = AudioTrack.getMaxVolume();

    private static final int SDK_INT = Build.VERSION.SDK_INT;

    private final int streamType;

    private AtomicInteger currentState;
    private AudioTrack audioTrack;

    /**
     * Record start() and setVolume() calls made before a track exists, for prepare() to apply.
     */
    private AtomicBoolean startWhenPrepared;
    private AtomicBoolean setVolumeWhenPrepared;
    private float volumeGain;
    private UtilAudioMixing utilAudioMixing;
    /**
     * No track yet; volume defaults to the maximum and the mixer is the shared UtilAudioMixing
     * instance.
     */
    public AudioTrackerImpl(int streamType) {
        this.streamType = streamType;

        currentState = new AtomicInteger(INITIALIZED);

        startWhenPrepared = new AtomicBoolean(false);
        setVolumeWhenPrepared = new AtomicBoolean(false);
        volumeGain = GAIN_MAX;
        utilAudioMixing=UtilAudioMixing.getInstance();

    }

    /**
     * Any count other than 1 or 2 falls back to mono output.
     */
    protected int getChannelConfig(int channelCount) {
        final int channelConfig;
        switch (channelCount) {
            case 1:
                channelConfig = AudioFormat.CHANNEL_OUT_MONO;
                break;
            case 2:
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
                break;
            default:
                channelConfig = AudioFormat.CHANNEL_OUT_MONO;
                break;
        }
        return channelConfig;
    }

    /**
     * Doubles the platform minimum: a reported 3840 bytes becomes 7680. A negative error code
     * stays negative, -2 becoming -4, so prepare() still rejects it.
     */
    @Override
    public int getMinBufferSize(int sampleRateInHz, int channelCount, int audioFormat) {
        int bufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRateInHz, getChannelConfig(channelCount), audioFormat);
        return bufferSizeInBytes * 2;
    }

    /**
     * Builds a track only when none exists (INITIALIZED or RELEASED), so repeat reports during
     * playback are ignored and a report after stop() builds a fresh track.
     */
    @Override
    public void onAudioInferred(int sampleRateInHz, int sampleBits, int channelCount, int audioFormat) {
        int currentState = this.currentState.get();
        if (INITIALIZED == currentState || RELEASED == currentState) {
            prepare(sampleRateInHz, sampleBits, channelCount, audioFormat);
        }
    }

    /**
     * Same, but the new track joins the given audio session.
     */
    @Override
    public void onAudioInferred(int sampleRateInHz, int sampleBits, int channelCount, int audioFormat, int audioSessionId) {
        int currentState = this.currentState.get();
        if (INITIALIZED == currentState || RELEASED == currentState) {
            prepare(sampleRateInHz, sampleBits, channelCount, audioFormat, audioSessionId);
        }
    }

    /**
     * Both listeners are this object itself, so format reports and data act on the same state.
     */
    @NonNull
    @Override
    public OnAudioInferredListener getOnAudioInferredListener() {
        return this;
    }

    @NonNull
    @Override
    public OnAudioTrackerListener getOnAudioTrackerListener() {
        return this;
    }

    protected float baseClampGain(float gain) {
        if (gain < GAIN_MIN) {
            gain = GAIN_MIN;
        } else if (gain > GAIN_MAX) {
            gain = GAIN_MAX;
        }
        return gain;
    }

    /**
     * Before preparation the clamped gain is stored and applied in prepare(); once a track exists
     * it is applied at once; with no track after stop() the call is dropped.
     */
    @Override
    public void setVolume(float gain) {
        int currentState = this.currentState.get();
        if (INITIALIZED == currentState) {
            volumeGain = baseClampGain(gain);
            setVolumeWhenPrepared.set(true);
        } else if (audioTrack != null) {
            volumeGain = baseClampGain(gain);
            setVolume(audioTrack, volumeGain);
        }
    }

    /**
     * Below Lollipop the same gain is set on both stereo channels.
     */
    protected void setVolume(AudioTrack audioTrack, float gain) {
        if (SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //noinspection deprecation
            audioTrack.setStereoVolume(gain, gain);
        } else {
            audioTrack.setVolume(gain);
        }
    }

    @Override
    public boolean isPlaying() {
        int currentState = this.currentState.get();
        return audioTrack != null && (STARTED == currentState || RESUMED == currentState);
    }

    /**
     * A non-positive buffer size leaves the state and track untouched. The state becomes PREPARED
     * first, then any pending volume and start are applied, and a pending start ends in STARTED.
     */
    protected void prepare(int sampleRateInHz, int sampleBits, int channelCount, int audioFormat) {
        int bufferSizeInBytes = getMinBufferSize(sampleRateInHz, channelCount, audioFormat);
        if (0 < bufferSizeInBytes) {
            audioTrack = new AudioTrack(streamType, sampleRateInHz, getChannelConfig(channelCount), audioFormat, bufferSizeInBytes, AudioTrack.MODE_STREAM);
            currentState.set(PREPARED);
            if (setVolumeWhenPrepared.get()) {
                setVolume(audioTrack, volumeGain);
                setVolumeWhenPrepared.set(false);
            }
            if (startWhenPrepared.get()) {
                audioTrack.play();
                startWhenPrepared.set(false);
                currentState.set(STARTED);
            }
        }
    }
    protected void prepare(int sampleRateInHz, int sampleBits, int channelCount, int audioFormat,  int audioSessionId) {
        int bufferSizeInBytes = getMinBufferSize(sampleRateInHz, channelCount, audioFormat);
        if (0 < bufferSizeInBytes) {
            audioTrack = new AudioTrack(streamType, sampleRateInHz, getChannelConfig(channelCount), audioFormat, bufferSizeInBytes, AudioTrack.MODE_STREAM,audioSessionId);
            currentState.set(PREPARED);
            if (setVolumeWhenPrepared.get()) {
                setVolume(audioTrack, volumeGain);
                setVolumeWhenPrepared.set(false);
            }
            if (startWhenPrepared.get()) {
                audioTrack.play();
                startWhenPrepared.set(false);
                currentState.set(STARTED);
            }
        }
    }

    /**
     * PAUSED delegates to resume() and ends RESUMED. INITIALIZED only marks a pending start and
     * reports true. STARTED is a no-op success and PREPARED plays the track. RESUMED, STOPPED and
     * RELEASED return false. After stop(), start() fails until a new format report rebuilds the
     * track, which then waits in PREPARED because the pending start was cleared.
     */
    @Override
    public boolean start() {
        boolean success;
        int currentState = this.currentState.get();
        switch (currentState) {
            case PAUSED:
                success = resume();
                break;
            case INITIALIZED:
                success = true;
                startWhenPrepared.set(true);
                break;
            case STARTED:
                success = true;
                break;
            case PREPARED: {
                if (audioTrack != null) {
                    success = true;
                    audioTrack.play();
                    this.currentState.set(STARTED);
                } else {
                    success = false;
                }
                break;
            }
            default:
                success = false;
                break;
        }
        return success;
    }

    /**
     * Only changes state; the AudioTrack is not paused, but the write methods reject data while
     * PAUSED.
     */
    @Override
    public boolean pause() {
        boolean success;
        int currentState = this.currentState.get();
        if (STARTED == currentState || RESUMED == currentState) {
            success = true;
            this.currentState.set(PAUSED);
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Only moves PAUSED to RESUMED, after which writes are accepted again.
     */
    @Override
    public boolean resume() {
        boolean success;
        if (PAUSED == currentState.get()) {
            success = true;
            currentState.set(RESUMED);
        } else {
            success = false;
        }
        return success;
    }

    @Override
    public boolean stop() {
        boolean success;
        // The user is removed from the mixer first, whatever the state and result.
        utilAudioMixing.removeAudio(UserId);
        int currentState = this.currentState.get();
        // The state passes through STOPPED and ends RELEASED, which lets onAudioInferred build a
        // new track; pending flags are cleared so that track neither starts nor changes volume on
        // its own.
        if (PREPARED <= currentState && currentState <= STOPPED) {
            success = true;
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
            }
            audioTrack = null;
            this.currentState.set(STOPPED);
            this.currentState.set(RELEASED);
            setVolumeWhenPrepared.set(false);
            startWhenPrepared.set(false);
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Writes straight to the track only while playing; otherwise returns ERROR_BAD_VALUE.
     */
    @Override
    public int onAudioTracker(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        int bytes;
        if ((null == audioData || !isPlaying()) || audioTrack == null) {
            bytes = AudioTrack.ERROR_BAD_VALUE;
        } else {
            bytes = audioTrack.write(audioData, offsetInBytes, sizeInBytes);
        }
        return bytes;
    }

    private int UserId=0;
    private Queue<Byte> Queues=new LinkedBlockingQueue<Byte>();
    private boolean ThreadPlaying=false;

    @Override
    public int onAudioTracker(byte[] audioData, int offsetInBytes, int sizeInBytes,int user) {
        // Keeps the first non-zero user id seen; stop() removes that id from the mixer.
        if(UserId==0){
            UserId=user;
        }

        int bytes;
        if (null == audioData || !isPlaying()) {
            bytes = AudioTrack.ERROR_BAD_VALUE;
        } else {
            // Data goes to the mixer instead of being written to the track directly.
            if(audioTrack!=null&& AudioSoftDecoder.AudioOn){
                utilAudioMixing.AddAudioData(audioData,user,audioTrack);
            }
            // Reports 0 whether or not the mixer received the data; data is dropped when there is
            // no track or AudioSoftDecoder.AudioOn is false.
            bytes = 0;
        }
        return bytes;
    }
    private void byteToList(byte[] copyFrom){
        for(byte B : copyFrom) {
            Queues.offer(B);
        }
    }
    private byte[] GetByte3528(){
        byte[] cop = new byte[3528];
        for(int i =0;i < 3528; i++){
            cop[i] = Queues.poll();
        }
        return cop;
    }
    /**
     * Plain short write, which blocks until the data is queued.
     */
    @Override
    public int onAudioTracker(short[] audioData, int offsetInShorts, int sizeInShorts) {
        int bytes;
        if ((null == audioData || !isPlaying()) || audioTrack == null) {
            bytes = AudioTrack.ERROR_BAD_VALUE;
        } else {
            bytes = audioTrack.write(audioData, offsetInShorts, sizeInShorts);
        }
        return bytes;
    }

    @Override
    public int onAudioTracker(short[] audioData, int offsetInShorts, int sizeInShorts, int writeMode) {
        int bytes;
        if ((null == audioData || !isPlaying()) || audioTrack == null) {
            bytes = AudioTrack.ERROR_BAD_VALUE;
        } else {
            // Below Marshmallow writeMode is ignored and the blocking write is used.
            if (SDK_INT < Build.VERSION_CODES.M) {
                bytes = audioTrack.write(audioData, offsetInShorts, sizeInShorts);
            } else {
                bytes = audioTrack.write(audioData, offsetInShorts, sizeInShorts, writeMode);
            }
        }
        return bytes;
    }

    /**
     * Float writes need a track created with float encoding; otherwise the track returns an error
     * code.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int onAudioTracker(float[] audioData, int offsetInFloats, int sizeInFloats, int writeMode) {
        int bytes;
        if ((null == audioData || !isPlaying()) || audioTrack == null) {
            bytes = AudioTrack.ERROR_BAD_VALUE;
        } else {
            bytes = audioTrack.write(audioData, offsetInFloats, sizeInFloats, writeMode);
        }
        return bytes;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int onAudioTracker(ByteBuffer audioData, int sizeInBytes, int writeMode) {
        int bytes;
        if ((null == audioData || !isPlaying()) || audioTrack == null) {
            bytes = AudioTrack.ERROR_BAD_VALUE;
        } else {
            bytes = audioTrack.write(audioData, sizeInBytes, writeMode);
        }
        return bytes;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int onAudioTracker(ByteBuffer audioData, int sizeInBytes, int writeMode, long timestamp) {
        int bytes;
        if ((null == audioData || !isPlaying()) || audioTrack == null) {
            bytes = AudioTrack.ERROR_BAD_VALUE;
        } else {
            // Below Marshmallow the timestamp is dropped and the plain ByteBuffer write is used.
            if (SDK_INT < Build.VERSION_CODES.M) {
                bytes = audioTrack.write(audioData, sizeInBytes, writeMode);
            } else {
                bytes = audioTrack.write(audioData, sizeInBytes, writeMode, timestamp);
            }
        }
        return bytes;
    }

}
