/*
 * Extends IjkVideoView so a custom IMediaDataSource can feed the ijk player, owns the software
 * AudioDecoder that MediaDataSource drives, and tunes player options for low latency.
 * setDataSource links a MediaDataSource back to this view and then sets an empty URI, giving the
 * base view a URI to open; the overridden protected setDataSource then supplies the stored source
 * to the player. stopPlayback and release also stop or release the audio decoder after the base
 * class has acted.
 */
package com.gallatec.meeting.player;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;

import com.lv.media.player.decoder.AudioDecoder;
import com.lv.media.player.decoder.AudioSoftDecoder;
import com.lv.media.player.decoder.OnAudioSessionListener;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IMediaDataSource;
import tv.danmaku.ijk.media.player.ui.IjkVideoView;

public class VideoView extends IjkVideoView {

    private IMediaDataSource dataSource;
    protected AudioDecoder audioDecoder;

    public VideoView(Context context) {
        super(context);
        initialize();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        // Each constructor path runs this, so the decoder exists once the view is built and plays
        // on the voice-call stream.
        audioDecoder = new AudioSoftDecoder(AudioManager.STREAM_VOICE_CALL);

        AudioManager audioManager = (AudioManager) this.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Speakerphone is turned on only when no wired headset is connected; otherwise the routing
        // is left as it is.
        if (!audioManager.isWiredHeadsetOn()) {
            audioManager.setSpeakerphoneOn(true);// 使用扬声器播
        }
    }

    public void setDataSource(IMediaDataSource dataSource) {
        this.dataSource = dataSource;
        // Only a MediaDataSource receives a back-reference; other sources still play but cannot
        // reach the audio decoder.
        if (this.dataSource instanceof MediaDataSource) {
            ((MediaDataSource) this.dataSource).setVideoView(this);
        }
        setVideoURI(Uri.EMPTY);
    }

    public IMediaDataSource getDataSource() {
        return this.dataSource;
    }

    public OnAudioSessionListener getOnAudioSessionListener() {
        // Returns null when the decoder does not implement OnAudioSessionListener.
        return audioDecoder instanceof OnAudioSessionListener ? (OnAudioSessionListener) audioDecoder : null;
    }

    @Override
    protected void setDataSource() throws IOException {
        // Without a stored source the base class's own data source logic is used.
        if (dataSource != null) {
            mMediaPlayer.setDataSource(dataSource);
        } else {
            super.setDataSource();
        }
        // Options are applied only when the underlying player is an IjkMediaPlayer, and they lean
        // toward low latency: packet buffering and infinite buffering off, the nobuffer format
        // flag, a small probe size and analysis duration, and start-on-prepared.
        if (mMediaPlayer instanceof IjkMediaPlayer) {
            IjkMediaPlayer mediaPlayer = (IjkMediaPlayer)mMediaPlayer;
            IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_INFO);

            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 5);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-fps", 45);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fps", 40);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-fps", 35);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_YV12);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 5);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 0);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer");
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 128);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", "5");
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC,"skip_loop_filter", 48);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_frame", 0);
        }
    }

    @Override
    public void stopPlayback() {
        // The base view stops first, then the audio decoder, so audio does not outlive the video
        // player.
        super.stopPlayback();
        audioDecoder.stop();
    }



    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void release(boolean cleartargetstate) {
        super.release(cleartargetstate);
        // The audio decoder is released after the base release regardless of cleartargetstate.
        audioDecoder.release();
    }
}
