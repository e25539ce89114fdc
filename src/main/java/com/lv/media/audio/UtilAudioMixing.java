/*
 * Mixes and plays 16-bit little-endian PCM from several senders through one AudioTrack. Callers
 * push chunks per user id with AddAudioData, which keeps the first track it is given and starts a
 * single playback thread when none is running, and removeAudio drops a user's queue. On each pass
 * the thread takes one chunk from every queue holding more than three. A lone chunk goes straight
 * to the track, while two to four chunks are converted to shorts and mixed natively first. The
 * thread ends when no users remain or after more than 5000 idle passes in a row, then clears the
 * track and its running flag.
 */
package com.lv.media.audio;

import android.media.AudioTrack;

import com.lv.media.codec.CodecCapabilities;

import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class UtilAudioMixing {
    private static UtilAudioMixing utilAudioMixing;
    /**
     * Set by AddAudioData before it starts the playback thread and cleared by that thread as it
     * exits; volatile so callers see the thread's write.
     */
    private volatile boolean AudioThreadPlaying = false;

    private UtilAudioMixing() {
    }

    public static UtilAudioMixing getInstance() {
        if (utilAudioMixing == null) {
            utilAudioMixing = new UtilAudioMixing();
        }
        // Runs the availability check of the shared avcodec loader on every call, before returning
        // the instance whose mixers are native methods.
        CodecCapabilities.LOADER.isAvailable();
        return utilAudioMixing;
    }

    /**
     * One queue per user id. It is static, and the playback thread reads it on every pass while
     * callers add and remove users.
     */
    private static ConcurrentHashMap<Integer, AudioQueue> AudioMap = new ConcurrentHashMap<>();
    /**
     * Counts consecutive playback passes that wrote nothing; any pass that writes or mixes resets
     * it to 0.
     */
    int Thread_NULL = 0;

    /**
     * Shared between callers and the playback thread; AddAudioData only replaces it while it is
     * null, so the first track given after a reset is kept.
     */
    private AudioTrack audioTrack;

    public boolean AddAudioData(byte[] audio, int user, AudioTrack track) {
        if (audioTrack == null)
            this.audioTrack = track;
        AudioQueue queue = AudioMap.get(user);
        if (queue != null) {
            queue.Add(audio);
        } else {
            ADDAudio(user);
        }
        // The running flag stops a second playback thread from starting while one is still
        // looping; the thread clears the flag when it exits.
        if (!AudioThreadPlaying) {
            AudioThreadPlaying = true;
            new AudioThread().start();
        }
        return true;
    }

    public void removeAudio(int user) {

        AudioQueue queue = AudioMap.get(user);
        // Dropping the track lets the next AddAudioData call install whatever track it passes.
        audioTrack = null;
        if (queue != null) {
            queue.clear();
        }
        // Once the last user is removed, the playback loop sees an empty map and ends after its
        // current pass.
        AudioMap.remove(user);
    }

    public void ADDAudio(int user) {
        // put replaces any existing queue for this id, discarding chunks still waiting in it.
        AudioMap.put(user, new AudioQueue());
    }

    class AudioQueue {

        private int id;// 发送者ID
        private Queue<byte[]> Q;
        private byte[] Data;
        private boolean isPlaying;

        public AudioQueue(byte[] audio) {
            Add(audio);
        }

        public AudioQueue() {
            if (Q == null) {
                Q = new LinkedBlockingQueue<byte[]>();
            }
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * Holds back the newest three chunks as a cushion: with 4 queued one is polled and 3
         * remain, and with 3 or fewer this returns null and the user is skipped this pass.
         */
        public byte[] getQ() {
            if (Q.size() > 3) {
                return Q.poll();
            } else {
                return null;
            }
        }

        public void Add(byte[] q) {
            Q.offer(q);
        }

        public void clear() {
            Q.clear();
        }

        public boolean isPlaying() {
            return isPlaying;
        }

        public void setPlaying(boolean playing) {
            isPlaying = playing;
        }

        public int getSize() {
            return Q.size();
        }
    }

    class AudioThread extends Thread {
        public void run() {
            super.run();
            // The map size is checked before every pass, so the thread stops as soon as no users
            // are registered.
            while (true && (AudioMap.size() != 0)) {

                // The array is sized from a snapshot of the map size; the i bound in the inner
                // loop keeps a user added after the snapshot from overflowing it.
                byte[][] AudioData = new byte[AudioMap.size()][];
                Collection<AudioQueue> collection = AudioMap.values();
                int i = 0;
                Iterator it = collection.iterator();
                // Ready chunks are packed from index 0 with no gaps, so any null entries sit only
                // at the end of the array.
                while (it.hasNext() && i < AudioData.length) {
                    AudioQueue q = (AudioQueue) it.next();
                    byte[] bytes = null;
                    bytes = q.getQ();
                    if (bytes != null) {
                        AudioData[i] = bytes;
                        i++;
                    }
                }

                // Example: if only one of three users has more than three chunks, i is 1 and that
                // chunk is written unmixed.
                if ((i == 1) && (AudioData[0] != null) && (audioTrack!=null)) {
                    // 2048 bytes is 1024 16-bit samples, the same size as the scratch buffer
                    // handed to the native mixers.
                    audioTrack.write(AudioData[0], 0, 2048);
                    Thread_NULL = 0;
                } else if ((i > 1) && (AudioData[0] != null)&& (audioTrack!=null)) {
                    // With five or more ready chunks the mixer returns null and nothing is
                    // written, but the idle counter is still reset.
                    short[] shorts = mixRawAudioBytes2(AudioData);
                    if (shorts != null)
                        audioTrack.write(ShortToByte(shorts), 0, 2048);
                    Thread_NULL = 0;
                } else {
                    Thread_NULL++;
                    // With the 5 ms sleep per pass, more than 5000 idle passes means at least
                    // about 25 seconds with nothing played.
                    if (Thread_NULL > 5000) {
                        break;
                    }
                }
                try {
                    sleep(5);
                } catch (InterruptedException e) {
                    // An interrupt is only printed; the loop carries on.
                    e.printStackTrace();
                }
            }
            // Clearing both lets the next AddAudioData call install a new track and start a fresh
            // thread.
            audioTrack=null;
            AudioThreadPlaying = false;
        }
    }

    /**
     * Mixes by plain averaging, writing the result back into the first input array. Example:
     * samples 1000 and 3000 give 2000. It returns null when any row is null or differs in length
     * from the first.
     */
    private synchronized byte[] mixRawAudioBytes(byte[][] bMulRoadAudios) {

        if (bMulRoadAudios == null || bMulRoadAudios.length == 0)
            return null;

        byte[] realMixAudio = bMulRoadAudios[0];
        if (realMixAudio == null) return null;

        int row = bMulRoadAudios.length;
        int col = realMixAudio.length / 2;
        if (bMulRoadAudios.length == 1) {
            return bMulRoadAudios[0];
        }

        for (int rw = 0; rw < bMulRoadAudios.length; ++rw) {
            if (bMulRoadAudios[rw] == null || bMulRoadAudios[rw].length != realMixAudio.length)
                return null;
        }

        short[][] sMulRoadAudios = new short[row][col];
        for (int r = 0; r < row; ++r) {
            for (int c = 0; c < col; ++c) {
                // Joins two bytes, low byte first, into one signed sample.
                sMulRoadAudios[r][c] = (short) ((bMulRoadAudios[r][c * 2] & 0xff) | (bMulRoadAudios[r][c * 2 + 1] & 0xff) << 8);
            }
        }
        short[] sMixAudio = new short[col];
        int mixVal = 0;
        int sr = 0;
        for (int sc = 0; sc < col; ++sc) {
            mixVal = 0;
            sr = 0;
            for (; sr < row; ++sr) {
                mixVal += sMulRoadAudios[sr][sc];
            }
            // Dividing the int sum by the row count keeps the average in short range.
            sMixAudio[sc] = (short) (mixVal / row);
        }
        for (sr = 0; sr < col; ++sr) {
            realMixAudio[sr * 2] = (byte) (sMixAudio[sr] & 0x00FF);
            realMixAudio[sr * 2 + 1] = (byte) ((sMixAudio[sr] & 0xFF00) >> 8);
        }
        return realMixAudio;
    }

    /**
     * Weights each sample by its own magnitude, giving sum(sign·x²) / sum(|x|), so louder inputs
     * dominate. Example: 1000 and 3000 give (1e6 + 9e6) / 4000 = 2500, while -1000 and 3000 give
     * 2000. The result overwrites the first input array.
     */
    private synchronized byte[] mixRawAudioBytes1(byte[][] bMulRoadAudios) {

        if (bMulRoadAudios == null || bMulRoadAudios.length == 0)
            return null;

        byte[] realMixAudio = bMulRoadAudios[0];
        if (realMixAudio == null) return null;

        int row = bMulRoadAudios.length;
        int col = realMixAudio.length / 2;
        if (bMulRoadAudios.length == 1) {
            return bMulRoadAudios[0];
        }
        //首先进行再次判定，如果长度不相同则不进行合并。
        for (int rw = 0; rw < bMulRoadAudios.length; ++rw) {
            if (bMulRoadAudios[rw] == null || bMulRoadAudios[rw].length != realMixAudio.length)
                return null;
        }
        short[][] sMulRoadAudios = new short[row][col];
        for (int r = 0; r < row; ++r) {
            for (int c = 0; c < col; ++c) {
                //两个byte数据合成一个short音频数据
                sMulRoadAudios[r][c] = (short) ((bMulRoadAudios[r][c * 2] & 0xff) | (bMulRoadAudios[r][c * 2 + 1] & 0xff) << 8);
            }
        }
        short[] sMixAudio = new short[col];
        double mixVal = 0;
        double sumVal = 0;

        for (int sc = 0; sc < col; ++sc) {
            mixVal = 0.0;
            sumVal = 0.0;
            for (int sr = 0; sr < row; ++sr) {
                mixVal += Math.pow(sMulRoadAudios[sr][sc], 2.0) * (Math.signum(sMulRoadAudios[sr][sc]));
                sumVal += Math.abs(sMulRoadAudios[sr][sc]);
            }
            // All-zero samples would divide by zero, so the mix is set to silence.
            if (sumVal == 0) {
                sMixAudio[sc] = (short) 0;
            } else {
                sMixAudio[sc] = (short) (mixVal / sumVal);
            }
        }
        for (int sr = 0; sr < col; ++sr) {
            realMixAudio[sr * 2] = (byte) (sMixAudio[sr] & 0x00FF);
            realMixAudio[sr * 2 + 1] = (byte) ((sMixAudio[sr] & 0xFF00) >> 8);
        }

        return realMixAudio;
    }

    /**
     * Converts the ready chunks to shorts and hands two, three or four of them to the matching
     * native mixer; any other count yields null.
     */
    private synchronized short[] mixRawAudioBytes2(byte[][] bMulRoadAudios) {

        if (bMulRoadAudios == null || bMulRoadAudios.length == 0)
            return null;
        byte[] realMixAudio = bMulRoadAudios[0];
        if (realMixAudio == null) return null;
        // Subtracts null entries from the count; because the playback thread packs chunks from
        // index 0, the first row entries are exactly the filled ones.
        int row = bMulRoadAudios.length;
        for (byte[] b : bMulRoadAudios) {
            if (b == null) {
                row--;
            }
        }
        // The sample count per row comes from the first chunk's length.
        int col = realMixAudio.length / 2;

        if (bMulRoadAudios.length == 1) {
            // A one-entry array skips mixing and is only converted to shorts.
            return ByteToShort(bMulRoadAudios[0]);
        }
        short[][] sMulRoadAudios = new short[row][col];
        for (int r = 0; r < row; ++r) {
            for (int c = 0; c < col; ++c) {
                //两个byte数据合成一个short音频数据
                sMulRoadAudios[r][c] = (short) ((bMulRoadAudios[r][c * 2] & 0xff) | (bMulRoadAudios[r][c * 2 + 1] & 0xff) << 8);
            }
        }
        short[] sMixAudio = null;
        switch (row) {
            case 2:
                sMixAudio = _audioMixMultiChannel(shorts, sMulRoadAudios[0], sMulRoadAudios[1], col);
                break;
            case 3:
                sMixAudio = __audioMixMultiChannel(shorts, sMulRoadAudios[0], sMulRoadAudios[1], sMulRoadAudios[2], col);
                break;
            case 4:
                sMixAudio = ___audioMixMultiChannel(shorts, sMulRoadAudios[0], sMulRoadAudios[1], sMulRoadAudios[2], sMulRoadAudios[3], col);
                break;
            default:
                break;
        }
        return sMixAudio;
    }

    /**
     * Little-endian conversion: bytes 0x34, 0x12 give sample 0x1234. An odd trailing byte is
     * ignored.
     */
    private short[] ByteToShort(byte[] bytes) {
        short[] sMulRoadAudios = new short[bytes.length / 2];
        for (int c = 0; c < bytes.length / 2; ++c) {
            //两个byte数据合成一个short音频数据
            sMulRoadAudios[c] = (short) ((bytes[c * 2] & 0xff) | (bytes[c * 2 + 1] & 0xff) << 8);
        }
        return sMulRoadAudios;
    }

    /**
     * Inverse of ByteToShort, low byte first: sample -2 (0xFFFE) becomes 0xFE, 0xFF.
     */
    private byte[] ShortToByte(short[] shorts) {
        byte[] sMulRoadAudios = new byte[shorts.length * 2];
        for (int sr = 0; sr < shorts.length; ++sr) {
            sMulRoadAudios[sr * 2] = (byte) (shorts[sr] & 0x00FF);
            sMulRoadAudios[sr * 2 + 1] = (byte) ((shorts[sr] & 0xFF00) >> 8);
        }
        return sMulRoadAudios;
    }


    private native int demooo();

    /**
     * Native mixers for two, three and four channels; each takes a scratch buffer, the channel
     * sample arrays and the per-channel sample count.
     */
    private native short[] _audioMixMultiChannel(short[] buffer, short[] channel0, short[] channel1, int length);

    private native short[] __audioMixMultiChannel(short[] buffer, short[] channel0, short[] channel1, short[] channel2, int length);


    private native short[] ___audioMixMultiChannel(short[] buffer, short[] channel0, short[] channel1, short[] channel2, short[] channel3, int length);

    /**
     * 1024 shorts, 2048 bytes, passed as the buffer argument to every native mixer call.
     */
    private short[] shorts = new short[1024];
}
