/*
 * Stand-in for the avcodec library behind CodecCapabilities: converts between NV21 and NV12 for
 * real, rotated clockwise by 0, 90, 180 or 270 degrees and then mirrored when asked.
 */
package stubs.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lv.media.codec.CodecCapabilities", isInAndroidSdk = false)
public class ShadowCodecCapabilities {

    static final int NV21 = 'N' | 'V' << 8 | '2' << 16 | '1' << 24;
    static final int NV12 = 'N' | 'V' << 8 | '1' << 16 | '2' << 24;

    @Implementation
    protected byte[] _codecConvertColorFormat(byte[] origin, int w, int h, int from, int to, int rotation, boolean mirror) {
        if ((from != NV21 && from != NV12) || (to != NV21 && to != NV12) || origin.length < w * h * 3 / 2) {
            return null;
        }
        byte[] out = new byte[w * h * 3 / 2];
        transform(origin, 0, w, h, 1, out, 0, rotation, mirror, false);
        transform(origin, w * h, w / 2, h / 2, 2, out, w * h, rotation, mirror, from != to);
        return out;
    }

    /** One plane of pw x ph pixels of n bytes each; swap exchanges the two bytes of a pixel. */
    private static void transform(byte[] src, int srcOffset, int pw, int ph, int n, byte[] dst, int dstOffset,
                                  int rotation, boolean mirror, boolean swap) {
        boolean turned = rotation == 90 || rotation == 270;
        int ow = turned ? ph : pw, oh = turned ? pw : ph;
        for (int oy = 0; oy < oh; oy++) {
            for (int ox = 0; ox < ow; ox++) {
                int x = mirror ? ow - 1 - ox : ox;
                int sx, sy;
                switch (rotation) {
                    case 90: sx = oy; sy = ph - 1 - x; break;
                    case 180: sx = pw - 1 - x; sy = ph - 1 - oy; break;
                    case 270: sx = pw - 1 - oy; sy = x; break;
                    default: sx = x; sy = oy; break;
                }
                int s = srcOffset + (sy * pw + sx) * n, d = dstOffset + (oy * ow + ox) * n;
                for (int k = 0; k < n; k++) {
                    dst[d + k] = src[s + (swap ? n - 1 - k : k)];
                }
            }
        }
    }
}
