/*
 * Decodes AAC frames with a MediaCodec and plays the PCM output through a MyAudioTrack. prepare
 * builds the player and a decoder configured for 48 kHz mono LC input, then starts the decoder.
 * decode must come after it and feeds one frame per call, then drains every output buffer that is
 * ready into the player. stop releases the player and then the decoder. count records the calls
 * that found no output ready.
 */
package com.lv.media.codec;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AACDecoderUtil {

    private static final String TAG = "AACDecoderUtil";

    private static final int KEY_SAMPLE_RATE = 48000;
    private static final int KEY_CHANNEL_COUNT = 1;
    private MyAudioTrack mPlayer;
    private MediaCodec mDecoder;
    private int count = 0;

    public void start() {
        prepare();

    }

    public boolean prepare() {
        boolean isOk = false;

        mPlayer = new MyAudioTrack(KEY_SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        mPlayer.init();

        try {
            String mime = "audio/mp4a-latm";
            mDecoder = MediaCodec.createDecoderByType(mime);

            {
                MediaFormat mediaFormat = new MediaFormat();
                mediaFormat.setString(MediaFormat.KEY_MIME, mime);
                mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, KEY_CHANNEL_COUNT);
                mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, KEY_SAMPLE_RATE);
                mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 44100);
                mediaFormat.setInteger(MediaFormat.KEY_IS_ADTS, 1);

                mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                ByteBuffer csd0 = ByteBuffer.wrap(new byte[]{(byte) 0x11, (byte) 0x90});
                mediaFormat.setByteBuffer("csd-0", csd0);

                mDecoder.configure(mediaFormat, null, null, 0);
                // isOk becomes true only after configure returns without throwing.
                isOk = true;
            }

        } catch (IOException e) {
            isOk = false;
            e.printStackTrace();
            return isOk;
        }

        if (null != mDecoder) {
            mDecoder.start();
        } else {
            isOk = false;
        }

        return isOk;
    }

    public void decode(byte[] buf, int offset, int length) {
        ByteBuffer[] codecInputBuffers = mDecoder.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = mDecoder.getOutputBuffers();
        try {
            ByteBuffer dstBuf;
            // A zero timeout makes both dequeue calls return at once; when no input buffer is
            // free, this call queues none of the given data.
            int kTimeOutUs = 0;
            int inputBufIndex = mDecoder.dequeueInputBuffer(kTimeOutUs);

            if (inputBufIndex >= 0) {
                dstBuf = codecInputBuffers[inputBufIndex];
                ((Buffer) dstBuf).clear();
                dstBuf.put(buf, offset, length);//数据put进去了就是原始数据，如果你是通过文件读取就是读出来的byte[]

                // Each frame is queued with presentation time 0 and no flags.
                mDecoder.queueInputBuffer(inputBufIndex, 0, length, 0, 0);
            }
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outputBufferIndex = mDecoder.dequeueOutputBuffer(bufferInfo, kTimeOutUs);
            // count increases once per call whose first output dequeue returns a negative code,
            // such as when no decoded data is ready yet.
            if (outputBufferIndex < 0) {
                count++;
            }
            // Drains every decoded buffer available now. Each is copied into a new array of
            // bufferInfo.size bytes before it is released back to the codec, since the codec
            // reuses it afterwards.
            while (outputBufferIndex >= 0) {

                ByteBuffer outputBuffer = codecOutputBuffers[outputBufferIndex];
                final byte[] chunk = new byte[bufferInfo.size];

                outputBuffer.get(chunk);
                ((Buffer) outputBuffer).clear();

                mPlayer.playAudioTrack(chunk, 0, chunk.length);

                mDecoder.releaseOutputBuffer(outputBufferIndex, false);
                outputBufferIndex = mDecoder.dequeueOutputBuffer(bufferInfo, kTimeOutUs);
            }
        } catch (Exception e) {
            // Any exception during feeding or draining is logged and swallowed, so the caller gets
            // no error signal.
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
    }


    public int getCount() {
        return count;
    }

    public void stop() {
        try {
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            if (mDecoder != null) {
                // The decoder is stopped before it is released.
                mDecoder.stop();
                mDecoder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
