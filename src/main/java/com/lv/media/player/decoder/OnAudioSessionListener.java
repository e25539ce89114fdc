package com.lv.media.player.decoder;

/**
 * Told the audio session id of the recorder, so playback can join it (echo cancelling).
 */
public interface OnAudioSessionListener {
    void onSessionChanged(int sessionId);
}
