package org.bramenix.media.mediacodec;

import android.media.MediaCodecList;
import android.support.annotation.Nullable;

/**
 * Chooses the codec to use for a MIME type.
 */
public interface MediaCodecSelector {

    /**
     * The first encoder in MediaCodecList that handles the type (and secure playback when asked).
     */
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
        @Nullable
        @Override
        public MediaCodecInfo getEncoderInfo(String mimeType, boolean secure) {
            for (android.media.MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (!info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mimeType)) {
                        android.media.MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(type);
                        if (!secure || capabilities.isFeatureSupported(
                                android.media.MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback)) {
                            return new MediaCodecInfo(capabilities);
                        }
                    }
                }
            }
            return null;
        }
    };

    /**
     * @return the encoder's info, or null when no encoder handles the type.
     */
    @Nullable
    MediaCodecInfo getEncoderInfo(String mimeType, boolean secure);
}
