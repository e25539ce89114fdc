/*
 * Builds AudioTracker instances; create() returns a new AudioTrackerImpl on the given stream type.
 */
package com.lv.media.audio;

import java.io.Serializable;

public class AudioTrackerFactory
        implements Serializable {
    private AudioTrackerFactory() {
    }

    public static AudioTracker create(int streamType) {
        return new AudioTrackerImpl(streamType);
    }
}
