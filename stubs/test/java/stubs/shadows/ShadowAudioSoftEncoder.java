/*
 * Stand-in for the avcodec library behind AudioSoftEncoder, a plain codec in the stand-in "AAC"
 * format: each frame is a 7-byte ADTS header (AAC LC, the stream's sampling-frequency index and
 * channel configuration, the frame length) and 1024 samples per channel of 16-bit little-endian PCM.
 */
package stubs.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

@Implements(className = "com.lv.media.player.encoder.AudioSoftEncoder", isInAndroidSdk = false)
public class ShadowAudioSoftEncoder {

    static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
            16000, 12000, 11025, 8000, 7350};
    public static final int SAMPLES_PER_FRAME = 1024;

    @RealObject
    private Object real;
    private int sampleRate = 44100, channels = 1;
    private long samples;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    @Implementation
    protected void _initialize() {
        ReflectionHelpers.setField(real, "nativeContext", 1L);
    }

    @Implementation
    protected void _setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    @Implementation
    protected void _setSampleBits(int sampleBits) {
    }

    @Implementation
    protected void _setChannelCount(int channelCount) {
        this.channels = channelCount;
    }

    /**
     * The bit rate is ignored because the PCM payload has a fixed size whatever rate is asked,
     * where an AAC encoder would size its output to it.
     */
    @Implementation
    protected void _setBitRate(int kBitRate) {
    }

    @Implementation
    protected int _prepare() {
        pending.reset();
        samples = 0;
        return channels == 1 || channels == 2 ? 0 : -1;
    }

    @Implementation
    protected int _start() {
        return 0;
    }

    @Implementation
    protected int _pause() {
        return 0;
    }

    @Implementation
    protected int _resume() {
        return 0;
    }

    @Implementation
    protected int _stop() {
        return 0;
    }

    @Implementation
    protected int _release() {
        pending.reset();
        return 0;
    }

    @Implementation
    protected boolean _encode(byte[] data, int size) {
        pending.write(data, 0, size);
        int frameBytes = SAMPLES_PER_FRAME * 2 * channels;
        byte[] all = pending.toByteArray();
        int used = 0;
        for (; used + frameBytes <= all.length; used += frameBytes) {
            byte[] frame = new byte[7 + frameBytes];
            adtsHeader(frame, sampleRate, channels);
            // The payload copied after the header is the raw 16-bit PCM itself, so each frame is 7
            // + 2048 × channels bytes (2055 for mono, 4103 for stereo), whereas an ADTS frame as
            // the standard defines it carries compressed AAC data there.
            System.arraycopy(all, used, frame, 7, frameBytes);
            int pts = (int) (samples * 1000 / sampleRate);
            samples += SAMPLES_PER_FRAME;
            MeetingClient.invoke(real, "onEncode", new Class<?>[]{byte[].class, int.class, int.class}, frame, frame.length, pts);
        }
        pending.reset();
        pending.write(all, used, all.length - used);
        return true;
    }

    static void adtsHeader(byte[] frame, int sampleRate, int channels) {
        int index = 0;
        while (index < SAMPLE_RATES.length - 1 && SAMPLE_RATES[index] != sampleRate) index++;
        int length = frame.length;
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        frame[2] = (byte) (1 << 6 | index << 2 | channels >> 2);
        frame[3] = (byte) ((channels & 3) << 6 | length >> 11);
        frame[4] = (byte) (length >> 3);
        frame[5] = (byte) ((length & 7) << 5 | 0x1F);
        frame[6] = (byte) 0xFC;
    }

    /** {sampleRate, channels, frame length} of a valid header, else null. */
    static int[] parseAdts(byte[] d, int size) {
        if (d == null || size < 7 || (d[0] & 0xFF) != 0xFF || (d[1] & 0xF0) != 0xF0) {
            return null;
        }
        int index = (d[2] >> 2) & 0xF;
        int channels = (d[2] & 1) << 2 | (d[3] >> 6) & 3;
        int length = (d[3] & 3) << 11 | (d[4] & 0xFF) << 3 | (d[5] >> 5) & 7;
        if (index >= SAMPLE_RATES.length || channels == 0 || length > size || length < 7) {
            return null;
        }
        return new int[]{SAMPLE_RATES[index], channels, length};
    }
}
