/*
 * Exercises the media layer end to end under Robolectric, with shadowed camera, audio record,
 * audio track and MediaCodec in place of the hardware. Helpers build known inputs: NV21 frames
 * with a Y ramp, ADTS frames of one repeated sample, and packets and codec descriptions. Each test
 * wires real components together (camera view, encoders, recorder, stream player, writer, packet
 * queue and the meeting video view) and checks what comes out. Audio is often checked by reading
 * back the PCM that the AudioTrack shadow reports into played. Checks that threads end compare the
 * live threads running a method before and after a stop or release.
 */
package com.lv.media;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.gallatec.meeting.interactive.Packet;
import com.gallatec.meeting.player.MediaDataSource;
import com.gallatec.meeting.player.VideoView;
import com.lv.media.audio.AudioRecorder;
import com.lv.media.codec.AACDecoderUtil;
import com.lv.media.codec.AudioCodec;
import com.lv.media.codec.CodecCapabilities;
import com.lv.media.codec.FrameType;
import com.lv.media.codec.MediaType;
import com.lv.media.codec.VideoCodec;
import com.lv.media.packet.AVAudio;
import com.lv.media.packet.AVPacket;
import com.lv.media.packet.AVPacketListener;
import com.lv.media.packet.AVVideo;
import com.lv.media.packet.PacketQueue;
import com.lv.media.packet.PacketQueueBuilder;
import com.lv.media.packet.PacketWriter;
import com.lv.media.packet.policy.MaxVideoPacketPolicy;
import com.lv.media.player.StreamPlayer;
import com.lv.media.player.StreamPlayerBuilder;
import com.lv.media.player.encoder.AudioEncoder;
import com.lv.media.player.encoder.AudioHardEncoder;
import com.lv.media.player.encoder.AudioSoftEncoder;
import com.lv.media.player.encoder.Encoder;
import com.lv.media.player.encoder.VideoHardEncoder;
import com.lv.media.player.encoder.VideoSoftEncoder;

