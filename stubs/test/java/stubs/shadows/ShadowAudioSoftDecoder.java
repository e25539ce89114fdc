/*
 * Stand-in for the avcodec library behind AudioSoftDecoder, a plain decoder of the stand-in "AAC"
 * format (see ShadowAudioSoftEncoder): it checks each frame's ADTS header and hands the PCM on
 * through onDecode, and infers the stream's attributes from the first header.
 */
package stubs.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@Implements(className = "com.lv.media.player.decoder.AudioSoftDecoder", isInAndroidSdk = false)
public class ShadowAudioSoftDecoder {

    @RealObject
    private Object real;

    @Implementation
    protected void _initialize() {
        ReflectionHelpers.setField(real, "nativeContext", 1L);
    }

    @Implementation
    protected void setOutputBufferSize(int size) {
    }

    @Implementation
    protected void _setChannelCount(int channelCount) {
    }

    @Implementation
    protected void _setSampleRate(int sampleRate) {
    }

    @Implementation
    protected void _setSampleBits(int sampleBits) {
    }

    @Implementation
    protected boolean _inferAudioAttributes(byte[] buffer, int size) {
        int[] header = ShadowAudioSoftEncoder.parseAdts(buffer, size);
        if (header == null) {
            return false;
        }
        MeetingClient.invoke(real, "onAudioInferred", new Class<?>[]{int.class, int.class, int.class, int.class},
                header[0], 16, header[1], 0);
        return true;
    }

    @Implementation
    protected int _prepare() {
        return 0;
    }

    @Implementation
    protected boolean _decode(byte[] buffer, int size, int user) {
        int[] header = ShadowAudioSoftEncoder.parseAdts(buffer, size);
        if (header == null) {
            return false;
        }
        // Bytes 7 up to the frame length pass on as PCM with nothing decoded; a 7-byte header is
        // always assumed, though ADTS adds two CRC bytes when protection_absent is 0.
        byte[] pcm = Arrays.copyOfRange(buffer, 7, header[2]);
        MeetingClient.invoke(real, "onDecode", new Class<?>[]{byte[].class, int.class, int.class}, pcm, pcm.length, user);
        return true;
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
        return 0;
    }
}
