/*
 * Stand-in for the avcodec library behind VideoSoftEncoder, a plain codec in the stand-in "H.264"
 * format: Annex-B units; the config unit (flag 2) is 00 00 00 01 67 + width and height as
 * big-endian shorts, then 00 00 00 01 68; a key frame (flag 1) is 00 00 00 01 65 + payload, other
 * frames (flag 0) 00 00 00 01 41 + payload; the payload is the frame's Y plane sampled every 8th
 * pixel in both directions. A config and a key frame every keyFrameInterval x frameRate frames.
 */
package stubs.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;

@Implements(className = "com.lv.media.player.encoder.VideoSoftEncoder", isInAndroidSdk = false)
public class ShadowVideoSoftEncoder {

    static final int FLAG_FRAME = 0, FLAG_KEY_FRAME = 1, FLAG_CODEC_CONFIG = 2;

    @RealObject
    private Object real;
    private int width, height, frameRate, keyFrameInterval;
    private long frames;

    @Implementation
    protected void _initialize() {
        ReflectionHelpers.setField(real, "nativeContext", 1L);
    }

    @Implementation
    protected void _setWidth(int val) {
        width = val;
    }

    @Implementation
    protected void _setHeight(int val) {
        height = val;
    }

    @Implementation
    protected void _setFrameRate(int val) {
        frameRate = val;
    }

    @Implementation
    protected void _setKeyFrameInterval(int val) {
        keyFrameInterval = val;
    }

    @Implementation
    protected void _setBitRate(int val) {
    }

    @Implementation
    protected void _setColorFormat(int format) {
    }

    @Implementation
    protected void _setRcMethod(int method) {
    }

    @Implementation
    protected void _setPreset(String preset) {
    }

    @Implementation
    protected void _setTune(String tune) {
    }

    @Implementation
    protected void _setProfile(String profile) {
    }

    @Implementation
    protected void _setOutputBufferSize(int size) {
    }

    @Implementation
    protected int _prepare() {
        frames = 0;
        return width >= 8 && height >= 8 && frameRate > 0 ? 0 : -1;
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

    @Implementation
    protected boolean _encode(byte[] data, int size) {
        if (size < width * height) {
            return false;
        }
        int pts = (int) (frames * 1000 / frameRate);
        boolean key = frames % Math.max(1, keyFrameInterval * frameRate) == 0;
        frames++;
        if (key) {
            onEncode(config(width, height), pts, FLAG_CODEC_CONFIG);
        }
        onEncode(frame(key, ByteBuffer.wrap(data), width, height), pts, key ? FLAG_KEY_FRAME : FLAG_FRAME);
        return true;
    }

    /** The config unit of a stream of that size. */
    public static byte[] config(int width, int height) {
        return new byte[]{0, 0, 0, 1, 0x67, (byte) (width >> 8), (byte) width, (byte) (height >> 8),
                (byte) height, 0, 0, 0, 1, 0x68};
    }

    /** The unit of a frame whose Y plane starts at the buffer's position. */
    public static byte[] frame(boolean key, ByteBuffer data, int width, int height) {
        int w = width / 8, h = height / 8;
        byte[] frame = new byte[5 + w * h];
        frame[3] = 1;
        frame[4] = (byte) (key ? 0x65 : 0x41);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                frame[5 + y * w + x] = data.get(data.position() + y * 8 * width + x * 8);
            }
        }
        return frame;
    }

    private void onEncode(byte[] data, int pts, int flag) {
        MeetingClient.invoke(real, "onEncode", new Class<?>[]{byte[].class, int.class, int.class, int.class},
                data, data.length, pts, flag);
    }
}
