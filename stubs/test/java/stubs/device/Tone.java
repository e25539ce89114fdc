/*
 * Stand-in for the phone's microphone: a 440 Hz tone of 16-bit PCM, delivered no faster than real
 * time, as Robolectric's AudioRecord source.
 */
package stubs.device;

import org.robolectric.shadows.ShadowAudioRecord;

class Tone implements ShadowAudioRecord.AudioRecordSource {

    private final int sampleRate;
    private final int channels;
    private final long start = System.nanoTime();
    private long samples;

    Tone(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = Math.max(1, channels);
    }

    @Override
    public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
        int frames = size / 2 / channels;
        long due = start + (samples + frames) * 1_000_000_000L / sampleRate;
        long wait = due - System.nanoTime();
        // isBlocking is ignored: this stub always sleeps until the samples are due, unlike
        // AudioRecord, whose non-blocking read returns at once.
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        for (int i = 0; i < frames; i++, samples++) {
            short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * samples / sampleRate));
            for (int c = 0; c < channels; c++) {
                int at = offset + (i * channels + c) * 2;
                data[at] = (byte) value;
                data[at + 1] = (byte) (value >> 8);
            }
        }
        return frames * 2 * channels;
    }
}
