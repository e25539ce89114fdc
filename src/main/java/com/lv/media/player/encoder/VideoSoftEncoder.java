/*
 * Drives a native video encoder through JNI, using a state machine and listener model that match
 * the MediaCodec encoder. The constructor stores default settings and calls _initialize. prepare()
 * pushes the size, rate, bitrate, color format, key-frame interval, preset, tune, profile,
 * rate-control method and output buffer size into native code, then calls _prepare. Each lifecycle
 * call pairs a native call with a state change. encode() only passes bytes to _encode; encoded
 * output returns through onEncode, which keeps codec-config data and puts it in front of key
 * frames before notifying listeners.
 */
package com.lv.media.player.encoder;

import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;

import com.lv.media.codec.CodecCapabilities;
import com.lv.media.codec.FrameType;
import com.lv.media.codec.MediaType;
import com.lv.media.packet.AVPacket;
import com.lv.media.packet.AVVideo;
import com.lv.media.packet.AVVideoListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoSoftEncoder implements VideoEncoder {
    private static final String TAG = "VideoSoftEncoder";

    private static final boolean DEBUGGABLE = false;

    /**
     * Value _prepare returns on success; any other value makes prepare() return false.
     */
    private static final int RET_NO_ERROR = 0;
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
     * 1200 * 1024 = 1,228,800 bits per second, used unless the AVVideo reports a positive bitrate.
     */
    private static final int DEFAULT_ENCODE_BITRATE = 1200 * 1024;
    private static final int DEFAULT_ENCODE_FRAMERATE = 25;
    private static final int DEFAULT_ENCODE_WIDTH = 640;
    private static final int DEFAULT_ENCODE_HEIGHT = 480;
    private static final int DEFAULT_I_FRAME_INTERVAL_SECONDS = 1;

    /**
     * Latest codec-config payload received by onEncode, put in front of later key frames. It stays
     * null until native code sends one.
     */
    private byte[] video_info = null;

    private AtomicInteger currentState = new AtomicInteger(INITIALIZED);

    /**
     * Never assigned from Java; isPlaying() treats 0 as having no native encoder to feed.
     */
    private long nativeContext; // accessed by native methods

    private AVVideoListener listener;

    /**
     * A CopyOnWriteArraySet: notifyListeners iterates a snapshot, so a concurrent
     * addEncoderListener does not disturb delivery. Duplicates are kept once.
     */
    private Set<EncoderListener> encoderListeners;

    @Preset
    public static final String PRESET_ULTRAFAST = "ultrafast";
    public static final String PRESET_SUPERFAST = "superfast";
    public static final String PRESET_VERYFAST  = "veryfast";
    public static final String PRESET_FASTER    = "faster";
    public static final String PRESET_FAST      = "fast";
    public static final String PRESET_MEDIUM    = "medium";
    public static final String PRESET_SLOW      = "slow";
    public static final String PRESET_SLOWER    = "slower";
    public static final String PRESET_VERYSLOW  = "veryslow";
    public static final String PRESET_PLACEBO   = "placebo";
    /**
     * SOURCE retention means only lint checks these values at build time. At runtime setPreset
     * accepts any String and prepare() passes it on unchanged.
     */
    @StringDef({PRESET_ULTRAFAST, PRESET_SUPERFAST, PRESET_VERYFAST,
            PRESET_FASTER, PRESET_FAST,
            PRESET_MEDIUM, PRESET_SLOW, PRESET_SLOWER,
            PRESET_VERYSLOW, PRESET_PLACEBO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Preset {
    }
    /**
     * Sent through _setPreset in prepare(); veryfast by default.
     */
    private String preset;

    @Tune
    public static final String TUNE_FILM        = "film";
    public static final String TUNE_ANIMATION   = "animation";
    public static final String TUNE_GRAIN       = "grain";
    public static final String TUNE_STILLIMAGE  = "stillimage";
    public static final String TUNE_FASTDECODE  = "fastdecode";
    public static final String TUNE_ZEROLATENCY = "zerolatency";
    public static final String TUNE_PSNR        = "psnr";
    public static final String TUNE_SSIM        = "ssim";
    public static final String TUNE_TOUHOU      = "touhou";
    /**
     * Like Preset, checked only at build time; any String set here reaches _setTune.
     */
    @StringDef({TUNE_FILM, TUNE_ANIMATION, TUNE_GRAIN,
            TUNE_STILLIMAGE, TUNE_FASTDECODE, TUNE_ZEROLATENCY,
            TUNE_PSNR, TUNE_SSIM, TUNE_TOUHOU})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Tune {
    }
    /**
     * Sent through _setTune in prepare(); zerolatency by default.
     */
    private String  tune;

    @Profile
    public static final String PROFILE_BASELINE = "baseline";
    public static final String PROFILE_MAIN     = "main";
    public static final String PROFILE_HIGH     = "high";
    public static final String PROFILE_HIGH10   = "high10";
    public static final String PROFILE_HIGH422  = "high422";
    public static final String PROFILE_HIGH444  = "high444";
    /**
     * Build-time check only; setProfile stores any String for _setProfile.
     */
    @StringDef({PROFILE_BASELINE, PROFILE_MAIN, PROFILE_HIGH, PROFILE_HIGH10, PROFILE_HIGH422, PROFILE_HIGH444})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Profile {
    }
    /**
     * Sent through _setProfile in prepare(); baseline by default.
     */
    private String  profile;

    @RcMethod
    public static final int RC_CQP = 0;/* Constant quantizer */
    public static final int RC_CRF = 1;/* Constant ratefactor */
    public static final int RC_ABR = 2;/* Average bit-rate */
    /**
     * Values passed to _setRcMethod; rcMethod starts as RC_CRF.
     */
    @IntDef({RC_CQP, RC_CRF, RC_ABR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RcMethod {
    }
    private int rcMethod;

    /**
     * Sent as its getColorFormat() int in prepare(); NV21 by default.
     */
    private CodecCapabilities.ColorFormat colorFormat;

    private int  keyFrameIntervalSeconds;

    /**
     * Output buffer size for native code. 0 or less means width * height, e.g. 640 * 480 = 307,200
     * at the defaults.
     */
    private int bufferSize;

    /**
     * The result of CodecCapabilities.LOADER.isAvailable() is discarded; the call runs before any
     * native method. _initialize is called only here, so preparing again after release() does not
     * repeat it.
     */
    public VideoSoftEncoder() {
        CodecCapabilities.LOADER.isAvailable();

        this.currentState = new AtomicInteger(INITIALIZED);
        this.listener = null;
        this.encoderListeners = new CopyOnWriteArraySet<>();

        this.preset = PRESET_VERYFAST;
        this.tune = TUNE_ZEROLATENCY;
        this.profile = PROFILE_BASELINE;
        this.rcMethod = RC_CRF;
        this.colorFormat = CodecCapabilities.ColorFormat.COLOR_FORMAT_NV21;
        this.keyFrameIntervalSeconds = DEFAULT_I_FRAME_INTERVAL_SECONDS;
        this.bufferSize = 0;

        _initialize();
    }

    /** 是否正在编码 */
    public boolean isPlaying() {
        final int state = currentState.get();
        // Needs a nonzero native context and a running state, so encode() drops frames while
        // PREPARED, PAUSED or STOPPED.
        return 0 != nativeContext
                && (STARTED == state
                || RESUMED == state);
    }

    /** 是否已暂停编码 */
    public boolean isPaused() {
        return PAUSED == currentState.get();
    }

    /**
     * Runs only from INITIALIZED or RELEASED. Every setting is pushed again on each prepare, so
     * setters called in between apply to the next session. Width, height and frame rate are used
     * as given.
     */
    public boolean prepare() {
        int currentState = this.currentState.get();
        if (currentState == INITIALIZED || currentState == RELEASED) {
            AVVideo video = listener == null ? null : listener.getAVVideo();
            final int width = video == null ? DEFAULT_ENCODE_WIDTH : video.getWidth();
            final int height = video == null ? DEFAULT_ENCODE_HEIGHT : video.getHeight();
            final int frameRate = video == null ? DEFAULT_ENCODE_FRAMERATE : video.getFrameRate();
            final int bitRate = null != video && video.getBitrate() > 0 ? video.getBitrate() : DEFAULT_ENCODE_BITRATE;

            _setWidth(width);
            _setHeight(height);
            _setFrameRate(frameRate);
            _setBitRate(bitRate);
            _setColorFormat(colorFormat.getColorFormat());
            _setKeyFrameInterval(keyFrameIntervalSeconds);
            _setPreset(preset);
            _setTune(tune);
            _setProfile(profile);
            _setRcMethod(rcMethod);
            _setOutputBufferSize(bufferSize <= 0 ? width * height : bufferSize);
            // Native prepare comes after all the setters so it sees them. On a nonzero result the
            // state stays as it was and prepare() can be tried again.
            final int result = _prepare();

            if (RET_NO_ERROR != result)
                return false;

            this.currentState.set(PREPARED);
            return true;
        }

        return false;
    }

    /**
     * From PREPARED it calls _start; from PAUSED it defers to resume(). The state becomes STARTED
     * whatever _start returns.
     */
    public boolean start() {
        int currentState = this.currentState.get();
        switch (currentState) {
            case PREPARED:
                _start();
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
     * Calls _pause before marking PAUSED. From then on encode() drops frames until resume() or
     * start().
     */
    public boolean pause() {
        int currentState = this.currentState.get();
        if (currentState != STARTED && currentState != RESUMED)
            return false;

        _pause();
        this.currentState.set(PAUSED);

        return true;
    }

    public boolean resume() {
        int currentState = this.currentState.get();
        if (currentState != PAUSED)
            return false;

        _resume();
        this.currentState.set(RESUMED);

        return true;
    }

    /**
     * PREPARED counts as stoppable, so an encoder that was prepared but never started still gets
     * _stop.
     */
    public boolean stop() {
        int currentState = this.currentState.get();
        if (currentState == PREPARED
                || currentState == STARTED
                || currentState == PAUSED
                || currentState == RESUMED) {
            _stop();

            this.currentState.set(STOPPED);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Calls _release even from INITIALIZED, where stop() returns false and no native stop happens.
     * Always returns true and ends RELEASED.
     */
    public boolean release() {
        int currentState = this.currentState.get();
        if (currentState != STOPPED && currentState != RELEASED)
            stop();

        _release();
        this.currentState.set(RELEASED);

        return true;
    }

    @Override
    public void encode(byte[] data) {
        if (null == data || !isPlaying())
            return;

        // Nothing comes back here: encoded output arrives through onEncode, and _encode's boolean
        // result is not used.
        _encode(data, data.length);
    }


    @Override
    public void setAVVideoListener(@Nullable AVVideoListener listener) {
        this.listener = listener;
    }

    @Override
    public void addEncoderListener(@Nullable EncoderListener listener) {
        if (null != listener)
            encoderListeners.add(listener);
    }

    /**
     * Takes effect at the next prepare(); 0 or a negative value restores the width * height
     * default.
     */
    public void setOutputBufferSize(final int size) {
        this.bufferSize = size;
    }

    public void setColorFormat(final CodecCapabilities.ColorFormat format) {
        colorFormat = format;
    }

    /**
     * Only stored, like tune and profile; native code receives it at the next prepare().
     */
    public void setPreset(@Preset final String preset) {
        this.preset = preset;
    }

    public void setTune(@Tune final String tune) {
        this.tune = tune;
    }

    public void setProfile(@Profile final String profile) {
        this.profile = profile;
    }

    /**
     * Delivers synchronously on the thread that invoked onEncode. A listener that throws stops
     * delivery to the ones after it.
     */
    private void notifyListeners(AVPacket packet) {
        if (null == packet)
            return;

        for (EncoderListener l : encoderListeners) {
            if (null != l)
                l.onEncode(packet);
        }
    }

    /**
     * pts is passed through in the units native code supplied. Key frames become VIDEO_I and the
     * rest VIDEO_P; the stream index is always 0.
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
     * Flag values native code passes to onEncode. They are compared by equality, so PARTIAL_FRAME
     * and any combined value take the non-key path.
     */
    protected static final int BUFFER_FLAG_KEY_FRAME = 1;
    protected static final int BUFFER_FLAG_CODEC_CONFIG = 2;// CODEC CONFIG means that the buffer contains codec-specific-data
    protected static final int BUFFER_FLAG_PARTIAL_FRAME = 8;

    // Called from native code with each encoded frame
    private void onEncode(final byte[] data, final int size, final int pts, final int flag) {
        // Null or empty buffers return before the flags are checked, so an empty config never
        // clears video_info.
        if(null == data || 0 >= size)
            return;

        if (BUFFER_FLAG_CODEC_CONFIG == flag) {
            // Stored by reference, not copied, and used by the next key frame.
            video_info = data;
        } else if (BUFFER_FLAG_KEY_FRAME == flag) {
            if (null != video_info) {
                byte[] temp = new byte[video_info.length + size];
                System.arraycopy(video_info, 0, temp, 0, video_info.length);
                System.arraycopy(data, 0, temp, video_info.length, size);
                notifyListeners(createPacket(temp, pts, true));
            } else {
                // With no stored header the key frame goes out alone, and its packet size is
                // data.length rather than size.
                notifyListeners(createPacket(data, pts, true));
            }
        } else {
            notifyListeners(createPacket(data, pts, false));
        }
    }

    /**
     * Native setters, called by prepare() before _prepare.
     */
    private native void _setRcMethod(int method);

    private native void _setPreset(String preset);

    private native void _setTune(String tune);

    private native void _setProfile(String profile);

    private native void _setOutputBufferSize(int size);

    private native void _setColorFormat(int format);

    private native void _setKeyFrameInterval(int val);

    private native void _setFrameRate(int val);

    private native void _setBitRate(int val);

    private native void _setWidth(int val);

    private native void _setHeight(int val);

    /**
     * Called once, from the constructor.
     */
    private native void _initialize();

    /**
     * prepare() treats any result other than RET_NO_ERROR (0) as failure.
     */
    private native int _prepare();

    private native int _start();

    private native int _pause();

    private native int _resume();

    private native int _stop();

    private native int _release();

    /**
     * Called only while isPlaying() is true; encoded output comes back through onEncode.
     */
    private native boolean _encode(byte[] data, int size);
}
