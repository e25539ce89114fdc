/*
 * Playback control contract: volume between GAIN_MIN and GAIN_MAX, start, pause, resume and stop,
 * plus the two listeners that receive format and audio data.
 */
package com.lv.media.audio;

import android.support.annotation.NonNull;

public interface AudioTracker {

    float GAIN_MIN = AudioTrackerImpl.GAIN_MIN;
    float GAIN_MAX = AudioTrackerImpl.GAIN_MAX;

    boolean isPlaying();

    void setVolume(float gain);

    boolean start();

    boolean pause();

    boolean resume();

    boolean stop();

    @NonNull
    OnAudioInferredListener getOnAudioInferredListener();

    @NonNull
    OnAudioTrackerListener getOnAudioTrackerListener();
}
