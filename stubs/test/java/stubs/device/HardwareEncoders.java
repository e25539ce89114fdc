/*
 * Stand-in for the phone's hardware encoders: an H.264 ("video/avc", NV12 input; it lists the
 * semi-planar and the flexible YUV 4:2:0 formats, as phones do) and an AAC
 * ("audio/mp4a-latm") encoder listed in MediaCodecList, working through Robolectric's MediaCodec
 * in the stand-in stream formats (see ShadowVideoSoftEncoder and ShadowAudioSoftEncoder). The
 * H.264 encoder's first output is the config unit, then a key frame every I-frame interval x frame
 * rate frames; the AAC encoder gathers the PCM it is given and puts out 1024 samples per channel at
 * a time, as raw frames without ADTS header. ShadowOutputFlags marks the outputs as an encoder does.
 */
package stubs.device;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import stubs.shadows.ShadowAudioSoftEncoder;
import stubs.shadows.ShadowVideoSoftEncoder;

class HardwareEncoders {

    private static final int MAX_WIDTH = 1280, MAX_HEIGHT = 720;

    static void install() {
        ShadowMediaCodecList.addCodec(encoder("stub.avc.encoder", MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, MAX_WIDTH, MAX_HEIGHT),
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible));
        ShadowMediaCodecList.addCodec(encoder("stub.aac.encoder", MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2)));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(MAX_WIDTH * MAX_HEIGHT * 3 / 2, 1 << 16, new Avc()));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(1 << 14, 1 << 14, new Aac()));
    }

    private static MediaCodecInfo encoder(String name, MediaFormat format, int... colorFormats) {
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(true)
                        .setColorFormats(colorFormats).build())
                .build();
    }

    private static class Avc implements ShadowMediaCodec.CodecConfig.Codec {
        private int width, height, keyFrameEvery;
        private long frames;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            width = format.getInteger(MediaFormat.KEY_WIDTH);
            height = format.getInteger(MediaFormat.KEY_HEIGHT);
            keyFrameEvery = Math.max(1, format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL) * format.getInteger(MediaFormat.KEY_FRAME_RATE));
            frames = 0;
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            if (frames++ == 0) {
                out.put(ShadowVideoSoftEncoder.config(width, height));
                return;
            }
            out.put(ShadowVideoSoftEncoder.frame((frames - 2) % keyFrameEvery == 0, in, width, height));
        }
    }

    private static class Aac implements ShadowMediaCodec.CodecConfig.Codec {
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        private int frameBytes;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            frameBytes = ShadowAudioSoftEncoder.SAMPLES_PER_FRAME * 2 * format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            pending.reset();
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            byte[] data = new byte[in.remaining()];
            in.get(data);
            pending.write(data, 0, data.length);
            if (pending.size() >= frameBytes) {
                byte[] all = pending.toByteArray();
                out.put(all, 0, frameBytes);
                pending.reset();
                pending.write(all, frameBytes, all.length - frameBytes);
            }
        }
    }

    /**
     * Robolectric's MediaCodec gives each output the flags its input was queued with; an encoder
     * marks its config unit and key frames itself.
     */
    @Implements(MediaCodec.class)
    public static class ShadowOutputFlags extends ShadowMediaCodec {

        @Implementation
        @Override
        protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
            int index = super.native_dequeueOutputBuffer(info, timeoutUs);
            ByteBuffer out = index >= 0 && info.size > 4 ? getBuffer(false, index) : null;
            if (out != null && out.duplicate().order(ByteOrder.BIG_ENDIAN).getInt(info.offset) == 1) {
                byte unit = out.get(info.offset + 4);
                info.flags |= unit == 0x67 ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : unit == 0x65 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            }
            return index;
        }
    }
}
