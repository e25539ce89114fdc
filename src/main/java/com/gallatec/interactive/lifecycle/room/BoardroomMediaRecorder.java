/*
 * Captures camera preview frames and microphone PCM, encodes them to H.264 video and AAC audio,
 * and hands each encoded packet to the Boardroom together with its stream metadata. On
 * construction it probes for hardware encoders, fills the fixed audio metadata and builds one
 * audio and one video encoder, each hardware or software according to the stored encoder-mode
 * preference. Encoders report readiness through onAudioEncode and onVideoEncode, which set the
 * enabled flags; onPreviewFrame and onPcmFrame feed an encoder only while it is enabled, not being
 * rebuilt and not paused by the lifecycle. A broadcast or a preview size change rebuilds the
 * affected encoder, and onLogout stops and releases the recorder and both encoders.
 */
package com.gallatec.interactive.lifecycle.room;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.gallatec.interactive.R;
import com.gallatec.interactive.app.Constants;
import com.gallatec.meeting.interactive.Boardroom;
import com.lv.media.audio.AudioRecorder;
import com.lv.media.codec.AudioCodec;
import com.lv.media.codec.CodecCapabilities;
import com.lv.media.codec.MediaType;
import com.lv.media.codec.VideoCodec;
import com.lv.media.packet.AVAudio;
import com.lv.media.packet.AVAudioListener;
import com.lv.media.packet.AVContext;
import com.lv.media.packet.AVPacket;
import com.lv.media.packet.AVVideo;
import com.lv.media.packet.AVVideoListener;
import com.lv.media.packet.policy.VideoPacketPolicyListener;
import com.lv.media.player.decoder.OnAudioSessionListener;
import com.lv.media.player.encoder.AudioEncoder;
import com.lv.media.player.encoder.AudioHardEncoder;
import com.lv.media.player.encoder.AudioSoftEncoder;
import com.lv.media.player.encoder.Encoder;
import com.lv.media.player.encoder.VideoEncoder;
import com.lv.media.player.encoder.VideoHardEncoder;
import com.lv.media.player.encoder.VideoSoftEncoder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bramenix.core.utils.Preference;
import org.bramenix.design.cameraview.CameraView;
import org.bramenix.design.cameraview.PreviewCallback;
import org.bramenix.design.cameraview.Size;
import org.bramenix.media.mediacodec.MediaCodecInfo;
import org.bramenix.media.mediacodec.MediaCodecSelector;
import org.bramenix.rxpermisson.RxPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Boardroom 会客室媒体流采集录制构件
 */
