/*
 * Captures 16-bit PCM through AudioRecord and hands it to a listener in chunks of at most 1024
 * bytes, from a background thread. Calls run prepare(), then start(), then stop() or release().
 * prepare() builds the recorder and enables echo cancellation and gain control on its session
 * where the device offers them. start() begins recording and launches the reading loop. One lock
 * guards the shutdown flag and the recorder, which the caller's thread and the reading loop share,
 * so release() cannot free the recorder during a read.
 */
package com.lv.media.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.support.annotation.NonNull;

public class AudioRecorder {

    private final int audioSource;
    private final int sampleRateInHz;
    private final int channelCount;

    private AudioRecord audioRecord;
    private AcousticEchoCanceler aec;
    private AutomaticGainControl agc;
    /**
     * Only stores the settings; no AudioRecord exists until prepare().
     */
    public AudioRecorder(int audioSource, int sampleRateInHz, int channelCount) {
        this.audioSource = audioSource;
        this.sampleRateInHz = sampleRateInHz;
        this.channelCount = channelCount;
    }

    public AudioRecorder(int sampleRateInHz, int channelCount) {
        this(MediaRecorder.AudioSource.MIC, sampleRateInHz, channelCount);
    }

    /**
     * Called on the reading thread. A read that fills all 1024 bytes passes the loop's own buffer,
     * which the next read overwrites, so a listener that keeps data must copy it; shorter reads
     * get a new array of exactly that length.
     */
    public interface OnPcmListener {
        void onPcmFrame(@NonNull byte[] pcmData);
    }

    private OnPcmListener mOnPcmListener;

    public void setOnPCMListener(OnPcmListener l) {
        mOnPcmListener = l;
    }

    /**
     * Any count other than 1 or 2, such as 0 or 6, falls back to mono.
     */
    protected int getChannelConfig(int channelCount) {
        final int channelConfig;
        switch (channelCount) {
            case 1:
                channelConfig = AudioFormat.CHANNEL_IN_MONO;
                break;
            case 2:
                channelConfig = AudioFormat.CHANNEL_IN_STEREO;
                break;
            default:
                channelConfig = AudioFormat.CHANNEL_IN_MONO;
                break;
        }
        return channelConfig;
    }

    private Object lock = new Object();
    private boolean shutdown = false;

    /**
     * True right after prepare() even before start(), since shutdown starts false; false after
     * stop() or release().
     */
    public boolean isRunning() {
        synchronized (lock) {
            return !shutdown && audioRecord != null;
        }
    }

    public Integer getAudioSessionId() {
        return audioRecord == null ? null : audioRecord.getAudioSessionId();
    }

    /**
     * Uses the platform's minimum buffer for the format. Any failure is printed and swallowed,
     * which can leave audioRecord null so that start() does nothing.
     */
    public void prepare() {
        synchronized (lock) {
            try {
                final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
                int bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, getChannelConfig(channelCount), audioFormat);
                audioRecord = new AudioRecord(audioSource, sampleRateInHz, getChannelConfig(channelCount), audioFormat, bufferSizeInBytes);
//          回声消除
                if (AcousticEchoCanceler.isAvailable()) {
                    // The effect is bound to this recorder's session id; create() may still return
                    // null, hence the check.
                    aec = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
                    if (aec != null) aec.setEnabled(true);
                }
//          自动增益
                if (AutomaticGainControl.isAvailable()) {
                    agc = AutomaticGainControl.create(audioRecord.getAudioSessionId());
                    if (agc != null) agc.setEnabled(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call starts another reading thread, so pair it with stop() or release() before calling
     * again; without a prepared recorder only the flag is cleared.
     */
    public void start() {
        synchronized (lock) {
            shutdown = false;
            if (audioRecord != null) {
                try {
                    audioRecord.startRecording();
                    new Thread(recorder_task).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Keeps the recorder so a later start() can resume it; the reading loop exits once it sees
     * shutdown after its current read.
     */
    public void stop() {
        synchronized (lock) {
            shutdown = true;
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void release() {
        synchronized (lock) {
            // A recorder released without stop() ends its reading loop too.
            shutdown = true;
            if (audioRecord != null) {
                try {
                    audioRecord.release();
                    audioRecord = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (aec != null) {
                aec.setEnabled(false);
                aec.release();
                aec = null;
            }
            if (agc != null) {
                agc.setEnabled(false);
                agc.release();
                agc = null;
            }
        }
    }

    private Runnable recorder_task = new Runnable() {
        @Override
        public void run() {
            // 1024 bytes is 512 16-bit samples, for example 256 stereo frames.
            byte[] pcm_buffer = new byte[1024];
            while (!shutdown) {
                int bytes = 0;
                // Reads under the lock so release() cannot null or free the recorder mid-read;
                // with no recorder the loop sleeps 2 ms instead of spinning.
                synchronized (lock) {
                    if (audioRecord != null) {
                        bytes = audioRecord.read(pcm_buffer, 0, pcm_buffer.length);
                    } else {
                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Zero and negative error codes from read() are skipped; a 600-byte read, for
                // example, is copied into a new 600-byte array.
                if (bytes > 0) {
                    byte[] buf = null;
                    if (bytes == pcm_buffer.length) {
                        buf = pcm_buffer;
                    } else {
                        buf = new byte[bytes];
                        System.arraycopy(pcm_buffer, 0, buf, 0, bytes);
                    }
                    if (mOnPcmListener != null) mOnPcmListener.onPcmFrame(buf);
                }
            }
        }
    };
}
