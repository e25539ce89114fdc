package com.gallatec.interactive.lifecycle.room;

import android.support.annotation.Nullable;

import com.lv.media.player.decoder.OnAudioSessionListener;

/**
 * Tells its listeners the recording's audio session id, now and whenever it changes.
 */
public interface AudioSessionSubject {

    void addOnAudioSessionListener(@Nullable OnAudioSessionListener listener);
}
