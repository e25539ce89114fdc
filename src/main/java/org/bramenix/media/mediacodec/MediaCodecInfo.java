package org.bramenix.media.mediacodec;

import android.support.annotation.NonNull;

/**
 * A codec that MediaCodecSelector found, with its capabilities for the requested type.
 */
public final class MediaCodecInfo {

    @NonNull
    public final android.media.MediaCodecInfo.CodecCapabilities capabilities;

    public MediaCodecInfo(@NonNull android.media.MediaCodecInfo.CodecCapabilities capabilities) {
        this.capabilities = capabilities;
    }
}