import org.bramenix.design.cameraview.CameraView;
import org.bramenix.design.cameraview.Size;
import org.bramenix.media.mediacodec.MediaCodecSelector;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaLayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Copy-on-write, because player threads add buffers while the test thread scans the list in
     * waitFor.
     */
    private final List<short[]> played = new CopyOnWriteArrayList<>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener playback = (track, data, format) -> {
        // Two bytes make one sample, read little-endian, so a buffer {1, 2, 3, 4} becomes {0x0201,
        // 0x0403}; an odd trailing byte is dropped.
        short[] samples = new short[data.length / 2];
        ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        played.add(samples);
    };

    @After
    public void tearDown() {
        // ShadowAudioTrack keeps its listeners statically, so this one is removed to stop later
        // tests from filling this instance's list.
        ShadowAudioTrack.removeAudioDataListener(playback);
    }

    /**
     * Copies each input buffer to the output unchanged, with 64 KiB buffers. A hardware encoder or
     * decoder built on it therefore emits exactly what it was fed, as the frame comparison in the
     * video test and the {1, 2, 3, 4} audio check rely on.
     */
    private static final ShadowMediaCodec.CodecConfig PASS_THROUGH =
            new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> out.put(in));

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up to 500 rounds of a looper idle plus 10 ms, which is about five seconds. The
        // condition is then tested once more, so a last-moment success still passes.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The live threads that run the method, e.g. "AudioRecorder$1.run". */
    private static Set<Thread> running(String method) {
        // A thread matches when any frame's "Class.method" ends with the given text. The
        // thread-ending checks take this set before and after, and pass once no thread outside the
        // first set is left.
        return Thread.getAllStackTraces().entrySet().stream().filter(e -> e.getKey().isAlive()
                && Arrays.stream(e.getValue()).anyMatch(f -> (f.getClassName() + "." + f.getMethodName()).endsWith(method)))
                .map(Map.Entry::getKey).collect(Collectors.toSet());
    }

    /** An NV21 frame whose Y value at (x, y) is x + y. */
    private static byte[] frame(int w, int h) {
        // NV21 holds w*h luma bytes followed by half that many interleaved chroma bytes. For 16x16
        // that is 384 bytes, and for 640x480 it is 460800, the length the camera test expects.
        // Here the chroma stays zero.
        byte[] data = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The sum wraps through the byte cast, so in a 640-wide frame x + y = 300 is
                // stored as 44.
                data[y * w + x] = (byte) (x + y);
            }
        }
        return data;
    }

    /** An ADTS frame of the stand-in format with 1024 mono samples of one value. */
    public static byte[] aac(short sample) {
        // A 7-byte header is followed by 2048 payload bytes, which are 1024 16-bit samples. The
        // total length of 2055 goes into the header's 13-bit length field.
        byte[] frame = new byte[7 + 2048];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        // The top two bits hold profile 1, and bits 5 to 2 hold sampling index 4, which ADTS
        // assigns to 44100 Hz, the rate that audio() declares. The test at the encoder reads this
        // index back with (d[2] >> 2) & 0xF.
        frame[2] = (byte) (1 << 6 | 4 << 2);
        // For a length of 2055 (0x807), the top two length bits are 2055 >> 11 = 1, giving 0x41.
        // The 1 << 6 sets the low bits of the channel field.
        frame[3] = (byte) (1 << 6 | frame.length >> 11);
        // 2055 >> 3 is 256, which the byte cast truncates to 0, so the middle eight length bits
        // are zero.
        frame[4] = (byte) (frame.length >> 3);
        // The low three length bits are 2055 & 7 = 7, shifted up to 0xE0, and 0x1F fills the rest,
        // giving 0xFF. Reading the fields back as at the encoder test gives 2048 + 0 + 7 = 2055.
        frame[5] = (byte) ((frame.length & 7) << 5 | 0x1F);
        for (int i = 7; i < frame.length; i += 2) {
            // Low byte first, matching the little-endian reading in playback.
            frame[i] = (byte) sample;
            frame[i + 1] = (byte) (sample >> 8);
        }
        return frame;
    }

    public static AVPacket packet(MediaType type, FrameType frame, byte[] data) {
        AVPacket packet = new AVPacket();
        packet.setMediaType(type);
        packet.setFrameType(frame);
        packet.setData(data);
        packet.setSize(data.length);
        return packet;
    }

    /**
     * The cast to AVContext means the context passed in, an AVVideo or AVAudio here, must be an
     * AVContext, or the call throws ClassCastException.
     */
    private static Packet received(int user, Object context, AVPacket packet) {
        Packet p = new Packet();
        p.setId(user);
        p.setContext((com.lv.media.packet.AVContext) context);
        p.setPacket(packet);
        return p;
    }

    public static AVVideo video(int w, int h, int frameRate) {
        AVVideo video = new AVVideo();
        video.setVideoCodec(VideoCodec.H264);
        video.setWidth(w);
        video.setHeight(h);
        video.setFrameRate(frameRate);
        return video;
    }

    public static AVAudio audio() {
        AVAudio audio = new AVAudio();
        audio.setAudioCodec(AudioCodec.AAC);
        audio.setSampleRate(44100);
        audio.setSampleBits(16);
        audio.setChannels(1);
        audio.setBitRate(64);
        return audio;
    }

    @Test
    public void cameraViewOpensTheChosenCameraAndHandsOnPreviewFrames() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 faces back and id 1 faces front, so the opened ids asserted below show which
        // facing was picked.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        List<String> events = new ArrayList<>();
        CameraView view = new CameraView(RuntimeEnvironment.getApplication());
        view.addCallback(new CameraView.Callback() {
            @Override
            public void onCameraOpened(CameraView cameraView) {
                events.add("opened " + cameraView.getFacing());
            }

            @Override
            public void onCameraClosed(CameraView cameraView) {
                events.add("closed");
            }
        });
        view.setPreviewCallback((data, size, orientation) -> events.add(size + " " + data.length));
        view.setFacing(CameraView.FACING_BACK);
        view.setDesiredPreviewSize(new Size(640, 480));
        assertTrue(view.start());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(new Size(640, 480), view.getPreviewSize());
        // The camera is reached through the view's private mImpl.mCamera, because only the shadow
        // of that object can fire a preview frame.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mImpl"), "mCamera");
        shadowOf(camera).invokePreviewCallback(frame(640, 480));
        view.setFacing(CameraView.FACING_FRONT);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // 460800 is 640 * 480 * 3 / 2. Changing the facing while running closes the back camera
        // and opens the front one, in that order.
        assertEquals(Arrays.asList("opened 0", "640x480 460800", "closed", "opened 1"), events);
    }

    @Test
    public void convertsNv21ToNv12RotatedBy180() {
        // A 4x2 frame has 8 Y bytes and one chroma row of V,U pairs (10,11),(12,13). Turning it by
        // 180 reverses the Y bytes to 7..0 and the pair order to (12,13),(10,11). Swapping each
        // pair to U,V then gives 13,12,11,10.
        byte[] nv21 = {0, 1, 2, 3, 4, 5, 6, 7, 10, 11, 12, 13};
        assertArrayEquals(new byte[]{7, 6, 5, 4, 3, 2, 1, 0, 13, 12, 11, 10},
                new CodecCapabilities().codecNV21ToNV12(nv21, 4, 2, CodecCapabilities.Rotation.ROTATION_180));
        // With ROTATION_0 and the extra true argument, each Y row is mirrored (0,1,2,3 to 3,2,1,0,
        // and 4..7 to 7..4). The chroma row is mirrored by pairs and swapped, ending again as
        // 13,12,11,10.
        assertArrayEquals(new byte[]{3, 2, 1, 0, 7, 6, 5, 4, 13, 12, 11, 10},
                new CodecCapabilities().codecNV21ToNV12(nv21, 4, 2, CodecCapabilities.Rotation.ROTATION_0, true));
    }

    @Test
    public void videoEncodersTurnFramesIntoPackets() {
        List<AVPacket> packets = new ArrayList<>();
        VideoSoftEncoder soft = new VideoSoftEncoder();
        soft.setAVVideoListener(() -> video(16, 16, 2));
        soft.addEncoderListener(packets::add);
        assertTrue(soft.prepare());
        assertTrue(soft.start());
        for (int i = 0; i < 3; i++) {
            soft.encode(frame(16, 16));
        }
        assertEquals(3, packets.size());
        // The first packet holds a 0x67 unit with width and height as two bytes each (0,16,0,16),
        // a 0x68 unit and a 0x65 unit. The payload 0,8,8,16 is the Y ramp sampled every 8th pixel,
        // at (0,0), (8,0), (0,8) and (8,8). The renderer in IjkVideoView reads this same layout.
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67, 0, 16, 0, 16, 0, 0, 0, 1, 0x68, 0, 0, 0, 1, 0x65, 0, 8, 8, 16},
                packets.get(0).getData());
        assertEquals(FrameType.VIDEO_I, packets.get(0).getFrameType());
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x41, 0, 8, 8, 16}, packets.get(1).getData());
        assertEquals(FrameType.VIDEO_P, packets.get(1).getFrameType());
        // At two frames per second, frames 0 and 2 come out as key frames and frame 1 as a P
        // frame.
        assertEquals(FrameType.VIDEO_I, packets.get(2).getFrameType());

        // Format 21 is MediaCodecInfo's COLOR_FormatYUV420SemiPlanar. The codec-list entry is what
        // MediaCodecSelector searches, whereas ShadowMediaCodec.addEncoder below is what makes an
        // encoder of that type creatable.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 640, 480))
                        .setIsEncoder(true).setColorFormats(new int[]{21}).build()).build());
        assertArrayEquals(new int[]{21}, MediaCodecSelector.DEFAULT.getEncoderInfo("video/avc", false).capabilities.colorFormats);
        // Only the AVC encoder was added to the list, so the selector finds no AAC encoder.
        assertNull(MediaCodecSelector.DEFAULT.getEncoderInfo("audio/mp4a-latm", false));

        ShadowMediaCodec.addEncoder("video/avc", PASS_THROUGH);
        packets.clear();
        VideoHardEncoder hard = new VideoHardEncoder();
        hard.setAVVideoListener(() -> video(16, 16, 2));
        hard.addEncoderListener(packets::add);
        assertTrue(hard.prepare());
        assertTrue(hard.start());
        hard.encode(frame(16, 16));
        hard.encode(frame(16, 16));
        // A hardware codec may hold output back, so only at least one packet is required after two
        // frames.
        assertTrue(packets.size() >= 1);
        assertArrayEquals(frame(16, 16), packets.get(0).getData());
        // The second frame at 2 fps is due at 1000 / 2 = 500 ms, so the last packet having pts 500
        // shows that each packet carries its own frame's time.
        assertEquals("each packet has its own frame's time in ms", 500, packets.get(packets.size() - 1).getPts());
        hard.release();
        packets.clear();
        assertTrue(hard.prepare());
        assertTrue(hard.start());
        hard.encode(frame(16, 16));
        hard.encode(frame(16, 16));
        // After release() and a new prepare(), the first packet is stamped 0 again rather than
        // continuing from 500.
        assertEquals("a new session's clock starts again", 0, packets.get(0).getPts());
    }

    @Test
    public void audioEncodersTurnRecordedPcmIntoAdtsFrames() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Every recorded byte is 7, so any sample is 0x0707, and the first payload byte
                // after the ADTS header must read 7.
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 7);
                return sizeInBytes;
            }
        });
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", PASS_THROUGH);
        // The same checks run for the software encoder and for the hardware encoder, which sits on
        // PASS_THROUGH.
        for (AudioEncoder encoder : new AudioEncoder[]{new AudioSoftEncoder(), new AudioHardEncoder()}) {
            BlockingQueue<AVPacket> packets = new LinkedBlockingQueue<>();
            encoder.setAVAudioListener(MediaLayerTest::audio);
            encoder.addEncoderListener(packets::add);
            assertTrue(encoder.prepare());
            assertTrue(encoder.start());
            AudioRecorder recorder = new AudioRecorder(44100, 1);
            recorder.setOnPCMListener(encoder::encode);
            recorder.prepare();
            recorder.start();
            AVPacket packet = packets.poll(5, TimeUnit.SECONDS);
            recorder.stop();
            recorder.release();
            assertNotNull(packet);
            // The recorder is started and released without a stop. The wait passes only once every
            // recorder thread it started has ended.
            Set<Thread> before = running("AudioRecorder$1.run");
            recorder.prepare();
            recorder.start();
            recorder.release();
            waitFor(() -> before.containsAll(running("AudioRecorder$1.run")));
            byte[] d = packet.getData();
            assertEquals(MediaType.AUDIO, packet.getMediaType());
            assertEquals(0xFF, d[0] & 0xFF);
            assertEquals(0xF1, d[1] & 0xFF);
            assertEquals(4, (d[2] >> 2) & 0xF);
            // The three pieces of the 13-bit length field must add up to the packet's own size,
            // which shows that the encoder writes a correct length for each frame.
            assertEquals(d.length, (d[3] & 3) << 11 | (d[4] & 0xFF) << 3 | (d[5] & 0xFF) >> 5);
            assertEquals(7, d[7]);
        }
    }

    @Test
    public void receivedPacketsAreShownAndMixedThroughTheVideoView() throws Exception {
        ShadowAudioTrack.addAudioDataListener(playback);
        VideoView view = new VideoView(RuntimeEnvironment.getApplication());
        MediaDataSource source = new MediaDataSource();
        view.setDataSource(source);
        VideoSoftEncoder encoder = new VideoSoftEncoder();
        encoder.setAVVideoListener(() -> video(16, 16, 25));
        // Each encoded packet reaches the data source as if user 1001 had sent it, with a 16x16
        // video context.
        encoder.addEncoderListener(packet -> source.onPacket(received(1001, video(16, 16, 25), packet)));
        encoder.prepare();
        encoder.start();
        encoder.encode(frame(16, 16));
        waitFor(() -> ((ImageView) view.getChildAt(0)).getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) ((ImageView) view.getChildAt(0)).getDrawable()).getBitmap();
        // A 16x16 frame is drawn as 16 / 8 = 2 samples per side.
        assertEquals(2, shown.getWidth());
        // Pixel (1, 0) is the Y value at x = 8, y = 0 of the ramp, which is 8, drawn as opaque
        // grey 0xFF080808.
        assertEquals(0xFF080808, shown.getPixel(1, 0));

        for (int i = 0; i < 12; i++) {
            // Two users each send a frame holding one value of 20000. Their sum, 40000, is above
            // 32767, so the wait below passes only if the streams are mixed by adding them and
            // clipping at Short.MAX_VALUE.
            source.onPacket(received(1001, audio(), packet(MediaType.AUDIO, FrameType.AUDIO, aac((short) 20000))));
            source.onPacket(received(1002, audio(), packet(MediaType.AUDIO, FrameType.AUDIO, aac((short) 20000))));
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> played.stream().anyMatch(s -> s[0] == Short.MAX_VALUE));
    }

    @Test
    public void streamPlayerWriterAndAacUtilPlayWhatTheyAreGiven() throws Exception {
        ShadowAudioTrack.addAudioDataListener(playback);
        List<Object> rendered = new CopyOnWriteArrayList<>();
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        // Records each input size, so rendered ends up holding [surface from
                        // configure, 9].
                        rendered.add(in.remaining());
                        out.put(in);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, android.media.MediaCrypto crypto, int flags) {
                        rendered.add(surface);
                    }
                }));
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", PASS_THROUGH);
        AVPacketListener listener = new AVPacketListener() {
            @Override
            public AVAudio getAVAudio() {
                return audio();
            }

            @Override
            public AVVideo getAVVideo() {
                return video(16, 16, 25);
            }
        };
        StreamPlayer player = new StreamPlayerBuilder().setAVPacketListener(listener).build();
        player.setVideoSurface(new SurfaceView(RuntimeEnvironment.getApplication()).getHolder());
        player.prepare();
        player.start();
        player.decode(packet(MediaType.VIDEO, FrameType.VIDEO_I, new byte[]{0, 0, 0, 1, 0x65, 1, 2, 3, 4}));
        for (int i = 0; i < 2; i++) {
            player.decode(packet(MediaType.AUDIO, FrameType.AUDIO, new byte[]{1, 2, 3, 4}));
        }
        // The audio decoder passes through, so {1, 2, 3, 4} comes back as the samples {0x0201,
        // 0x0403}.
        waitFor(() -> rendered.size() == 2 && played.stream().anyMatch(s -> Arrays.equals(s, new short[]{0x0201, 0x0403})));
        player.stop();
        player.release();
        // All nine bytes of the video packet, start code included, reach the decoder as one input.
        assertEquals(9, rendered.get(1));
        Set<Thread> before = running("PlayerThread.run");
        // One player is stopped right after it starts, and another is released while still
        // playing. Neither may leave a PlayerThread running.
        StreamPlayer stoppedAtOnce = new StreamPlayerBuilder().setAVPacketListener(listener).build();
        stoppedAtOnce.prepare();
        stoppedAtOnce.start();
        stoppedAtOnce.stop();
        StreamPlayer releasedPlaying = new StreamPlayerBuilder().setAVPacketListener(listener).build();
        releasedPlaying.prepare();
        releasedPlaying.start();
        releasedPlaying.release();
        waitFor(() -> before.containsAll(running("PlayerThread.run")));

        PacketWriter writer = new PacketWriter(folder.getRoot());
        writer.start();
        writer.onPacket(packet(MediaType.VIDEO, FrameType.VIDEO_I, new byte[]{1, 2}));
        writer.onPacket(packet(MediaType.AUDIO, FrameType.AUDIO, new byte[]{3}));
        writer.stop();
        long[] sizes = new long[2];
        for (File f : folder.getRoot().listFiles()) {
            // Any file not ending in .h264 counts as the audio file, so the sizes show 2 bytes of
            // video and 1 byte of audio written.
            sizes[f.getName().endsWith(".h264") ? 0 : 1] = f.length();
        }
        assertArrayEquals(new long[]{2, 1}, sizes);

        played.clear();
        AACDecoderUtil util = new AACDecoderUtil();
        util.start();
        for (int i = 0; i < 3; i++) {
            // The bytes {5, 0, 6, 0} are decoded by the pass-through AAC decoder and come back as
            // the samples {5, 6}.
            util.decode(new byte[]{5, 0, 6, 0}, 0, 4);
        }
        util.stop();
        assertTrue(played.stream().anyMatch(s -> Arrays.equals(s, new short[]{5, 6})));
    }

    @Test
    public void packetQueuesKeepTheVideoLimit() {
        // The asserted sizes trace as follows. Of six video packets only three are kept, and the
        // audio packet is still admitted (4). After two obtains, a new video packet is refused
        // (2). After one more obtain it is accepted (1 to 2).
        MaxVideoPacketPolicy<AVPacket> policy = new MaxVideoPacketPolicy<>(3, 1, p -> p.getMediaType() == MediaType.VIDEO);
        PacketQueue<AVPacket> queue = new PacketQueueBuilder().addPacketQueueListener(policy).setPacketQueuePolicy(policy).build();
        for (int i = 0; i < 6; i++) {
            queue.enqueue(packet(MediaType.VIDEO, FrameType.VIDEO_P, new byte[1]));
        }
        queue.enqueue(packet(MediaType.AUDIO, FrameType.AUDIO, new byte[1]));
        assertEquals(4, queue.size());
        queue.obtain();
        queue.obtain();
        queue.enqueue(packet(MediaType.VIDEO, FrameType.VIDEO_P, new byte[1]));
        assertEquals(2, queue.size());
        queue.obtain();
        queue.enqueue(packet(MediaType.VIDEO, FrameType.VIDEO_P, new byte[1]));
        assertEquals(2, queue.size());
        queue.clear();
        // Obtaining from an emptied queue gives null rather than blocking.
        assertNull(queue.obtain());
    }
}
