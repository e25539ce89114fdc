/*
 * Wraps a native color-format converter backed by the avcodec library. The static loader is
 * shared, and both this constructor and UtilAudioMixing.getInstance run its availability check.
 * Rotation and ColorFormat turn enum choices into the plain ints the native method takes: degrees,
 * and four characters packed into one int. The public converters reject a null buffer or
 * non-positive size by returning null without a native call, and treat a null rotation as 0
 * degrees.
 */
package com.lv.media.codec;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class CodecCapabilities {

    /**
     * Static, so every CodecCapabilities instance and UtilAudioMixing share one loader for the
     * avcodec library.
     */
    public static final LibraryLoader LOADER = new LibraryLoader("avcodec");

    public CodecCapabilities() {
        LOADER.isAvailable();
    }

    /**
     * Rotation in degrees, passed to the native converter as 0, 90, 180 or 270.
     */
    public enum Rotation {

        ROTATION_0(0),
        ROTATION_90(90),
        ROTATION_180(180),
        ROTATION_270(270),
        ;

        private int rotation;

        Rotation(int rotation) {
            this.rotation = rotation;
        }

        public int getRotation() {
            return rotation;
        }

    }

    /**
     * Each format's value packs its four characters into an int, first character in the lowest
     * byte.
     */
    public enum ColorFormat {

        COLOR_FORMAT_I420(COLOR_FORMAT('I', '4', '2', '0')), // 1
        COLOR_FORMAT_I422(COLOR_FORMAT('I', '4', '2', '2')), // 2
        COLOR_FORMAT_I444(COLOR_FORMAT('I', '4', '4', '4')), // 3
        COLOR_FORMAT_I400(COLOR_FORMAT('I', '4', '0', '0')), // 4
        COLOR_FORMAT_NV21(COLOR_FORMAT('N', 'V', '2', '1')), // 5
        COLOR_FORMAT_NV12(COLOR_FORMAT('N', 'V', '1', '2')), // 6
        COLOR_FORMAT_YUY2(COLOR_FORMAT('Y', 'U', 'Y', '2')), // 7
        COLOR_FORMAT_UYVY(COLOR_FORMAT('U', 'Y', 'V', 'Y')), // 8
        COLOR_FORMAT_H010(COLOR_FORMAT('H', '0', '1', '0')), // 9
        COLOR_FORMAT_M420(COLOR_FORMAT('M', '4', '2', '0')), // 10
        COLOR_FORMAT_ARGB(COLOR_FORMAT('A', 'R', 'G', 'B')), // 11
        COLOR_FORMAT_BGRA(COLOR_FORMAT('B', 'G', 'R', 'A')), // 12
        COLOR_FORMAT_ABGR(COLOR_FORMAT('A', 'B', 'G', 'R')), // 13
        COLOR_FORMAT_AR30(COLOR_FORMAT('A', 'R', '3', '0')), // 14
        COLOR_FORMAT_AB30(COLOR_FORMAT('A', 'B', '3', '0')), // 15
        COLOR_FORMAT_24BG(COLOR_FORMAT('2', '4', 'B', 'G')), // 16
        COLOR_FORMAT_RAW(COLOR_FORMAT('r', 'a', 'w', ' ')),  // 17
        COLOR_FORMAT_RGBA(COLOR_FORMAT('R', 'G', 'B', 'A')),  // 18
        COLOR_FORMAT_RGBP(COLOR_FORMAT('R', 'G', 'B', 'P')),  // 19
        COLOR_FORMAT_RGBO(COLOR_FORMAT('R', 'G', 'B', 'O')),  // 20
        COLOR_FORMAT_R444(COLOR_FORMAT('R', '4', '4', '4')),  // 21
        COLOR_FORMAT_MJPG(COLOR_FORMAT('M', 'J', 'P', 'G')),  // 22
        COLOR_FORMAT_YV12(COLOR_FORMAT('Y', 'V', '1', '2')),  // 23
        COLOR_FORMAT_YV16(COLOR_FORMAT('Y', 'V', '1', '6')),  // 24
        COLOR_FORMAT_YV24(COLOR_FORMAT('Y', 'V', '2', '4')),  // 25
        COLOR_FORMAT_YU12(COLOR_FORMAT('Y', 'U', '1', '2')),  // 26
        COLOR_FORMAT_J420(COLOR_FORMAT('J', '4', '2', '0')),  // 27
        COLOR_FORMAT_J400(COLOR_FORMAT('J', '4', '0', '0')),  // 28
        COLOR_FORMAT_H420(COLOR_FORMAT('H', '4', '2', '0')),  // 29
        COLOR_FORMAT_IYUV(COLOR_FORMAT('I', 'Y', 'U', 'V')),  // 30
        COLOR_FORMAT_YU16(COLOR_FORMAT('Y', 'U', '1', '6')),  // 31
        COLOR_FORMAT_YU24(COLOR_FORMAT('Y', 'U', '2', '4')),  // 32
        COLOR_FORMAT_YUYV(COLOR_FORMAT('Y', 'U', 'Y', 'V')),  // 33
        COLOR_FORMAT_YUVS(COLOR_FORMAT('y', 'u', 'v', 's')),  // 34
        COLOR_FORMAT_HDYC(COLOR_FORMAT('H', 'D', 'Y', 'C')),  // 35
        COLOR_FORMAT_2VUY(COLOR_FORMAT('2', 'v', 'u', 'y')),  // 36
        COLOR_FORMAT_JPEG(COLOR_FORMAT('J', 'P', 'E', 'G')),  // 37
        COLOR_FORMAT_DMB1(COLOR_FORMAT('d', 'm', 'b', '1')),  // 38
        COLOR_FORMAT_BA81(COLOR_FORMAT('B', 'A', '8', '1')),  // 39
        COLOR_FORMAT_RGB3(COLOR_FORMAT('R', 'G', 'B', '3')),  // 40
        COLOR_FORMAT_BGR3(COLOR_FORMAT('B', 'G', 'R', '3')),  // 41
        COLOR_FORMAT_CM32(COLOR_FORMAT(0, 0, 0, 32)),  // 42
        COLOR_FORMAT_CM24(COLOR_FORMAT(0, 0, 0, 24)),  // 43
        COLOR_FORMAT_L555(COLOR_FORMAT('L', '5', '5', '5')),  // 44
        COLOR_FORMAT_L565(COLOR_FORMAT('L', '5', '6', '5')),  // 45
        COLOR_FORMAT_5551(COLOR_FORMAT('5', '5', '5', '1')),  // 46
        COLOR_FORMAT_I411(COLOR_FORMAT('I', '4', '1', '1')),  // 47
        COLOR_FORMAT_Q420(COLOR_FORMAT('Q', '4', '2', '0')),  // 48
        COLOR_FORMAT_RGGB(COLOR_FORMAT('R', 'G', 'G', 'B')),  // 49
        COLOR_FORMAT_BGGR(COLOR_FORMAT('B', 'G', 'G', 'R')),  // 50
        COLOR_FORMAT_GRBG(COLOR_FORMAT('G', 'R', 'B', 'G')),  // 51
        COLOR_FORMAT_GBRG(COLOR_FORMAT('G', 'B', 'R', 'G')),  // 52

        COLOR_FORMAT_H264(COLOR_FORMAT('H', '2', '6', '4')),

        ;

        private int colorFormat;

        ColorFormat(int colorFormat) {
            this.colorFormat = colorFormat;
        }

        public int getColorFormat() {
            return colorFormat;
        }

        /**
         * Widens each char to its code and packs it with the int overload.
         */
        static int COLOR_FORMAT(char first, char second, char third, char fourth) {
            return COLOR_FORMAT((int) first, (int) second, (int) third, (int) fourth);
        }

        /**
         * Example: 'I', '4', '2', '0' are 0x49, 0x34, 0x32, 0x30, giving 0x30323449. Every
         * character used here is below 0x80, so no packed value is negative.
         */
        static int COLOR_FORMAT(int first, int second, int third, int fourth) {
            return first | (second << 8) | (third << 16) | (fourth << 24);
        }

    }

    public byte[] codecNV21ToNV12(byte[] originData, int originW, int originH) {
        return codecNV21ToNV12(originData, originW, originH, Rotation.ROTATION_0);
    }

    public byte[] codecNV21ToNV12(byte[] originData, int originW, int originH, Rotation rotation) {
        return codecNV21ToNV12(originData, originW, originH, rotation, false);
    }

    /**
     * Checks the input before it reaches native code: a null buffer or non-positive width or
     * height returns null.
     */
    public byte[] codecNV21ToNV12(byte[] originData, int originW, int originH, Rotation rotation, boolean mirror) {
        byte[] codecData = null;
        if (null != originData && originW > 0 && originH > 0) {
            rotation = null == rotation ? Rotation.ROTATION_0 : rotation;
            // NV21 and NV12 are passed as their packed ints through the general converter.
            codecData = codecConvertColorFormat(originData, originW, originH, ColorFormat.COLOR_FORMAT_NV21, ColorFormat.COLOR_FORMAT_NV12, rotation, mirror);
        }
        return codecData;
    }

    /**
     * Both formats must be non-null, since getColorFormat is called on each; the rotation may be
     * null and then means 0 degrees.
     */
    public byte[] codecConvertColorFormat(byte[] originData, int originW, int originH, @NonNull ColorFormat fromFormat, @NonNull ColorFormat toFormat, @Nullable Rotation rotation, boolean mirror) {
        byte[] codecData = null;
        if (null != originData && originW > 0 && originH > 0) {
            rotation = null == rotation ? Rotation.ROTATION_0 : rotation;
            // Only plain ints and the mirror flag cross into native code.
            codecData = _codecConvertColorFormat(originData, originW, originH, fromFormat.getColorFormat(), toFormat.getColorFormat(), rotation.getRotation(), mirror);
        }
        return codecData;
    }

    private native byte[] _codecConvertColorFormat(byte[] originData, int originW, int originH, int fromFormat, int toFormat, int rotation, boolean mirror);

}