public class BoardroomMediaRecorder extends AbstractBoardroomObserver
        implements LifecycleObserver, PreviewCallback, AudioRecorder.OnPcmListener,
        AudioSessionSubject, AVAudioListener, AVVideoListener, Encoder.EncoderListener,
        VideoPacketPolicyListener<AVPacket>, OnLogoutListener, HardEncoderListener {

    private static final Logger logger = LoggerFactory.getLogger(BoardroomMediaRecorder.class);

    /**
     * Audio capture settings shared by the AudioRecorder built in the constructor and the AVAudio
     * metadata built in initData, so the recorded PCM and the announced stream description agree.
     */
    private static final int sampleRateInHz = 44100;
    private static final int sampleBits = 16;
    private static final int kBitRate = 128;
    private static final int channelCount = 1;
    private static final int audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;

    private final Context context;
    private final Boardroom boardroom;
    private final Preference preference;

    //编码器是否可以进行编码
    private AtomicBoolean audioEncoderEnabled = new AtomicBoolean(false);
    /**
     * Set by the encoder callbacks onAudioEncode and onVideoEncode and cleared by onLogout; frames
     * arriving while a flag is false are dropped, not queued.
     */
    private AtomicBoolean videoEncoderEnabled = new AtomicBoolean(false);

    //编码器是否正在重置参数
    private AtomicBoolean audioEncoderResetting = new AtomicBoolean(false);
    /**
     * True while an encoder is being stopped, released and recreated, so the frame callbacks skip
     * the encoder instead of feeding one that is being replaced.
     */
    private AtomicBoolean videoEncoderResetting = new AtomicBoolean(false);

    /**
     * Driven by the lifecycle: set in onPause and cleared in onResume, and checked by both frame
     * callbacks.
     */
    private AtomicBoolean encoderPaused = new AtomicBoolean(false);

    /**
     * Last size given to setPreviewSize; onPreviewFrame compares each incoming frame size against
     * it to detect a resize.
     */
    private Size previewSize;
    private CameraFacingListener facingListener;
    private CodecCapabilities capabilities;
    private AudioRecorder audioRecorder;
    private AudioEncoder audioEncoder;
    private VideoEncoder videoEncoder;


    // 流媒体
    private AVAudio audio;
    private AVVideo video;

    // 会话录音监听
    private Set<OnAudioSessionListener> audioSessionListeners;

    // 是否支持硬编码
    private boolean audioHardSupported;
    private boolean videoHardSupported;
    /**
     * Stays null unless adjustSupported finds a hardware AVC encoder; createVideoEncoder needs it
     * non-null before choosing the hardware path.
     */
    private Integer videoHardColorFormat;

    public BoardroomMediaRecorder(@NonNull Context context, @NonNull Boardroom boardroom) {
        this.context = context;
        this.boardroom = boardroom;
        this.preference = new Preference(context);

        // Created here but only prepared and started in onAudioEncode after the microphone
        // permission is granted.
        this.audioRecorder = new AudioRecorder(audioSource, sampleRateInHz, channelCount);
        this.capabilities = new CodecCapabilities();
        this.audioSessionListeners = new HashSet<>();

        // 初始为不支持硬编码
        this.audioHardSupported = false;
        this.videoHardSupported = false;
        this.videoHardColorFormat = null;

        // Runs last so the fields above are set before initData reads them.
        initialize();
    }

    /**
     * 构件初始化
     */
    private void initialize() {
        // 初始化数据
        initData();
        // 初始化监听事件
        initListeners();
    }

    /**
     * 数据初始化
     */
    private void initData() {
        this.audio = new AVAudio();
        this.audio.setAudioCodec(AudioCodec.AAC);
        this.audio.setSampleRate(sampleRateInHz);
        this.audio.setSampleBits(sampleBits);
        this.audio.setBitRate(kBitRate);
        this.audio.setChannels(channelCount);
        this.audio.setDuration(0L);

        // Must run before the two create calls below, because both read the hardware-support flags
        // it sets.
        adjustSupported(MediaCodecSelector.DEFAULT);

        this.audioEncoder = createAudioEncoder();
        this.videoEncoder = createVideoEncoder();
    }

    /**
     * 检测是否支持硬编码
     *
     * @param mediaCodecSelector {@link MediaCodecSelector}
     */
    private void adjustSupported(@NonNull MediaCodecSelector mediaCodecSelector) {
        try {
            MediaCodecInfo mediaCodecInfo = mediaCodecSelector
                    .getEncoderInfo("video/avc", false);
            // Hardware video counts as supported only if the encoder info, its capabilities and at
            // least one color format are all present; this also guarantees colorFormats[0] exists
            // for the fallback below.
            videoHardSupported = (mediaCodecInfo != null && mediaCodecInfo.capabilities != null &&
                    mediaCodecInfo.capabilities.colorFormats.length > 0);
            if (videoHardSupported) {
                // Preferred input color formats, tried in this order: semi-planar first, then
                // flexible.
                int[] priorities = {
                        android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
                        android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible
                };

                int[] colorFormats = mediaCodecInfo.capabilities.colorFormats;

                // The outer loop walks the priorities, so priority wins over the encoder's own
                // listing order: with colorFormats listing Flexible then SemiPlanar, SemiPlanar is
                // still chosen because it is checked first across all formats. The null test ends
                // the outer loop once a match is found.
                for (int i = 0; i < priorities.length && videoHardColorFormat == null; i++) {
                    for (int j = 0; j < colorFormats.length; j++) {
                        if (priorities[i] == colorFormats[j]) {
                            videoHardColorFormat = priorities[i];
                            break;
                        }
                    }
                }

                // 数据为空时，第一个
                if (videoHardColorFormat == null) {
                    // No preferred format matched, so the encoder's first listed format is used.
                    videoHardColorFormat = colorFormats[0];
                }
            }
        } catch (Exception e) {
            videoHardSupported = false;
        }

        try {
            MediaCodecInfo mediaCodecInfo = mediaCodecSelector
                    .getEncoderInfo("audio/mp4a-latm", false);
            // Hardware audio needs only a non-null encoder info for AAC; no color or profile check
            // applies.
            audioHardSupported = (mediaCodecInfo != null);
        } catch (Exception e) {
            audioHardSupported = false;
        }
    }

    /**
     * 监听事件初始化
     */
    private void initListeners() {
        // Registers this object so captured PCM buffers arrive in onPcmFrame.
        this.audioRecorder.setOnPCMListener(this);
    }

    /**
     * 编码器参数发生改变时，重新设置编码器参数
     *
     * @param resolutionChanged 分辨率参是否发生改变
     * @param frameRateChanged  帧率参数是否发生改变
     * @param bitRateChanged    码率参数是否发生改变
     */
    private void onEncoderChanged(boolean resolutionChanged, boolean frameRateChanged, boolean bitRateChanged) {

        // The audio encoder is rebuilt only when the resolution flag is set; frame-rate or
        // bit-rate changes alone leave it running. While the resetting flag is true, onPcmFrame
        // discards buffers.
        if (!audioEncoderResetting.get() && resolutionChanged) {
            audioEncoderResetting.set(true);
            audioEncoder.stop();
            audioEncoder.release();

            // The new encoder re-reads the encoder-mode preference, so a switch between hardware
            // and software takes effect here.
            audioEncoder = createAudioEncoder();

            audioEncoder.prepare();
            audioEncoder.start();

            audioEncoderResetting.set(false);
        }

        // The video encoder is rebuilt when any of the three parameters changed.
        if (!videoEncoderResetting.get() && (resolutionChanged || frameRateChanged || bitRateChanged)) {
            videoEncoderResetting.set(true);
            videoEncoder.stop();
            videoEncoder.release();

            // Re-applies the current size so the AVVideo metadata picks up the new frame-rate and
            // bit-rate preferences before the new encoder is created; the returned previous size
            // is not needed here.
            if (previewSize != null) {
                setPreviewSize(null, previewSize);
            }
            videoEncoder = createVideoEncoder();

            videoEncoder.prepare();
            videoEncoder.start();

            videoEncoderResetting.set(false);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        // The receiver registered here is unregistered in onDestroy, so the two lifecycle events
        // must come in pairs.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.encoder.parameters.changed");
        context.registerReceiver(encoderResetReceiver, intentFilter);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // The communication audio mode is only switched when the context is an Activity; otherwise
        // only the pause flag changes.
        if (context instanceof Activity) {
            AudioManager audioManager = (AudioManager) ((Activity) context)
                    .getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }

        encoderPaused.set(false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Frames are gated first, before the audio mode is restored.
        encoderPaused.set(true);

        if (context instanceof Activity) {
            AudioManager audioManager = (AudioManager) ((Activity) context)
                    .getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        context.unregisterReceiver(encoderResetReceiver);
    }

    @Override
    public void onLogout() {
        // The enabled flags are cleared first so frame callbacks stop reaching the encoders before
        // they are stopped and released below.
        audioEncoderEnabled.set(false);
        videoEncoderEnabled.set(false);

        audioRecorder.stop();
        audioRecorder.release();

        audioEncoder.stop();
        audioEncoder.release();

        videoEncoder.stop();
        videoEncoder.release();
    }

    /**
     * 编码器参数改变的广播接收
     */
    private BroadcastReceiver encoderResetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("action.encoder.parameters.changed".equalsIgnoreCase(action)) {

                boolean resolutionChanged = intent.getBooleanExtra("key.encoder.video.resolution.changed", false);
                boolean frameRateChanged = intent.getBooleanExtra("key.encoder.video.frameRate.changed", false);
                boolean bitRateChanged = intent.getBooleanExtra("key.encoder.video.bitRate.changed", false);

                onEncoderChanged(resolutionChanged, frameRateChanged, bitRateChanged);
            }
        }
    };

    @Override
    public boolean isSupported() {
        // Reports true only when both the audio and the video hardware encoders were found.
        return (audioHardSupported && videoHardSupported);
    }

    /**
     * 获取编码器模式
     *
     * @return {@link Constants.EncoderMode}
     */
    private Constants.EncoderMode getEncoderMode() {
        // Maps the stored integer to the enum; every encoder creation and the metadata logging go
        // through this method.
        return Constants.EncoderMode.valueOf(preference.getInt("key.encoder.mode"));
    }

    /**
     * 创建音频编码器 {@link AudioEncoder}, {@link AudioSoftEncoder} or {@link AudioHardEncoder}
     *
     * @return {@link AudioEncoder}
     */
    private AudioEncoder createAudioEncoder() {
        AudioEncoder audioEncoder;

        Constants.EncoderMode encoderMode = getEncoderMode();

        // Hardware is used only when the preference asks for it and probing found it; any other
        // case falls back to the software encoder.
        if (Constants.EncoderMode.ENCODER_HARD == encoderMode && audioHardSupported) {
            audioEncoder = new AudioHardEncoder();
        } else {
            audioEncoder = new AudioSoftEncoder();
        }

        // Registers this object both for encoded packets (onEncode) and for encoder state
        // (onAudioEncode and onVideoEncode).
        audioEncoder.setAVAudioListener(this);
        audioEncoder.addEncoderListener(this);

        return audioEncoder;
    }

    /**
     * 创建视频编码器 {@link VideoEncoder}, {@link VideoSoftEncoder} or {@link VideoHardEncoder}
     *
     * @return {@link VideoEncoder}
     */
    private VideoEncoder createVideoEncoder() {
        VideoEncoder videoEncoder;

        Constants.EncoderMode encoderMode = getEncoderMode();

        // The hardware path also needs the color format chosen during probing.
        if (Constants.EncoderMode.ENCODER_HARD == encoderMode && videoHardSupported && videoHardColorFormat != null) {
            videoEncoder = new VideoHardEncoder();
            ((VideoHardEncoder) videoEncoder).setColorFormat(videoHardColorFormat);
        } else {
            videoEncoder = new VideoSoftEncoder();
            ((VideoSoftEncoder) videoEncoder).setColorFormat(CodecCapabilities.ColorFormat.COLOR_FORMAT_NV12);
        }

        videoEncoder.setAVVideoListener(this);
        videoEncoder.addEncoderListener(this);

        return videoEncoder;
    }

    /**
     * 设置摄像头前后置监听
     *
     * @param facingListener {@link CameraFacingListener}
     */
    public void setCameraFacingListener(CameraFacingListener facingListener) {
        this.facingListener = facingListener;
    }

    @Override
    public void onVideoEncode(boolean encoded) {
        if (logger.isDebugEnabled()) {
            logger.debug("onVideoEncode: {}", encoded);
        }
        videoEncoderEnabled.set(encoded);
    }

    @Override
    public void onAudioEncode(boolean encoded) {
        if (logger.isDebugEnabled()) {
            logger.debug("onAudioEncode: {}", encoded);
        }
        // Besides opening the gate, the first enable while the recorder is idle starts audio
        // capture.
        audioEncoderEnabled.set(encoded);

        if (encoded && !audioRecorder.isRunning()) {
            // A single-value Observable observed on the main thread moves the permission request,
            // the Toast and the recorder start onto the main thread, whatever thread the encoder
            // called back on.
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    emitter.onNext(true);
                    emitter.onComplete();
                }
            }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            String[] permissions = new String[]{
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.MODIFY_AUDIO_SETTINGS
                            };

                            // The context must be an Activity here for this cast and the
                            // permission request.
                            RxPermissions rxPermission = new RxPermissions((Activity) context);
                            rxPermission.request(permissions)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean result) throws Exception {
                                            // A null result is treated as a denial, which only
                                            // shows the Toast and leaves the recorder and encoder
                                            // stopped.
                                            result = (result == null) ? false : result;

                                            if (!result) {
                                                Toast.makeText(context, R.string.toast_meeting_room_mic_permission_disabled,
                                                        Toast.LENGTH_SHORT).show();
                                            } else {
                                                // The recorder is started before the encoder, and
                                                // listeners are told the session id only afterwards,
                                                // once the recorder exists.
                                                audioRecorder.prepare();
                                                audioRecorder.start();

                                                audioEncoder.prepare();
                                                audioEncoder.start();

                                                // The session id may be null; listeners are notified
                                                // only when one is available, and listeners added
                                                // later receive it in addOnAudioSessionListener.
                                                Integer sessionId = audioRecorder.getAudioSessionId();

                                                if (sessionId != null) {
                                                    for (OnAudioSessionListener audioSessionListener : audioSessionListeners) {
                                                        if (audioSessionListener != null) {
                                                            audioSessionListener.onSessionChanged(sessionId);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    });
                        }
                    });

        }

    }

    @Nullable
    public CameraView.Callback getCallback() {
        return callback;
    }

    private CameraView.Callback callback = new CameraView.Callback() {
        @Override
        public void onCameraOpened(CameraView cameraView) {
            // With no preview size nothing is started; frames are still dropped until
            // onVideoEncode enables the encoder.
            Size size = cameraView.getPreviewSize();
            if (size != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Camera opened: {} x {}", size.getWidth(), size.getHeight());
                }
                Size origin = setPreviewSize(cameraView, size);

                // On the first open the previous size is null, so the encoder is simply prepared
                // and started. If the camera reopens at a new size, for example 1280x720 after
                // 640x480, the same encoder instance is stopped and released before it is prepared
                // and started again.
                final boolean resized = (origin != null && !size.equals(origin));
                if (resized) {
                    videoEncoder.stop();
                    videoEncoder.release();
                }

                videoEncoder.prepare();
                videoEncoder.start();
            }
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            // Only delegates; closing the camera does not stop the video encoder.
            super.onCameraClosed(cameraView);
        }
    };

    @Override
    public void onPreviewFrame(byte[] data, @NonNull Size size, int displayOrientation) {
        if (videoEncoderEnabled.get()
                && !videoEncoderResetting.get()
                && !encoderPaused.get()) {

            // The first frame never counts as a resize, because previewSize is null until the
            // camera callback or a rebuild sets it.
            final boolean resized = (previewSize != null && !size.equals(previewSize));
            if (resized) {
                // When a facing listener is set but returns no size, the frame is dropped and the
                // encoder is left as it is.
                Size recordSize = facingListener == null ? size : facingListener.getPreviewSize();
                if (recordSize == null) {
                    return;
                }
                // Raised before the rebuild so concurrent frames skip the encoder until it is
                // restored below.
                videoEncoderResetting.set(true);

                setPreviewSize(null, size);

                // The old encoder's state is captured before stop so the replacement ends in the
                // same state: playing is prepared and started, paused is prepared, started and
                // then paused, and neither is left unprepared.
                boolean isPlaying = videoEncoder.isPlaying();
                boolean isPaused = videoEncoder.isPaused();

                videoEncoder.stop();
                videoEncoder.release();

                videoEncoder = createVideoEncoder();

                if (isPlaying || isPaused) {
                    videoEncoder.prepare();
                    videoEncoder.start();
                }

                if (isPaused) {
                    videoEncoder.pause();
                }

                videoEncoderResetting.set(false);
            }

            // Camera frames arrive as NV21 and are converted to NV12, rotated by getRotation,
            // before encoding.
            data = capabilities.codecNV21ToNV12(data, size.getWidth(), size.getHeight(),
                    getRotation(displayOrientation));

            videoEncoder.encode(data);
        }
    }

    /**
     * PCM 音频数据帧
     *
     * @param buffer PCM data.
     */
    @Override
    public void onPcmFrame(@NonNull byte[] buffer) {
        // Same gate as video: enabled by the encoder callback, not mid-rebuild and not paused.
        if (audioEncoderEnabled.get()
                && !audioEncoderResetting.get()
                && !encoderPaused.get()) {
            audioEncoder.encode(buffer);
        }
    }

    /**
     * 设置预览尺寸
     *
     * @param previewSize 预览尺寸大小
     * @return 返回原设置的预览尺寸大小，
     * 可用于修改参数后比较预览尺寸是否发生改变，如为true则重置视频编码器
     */
    protected Size setPreviewSize(@Nullable CameraView cameraView, @NonNull Size previewSize) {

        // Returns the previous size so callers can detect a resize. The AVVideo is created once,
        // and its frame rate and bit rate are re-read from preferences on each call.
        Size origin = this.previewSize;
        this.previewSize = previewSize;

        // AVVideo
        if (this.video == null) {
            this.video = new AVVideo();
        }

        Constants.FrameRate frameRateMode = Constants.FrameRate.valueOf(preference.getInt("key.encoder.video.frameRate"));
        Constants.BitRate bitRateMode = Constants.BitRate.valueOf(preference.getInt("key.encoder.video.bitRate"));

        this.video.setWidth(previewSize.getWidth());
        this.video.setHeight(previewSize.getHeight());
        this.video.setFrameRate(frameRateMode.getFrameRate());
        this.video.setVideoCodec(VideoCodec.H264);
        // The preference value is multiplied by 1024; a value of 512 gives 524288.
        this.video.setBitrate(bitRateMode.getBitRate() * 1024);

        return origin;
    }

    @Nullable
    @Override
    public AVAudio getAVAudio() {

        // Logging happens only at debug level and for non-null metadata; the audio object is
        // returned either way.
        if (logger.isDebugEnabled() && audio != null) {
            logger.debug("Encoder audio metadata:");

            Constants.EncoderMode encoderMode = getEncoderMode();
            String encoderModeDesc = (Constants.EncoderMode.ENCODER_HARD == encoderMode) ? "Hardware" : "Software";

            logger.debug("encoder: {}", encoderModeDesc);
            logger.debug("audioCodec: {}", audio.getAudioCodec());
            logger.debug("sampleRateInHz: {}", audio.getSampleRate());
            logger.debug("sampleBits: {}", audio.getSampleBits());
            logger.debug("bitRate: {}", audio.getBitRate());
            logger.debug("channels: {}", audio.getChannels());
            logger.debug("duration: {}", audio.getDuration());
        }

        return audio;
    }

    @Nullable
    @Override
    public AVVideo getAVVideo() {

        // Same as getAVAudio: the metadata is logged only at debug level, and the video object,
        // which is null before any preview size is set, is returned unchanged.
        if (logger.isDebugEnabled() && video != null) {
            logger.debug("Encoder video metadata:");

            Constants.EncoderMode encoderMode = getEncoderMode();
            String encoderModeDesc = (Constants.EncoderMode.ENCODER_HARD == encoderMode) ? "Hardware" : "Software";

            logger.debug("encoder: {}", encoderModeDesc);
            logger.debug("videoCodec: {}", video.getVideoCodec());
            logger.debug("width: {}", video.getWidth());
            logger.debug("height: {}", video.getHeight());
            logger.debug("frameRate: {}", video.getFrameRate());
            logger.debug("bitrate: {}", video.getBitrate());
            logger.debug("duration: {}", video.getDuration());
        }

        return video;
    }

    @Override
    public boolean isVideoPacket(@NonNull AVPacket packet) {
        return (MediaType.VIDEO == packet.getMediaType());
    }

    @Override
    public void onEncode(@NonNull AVPacket packet) {
        // Each packet is sent with its matching metadata. A video packet arriving before
        // setPreviewSize has created the AVVideo is dropped, and packets of any other media type
        // are ignored.
        if (MediaType.VIDEO == packet.getMediaType() && video != null) {
            this.sendPacket(this.video, packet);
        } else if (MediaType.AUDIO == packet.getMediaType() && audio != null) {
            this.sendPacket(this.audio, packet);
        }
    }

    /**
     * 发送数据
     *
     * @param context {@link AVContext}
     * @param packet  {@link AVPacket}
     */
    protected void sendPacket(@NonNull AVContext context, @NonNull AVPacket packet) {
        if (boardroom != null) {
            boardroom.sendPacket(context, packet);
        }
    }

    @Override
    public void addOnAudioSessionListener(@Nullable OnAudioSessionListener listener) {
        // Null listeners are ignored. A new listener gets the current session id at once if the
        // recorder already has one, and is notified again whenever onAudioEncode starts the
        // recorder.
        if (listener != null) {
            audioSessionListeners.add(listener);

            Integer sessionId = audioRecorder.getAudioSessionId();

            if (sessionId != null) {
                listener.onSessionChanged(sessionId);
            }
        }
    }

    /**
     * With no facing listener the rotation is always 0. Otherwise both facings map the same way:
     * 270 gives 180; 0, 180 and any other value, such as 90 through the default label, give 0.
     */
    private CodecCapabilities.Rotation getRotation(int displayOrientation) {
        CodecCapabilities.Rotation rotation;

        if (facingListener == null) {
            rotation = CodecCapabilities.Rotation.ROTATION_0;
        } else {
            if (Camera.CameraInfo.CAMERA_FACING_FRONT == facingListener.getFacing()) {
                switch (displayOrientation) {
                    default:
                    case 0:
                        rotation = CodecCapabilities.Rotation.ROTATION_0;
                        break;
                    case 180:
                        rotation = CodecCapabilities.Rotation.ROTATION_0;
                        break;
                    case 270:
                        rotation = CodecCapabilities.Rotation.ROTATION_180;
                        break;
                }
            } else {
                switch (displayOrientation) {
                    default:
                    case 0:
                        rotation = CodecCapabilities.Rotation.ROTATION_0;
                        break;
                    case 180:
                        rotation = CodecCapabilities.Rotation.ROTATION_0;
                        break;
                    case 270:
                        rotation = CodecCapabilities.Rotation.ROTATION_180;
                        break;
                }
            }
        }

        return rotation;
    }
}
