/*
 * Stand-in for the avcodec library behind UtilAudioMixing: mixes 2 to 4 channels of 16-bit PCM by
 * adding the samples and clamping the sum to the 16-bit range, into the given buffer.
 */
package stubs.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lv.media.audio.UtilAudioMixing", isInAndroidSdk = false)
public class ShadowUtilAudioMixing {

    @Implementation
    protected int demooo() {
        return 0;
    }

    @Implementation
    protected short[] _audioMixMultiChannel(short[] buffer, short[] c0, short[] c1, int length) {
        return mix(buffer, length, c0, c1);
    }

    @Implementation
    protected short[] __audioMixMultiChannel(short[] buffer, short[] c0, short[] c1, short[] c2, int length) {
        return mix(buffer, length, c0, c1, c2);
    }

    @Implementation
    protected short[] ___audioMixMultiChannel(short[] buffer, short[] c0, short[] c1, short[] c2, short[] c3, int length) {
        return mix(buffer, length, c0, c1, c2, c3);
    }

    private static short[] mix(short[] buffer, int length, short[]... channels) {
        for (int i = 0; i < Math.min(length, buffer.length); i++) {
            int sum = 0;
            for (short[] channel : channels) {
                sum += i < channel.length ? channel[i] : 0;
            }
            buffer[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
        }
        return buffer;
    }
}
