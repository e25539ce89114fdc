package com.gallatec.interactive.app;

/**
 * Encoder settings chosen in the room's settings panel. Each is stored by its ordinal, and
 * valueOf(int) maps a stored ordinal back (the first value for one that is out of range, such as
 * the 0 of a setting never stored).
 */
public final class Constants {

    private Constants() {
    }

    public enum EncoderMode {
        ENCODER_HARD,
        ENCODER_SOFT;

        public static EncoderMode valueOf(int ordinal) {
            return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : values()[0];
        }
    }

    public enum Resolution {
        RESOLUTION_640_480(640, 480),
        RESOLUTION_320_240(320, 240),
        RESOLUTION_1280_720(1280, 720);

        private final int width;
        private final int height;

        Resolution(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public static Resolution valueOf(int ordinal) {
            return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : values()[0];
        }
    }

    public enum FrameRate {
        FRAME_RATE_15(15),
        FRAME_RATE_20(20),
        FRAME_RATE_25(25),
        FRAME_RATE_30(30);

        private final int frameRate;

        FrameRate(int frameRate) {
            this.frameRate = frameRate;
        }

        public int getFrameRate() {
            return frameRate;
        }

        public static FrameRate valueOf(int ordinal) {
            return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : values()[0];
        }
    }

    /**
     * In kbit/s.
     */
    public enum BitRate {
        BIT_RATE_512(512),
        BIT_RATE_768(768),
        BIT_RATE_1024(1024),
        BIT_RATE_2048(2048);

        private final int bitRate;

        BitRate(int bitRate) {
            this.bitRate = bitRate;
        }

        public int getBitRate() {
            return bitRate;
        }

        public static BitRate valueOf(int ordinal) {
            return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : values()[0];
        }
    }
}
